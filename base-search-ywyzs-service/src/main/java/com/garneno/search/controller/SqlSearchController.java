/*
 * REST endpoint that passes a SQL request to EsSearchService.searchSql and wraps the returned
 * rows, one map per row keyed by column name, in a success BaseResponse. Any exception propagates
 * to the caller instead of becoming a failure code.
 */
package com.garneno.search.controller;

import com.garneno.jk.common.api.BaseResponse;
import com.garneno.search.api.sql.SqlSearchService;
import com.garneno.search.dto.query.QuerySqlRequest;
import com.garneno.search.es.EsSearchService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SqlSearchController implements SqlSearchService {

    @Autowired
    private EsSearchService esSearchService;

    @Override
    public BaseResponse<List<Map<String, Object>>> sqlSearch(QuerySqlRequest querySqlRequest) throws Exception {
        return BaseResponse.success(esSearchService.searchSql(querySqlRequest));
    }
}
