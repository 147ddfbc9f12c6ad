/*
 * Strategy for placing one query into a chosen section of a bool query; each implementation
 * mutates the bool query it is given.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.logicsearch.builder;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;

public interface QueryLogicBuilder {

    void logicHandle(BoolQueryBuilder boolQueryBuilder, QueryBuilder queryBuilder);

}
