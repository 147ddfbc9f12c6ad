/*
 * Turns a search condition into a terms query that matches any document whose field holds one of
 * the search values exactly.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.queryType.builder;

import com.garneno.search.dto.query.conditions.SearchCondition;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.stereotype.Component;

@Component("terms")
public class TermsTypeBuilder implements QueryTypeBuilder {
    @Override
    public QueryBuilder createQueryBuilder(SearchCondition searchCondition) {
        // Passes the whole value list rather than the first value alone, so values ["a", "b"]
        // match documents holding either a or b.
        return QueryBuilders.termsQuery(searchCondition.getSearchField(),searchCondition.getSearchValues());
    }
}
