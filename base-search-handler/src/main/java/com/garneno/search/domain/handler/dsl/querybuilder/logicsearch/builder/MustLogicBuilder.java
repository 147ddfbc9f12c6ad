/*
 * Adds one query to a bool query's must section: matching documents must satisfy it, and it counts
 * toward each document's relevance score.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.logicsearch.builder;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.springframework.stereotype.Component;

@Component("must")
public class MustLogicBuilder implements QueryLogicBuilder {

    @Override
    public void logicHandle(BoolQueryBuilder boolQueryBuilder, QueryBuilder queryBuilder) {
        // Each call appends another clause to the existing must clauses rather than replacing
        // them.
        boolQueryBuilder.must(queryBuilder);
    }
}
