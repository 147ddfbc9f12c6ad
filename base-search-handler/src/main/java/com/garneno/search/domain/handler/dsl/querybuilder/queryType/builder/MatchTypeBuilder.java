/*
 * Turns a search condition into a full-text match query on its field, where the value is analyzed
 * into terms before matching.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.queryType.builder;

import com.garneno.search.dto.query.conditions.SearchCondition;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.stereotype.Component;

@Component("match")
public class MatchTypeBuilder implements QueryTypeBuilder {
    @Override
    public QueryBuilder createQueryBuilder(SearchCondition searchCondition) {
        // Uses only the first value: with values ["red shoe", "blue"], "blue" is ignored, and an
        // empty list throws on get(0).
        return QueryBuilders.matchQuery(searchCondition.getSearchField(), searchCondition.getSearchValues().get(0));
    }

}
