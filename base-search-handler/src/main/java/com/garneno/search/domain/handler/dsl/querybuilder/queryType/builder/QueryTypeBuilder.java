package com.garneno.search.domain.handler.dsl.querybuilder.queryType.builder;

import com.garneno.search.dto.query.conditions.SearchCondition;

import org.elasticsearch.index.query.QueryBuilder;

/**
 * DSL类型查询接口
 */
public interface QueryTypeBuilder {

    /**
     * 构建查询对象
     *
     * @param searchCondition 对象数据契约
     * @return QueryBuilder
     */
    QueryBuilder createQueryBuilder(SearchCondition searchCondition);
}
