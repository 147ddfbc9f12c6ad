/*
 * Declares a Feign client that posts term and match queries as JSON bodies to the
 * base-search-ywyzs-service service and returns paged results.
 */
package com.garneno.search.api.dsl;

import com.alibaba.cola.dto.PageResponse;
import com.dayu.cloud.api.JustThrowFallbackFactory;
import com.garneno.search.dto.query.SimpleMatchQuery;
import com.garneno.search.dto.query.SimpleTermQuery;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The path is a prefix on every mapping below, so a term query goes to /base-search/dsl/termQuery,
 * and JustThrowFallbackFactory supplies the fallback when a call fails.
 */
@FeignClient(value = "base-search-ywyzs-service",
        fallbackFactory = JustThrowFallbackFactory.class, path = "/base-search")
public interface SimpleDslSearchService {

    @ApiOperation(value = "简单精确查询", notes = "简单精确查询", httpMethod = "POST")
    @RequestMapping(value = "/dsl/termQuery", method = RequestMethod.POST)
    PageResponse simpleTermQuery(@RequestBody @Validated SimpleTermQuery simpleTermQuery);

    /**
     * Uses the same shape as the term query, a POST to /base-search/dsl/matchQuery that returns a
     * PageResponse.
     */
    @ApiOperation(value = "简单全文匹配查询", notes = "简单全文匹配查询", httpMethod = "POST")
    @RequestMapping(value = "/dsl/matchQuery", method = RequestMethod.POST)
    PageResponse simpleMatchQuery(@RequestBody @Validated SimpleMatchQuery simpleMatchQuery);
}
