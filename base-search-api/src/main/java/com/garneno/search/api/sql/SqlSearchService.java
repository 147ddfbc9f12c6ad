/*
 * Declares a Feign client that posts a SQL request to the search service's /base-search/sql/query
 * endpoint and gets result rows back as maps.
 */
package com.garneno.search.api.sql;

import com.dayu.cloud.api.JustThrowFallbackFactory;
import com.garneno.jk.common.api.BaseResponse;
import com.garneno.search.dto.query.QuerySqlRequest;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "base-search-ywyzs-service", fallbackFactory = JustThrowFallbackFactory.class, path = "/base-search")
public interface SqlSearchService {

    @ApiOperation(value = "sql查询", notes = "sql查询", httpMethod = "POST")
    @PostMapping(value = "/sql/query")
    BaseResponse<List<Map<String, Object>>> sqlSearch(@RequestBody @Validated QuerySqlRequest querySqlRequest) throws Exception ;
}
