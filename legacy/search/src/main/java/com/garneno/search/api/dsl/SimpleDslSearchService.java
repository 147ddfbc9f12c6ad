/*
 * Declares a Feign client for base-search-service whose two methods each POST one query object as
 * the JSON body under the /base-search prefix and get back a paged result. Failed calls go to
 * JustThrowFallbackFactory. The methods share no state and can be called in any order.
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
 * @desc：简单DSL查询
 */
@FeignClient(value = "base-search-service", fallbackFactory = JustThrowFallbackFactory.class, path = "/base-search")
public interface SimpleDslSearchService {

    /**
     * Sends a SimpleTermQuery to /base-search/dsl/termQuery. PageResponse is raw, so this
     * signature does not fix the row type.
     */
    @ApiOperation(value = "简单精确查询", notes = "简单精确查询", httpMethod = "POST")
    @RequestMapping(value = "/dsl/termQuery", method = RequestMethod.POST)
    PageResponse simpleTermQuery(@RequestBody @Validated SimpleTermQuery simpleTermQuery);

    /**
     * Same call shape as the term query, but it posts a SimpleMatchQuery to
     * /base-search/dsl/matchQuery.
     */
    @ApiOperation(value = "简单全文匹配查询", notes = "简单全文匹配查询", httpMethod = "POST")
    @RequestMapping(value = "/dsl/matchQuery", method = RequestMethod.POST)
    PageResponse simpleMatchQuery(@RequestBody @Validated SimpleMatchQuery simpleMatchQuery);

}
