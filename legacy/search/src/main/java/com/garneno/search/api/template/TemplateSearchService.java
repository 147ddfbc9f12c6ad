/*
 * Declares a Feign client that runs a named search template on base-search-service by posting a
 * QueryTemplate as the JSON body to /base-search/template/query. Failed calls go to
 * JustThrowFallbackFactory.
 */
package com.garneno.search.api.template;

import com.alibaba.cola.dto.MultiResponse;
import com.dayu.cloud.api.JustThrowFallbackFactory;
import com.garneno.search.dto.query.QueryTemplate;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * @desc：模版查询
 */
@FeignClient(value = "base-search-service", fallbackFactory = JustThrowFallbackFactory.class, path = "/base-search")
public interface TemplateSearchService {

    /**
     * Each result row comes back as a map keyed by string, and all rows come in one MultiResponse
     * list rather than a page.
     */
    @ApiOperation(value = "模版查询", notes = "模版查询", httpMethod = "POST")
    @RequestMapping(value = "/template/query", method = RequestMethod.POST)
    MultiResponse<List<Map<String, Object>>> templateSearch(@RequestBody @Validated QueryTemplate queryTemplate);

}
