/*
 * Turns a search condition into a match_phrase query on its field, where the analyzed terms must
 * appear next to each other and in order.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.queryType.builder;

import com.garneno.search.dto.query.conditions.SearchCondition;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.stereotype.Component;

@Component("matchPhrase")
public class MatchPhraseTypeBuilder implements QueryTypeBuilder {
    @Override
    public QueryBuilder createQueryBuilder(SearchCondition searchCondition) {
        // Only the first search value is used; an empty value list makes get(0) throw
        // IndexOutOfBoundsException.
        return QueryBuilders.matchPhraseQuery(searchCondition.getSearchField(), searchCondition.getSearchValues().get(0));
    }

}
