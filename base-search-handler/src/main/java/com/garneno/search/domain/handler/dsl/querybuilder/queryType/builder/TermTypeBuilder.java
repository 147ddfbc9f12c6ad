/*
 * Turns a search condition into a term query, which matches the value exactly without analysis and
 * so suits keyword fields.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.queryType.builder;

import com.garneno.search.dto.query.conditions.SearchCondition;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.stereotype.Component;

@Component("term")
public class TermTypeBuilder implements QueryTypeBuilder{
    @Override
    public QueryBuilder createQueryBuilder(SearchCondition searchCondition) {
        // Only the first search value counts; an empty value list throws
        // IndexOutOfBoundsException.
        return QueryBuilders.termQuery(searchCondition.getSearchField(),searchCondition.getSearchValues().get(0));
    }
}
