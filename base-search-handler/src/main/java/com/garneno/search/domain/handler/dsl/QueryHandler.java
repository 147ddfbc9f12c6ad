/*
 * Turns each search condition of the request into an Elasticsearch query and adds it to the shared
 * bool query.
 */
package com.garneno.search.domain.handler.dsl;

import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.domain.handler.dsl.querybuilder.logicsearch.QueryLogicBuilderComposer;
import com.garneno.search.domain.handler.dsl.querybuilder.queryType.QueryTypeBuilderComposer;
import com.garneno.search.dto.query.conditions.SearchCondition;

import java.util.List;

import org.elasticsearch.index.query.QueryBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("queryHandler")
public class QueryHandler implements SearchHandler {

    @Autowired
    private QueryLogicBuilderComposer logicBuilderComposer;

    @Autowired
    private QueryTypeBuilderComposer queryBuilderComposer;

    @Override
    public void handle(DomainQueryDTO queryDTO) {
        List<SearchCondition> searchConditions = queryDTO.getDslQueryDTO().getSearchConditions();
        searchConditions.forEach(searchCondition->{
            String matchType = searchCondition.getMatchType().name();
            String logicType = searchCondition.getLogicTypeEnum().name();
            // The match type's enum name picks the builder that creates the clause, and the logic
            // type's enum name picks the builder that places it into the bool query held by the
            // DTO, so conditions accumulate in list order into one bool query.
            QueryBuilder queryBuilder = queryBuilderComposer.getBuilder(matchType).createQueryBuilder(searchCondition);
            logicBuilderComposer.getBuilder(logicType).logicHandle(queryDTO.getBoolQueryBuilder(), queryBuilder);
        });
    }
}
