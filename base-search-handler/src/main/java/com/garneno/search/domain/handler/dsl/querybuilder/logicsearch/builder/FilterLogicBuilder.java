/*
 * Adds one query to a bool query's filter section: matching documents must satisfy it, but in
 * Elasticsearch filter context it adds nothing to the score.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.logicsearch.builder;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.springframework.stereotype.Component;

@Component("filter")
public class FilterLogicBuilder implements QueryLogicBuilder {

    @Override
    public void logicHandle(BoolQueryBuilder boolQueryBuilder, QueryBuilder queryBuilder) {
        // Mutates the caller's bool query in place and returns nothing, so the caller keeps using
        // its own builder.
        boolQueryBuilder.filter(queryBuilder);
    }
}
