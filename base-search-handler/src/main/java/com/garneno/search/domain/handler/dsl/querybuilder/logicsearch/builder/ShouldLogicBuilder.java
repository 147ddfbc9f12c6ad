/*
 * Adds one query to a bool query's should section, where a match raises the score; whether one
 * match is required depends on the other clauses and minimum_should_match.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.logicsearch.builder;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.springframework.stereotype.Component;

@Component("should")
public class ShouldLogicBuilder implements QueryLogicBuilder {

    @Override
    public void logicHandle(BoolQueryBuilder boolQueryBuilder, QueryBuilder queryBuilder) {
        boolQueryBuilder.should(queryBuilder);
    }
}
