/*
 * Carries one request through the handler chain: the original query request plus the search source
 * and bool query that the handlers fill in place.
 */
package com.garneno.search.domain.handler.dsl.dto;

import com.garneno.search.dto.query.BaseQuery;

import java.io.Serializable;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class DomainQueryDTO implements Serializable{

    private BaseQuery dslQueryDTO;

    private SearchSourceBuilder searchSourceBuilder;

    /**
     * Collects the clauses added by the query handler.
     */
    private BoolQueryBuilder boolQueryBuilder;


    /**
     * Each DTO starts with a fresh, empty search source and bool query, so two DTOs created here
     * do not share builders.
     */
    public DomainQueryDTO(BaseQuery baseQuery) {
        this.dslQueryDTO = baseQuery;
        this.searchSourceBuilder = new SearchSourceBuilder();
        this.boolQueryBuilder = QueryBuilders.boolQuery();
    }

    public void setDslQueryDTO(BaseQuery dslQueryDTO) {
        this.dslQueryDTO = dslQueryDTO;
    }

    public void setSearchSourceBuilder(SearchSourceBuilder searchSourceBuilder) {
        this.searchSourceBuilder = searchSourceBuilder;
    }

    public void setBoolQueryBuilder(BoolQueryBuilder boolQueryBuilder) {
        this.boolQueryBuilder = boolQueryBuilder;
    }

    public BaseQuery getDslQueryDTO() {
        return dslQueryDTO;
    }

    public SearchSourceBuilder getSearchSourceBuilder() {
        return searchSourceBuilder;
    }

    public BoolQueryBuilder getBoolQueryBuilder() {
        return boolQueryBuilder;
    }

}
