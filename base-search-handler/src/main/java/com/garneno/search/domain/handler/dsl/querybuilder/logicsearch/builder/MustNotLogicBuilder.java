/*
 * Adds one query to a bool query's must_not section, which excludes any document that matches it;
 * Elasticsearch runs must_not clauses in filter context, so they do not score.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.logicsearch.builder;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.springframework.stereotype.Component;

@Component("mustNot")
public class MustNotLogicBuilder implements QueryLogicBuilder {

    @Override
    public void logicHandle(BoolQueryBuilder boolQueryBuilder, QueryBuilder queryBuilder) {
        boolQueryBuilder.mustNot(queryBuilder);
    }
}
