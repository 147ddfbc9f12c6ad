/*
 * Declares a Feign client for a remote search service with two POST calls. Each sends a validated
 * query template as the JSON body and gets back rows of key-value maps, either wrapped in a page
 * result or as a plain list.
 */
package com.garneno.search.api.template;

import com.dayu.cloud.api.JustThrowFallbackFactory;
import com.garneno.jk.common.api.BaseResponse;
import com.garneno.jk.common.api.PageResponse;
import com.garneno.search.dto.query.QueryTemplate;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Feign finds the service by this name and puts the path before each mapping, so the paged call
 * goes to /base-search/template/queryPage. Failed calls are handled by the fallback factory named
 * here.
 */
@FeignClient(value = "base-search-service",fallbackFactory = JustThrowFallbackFactory.class, path = "/base-search")
public interface TemplateSearchService {
    /**
     * 模版查询带分页
     * @param queryTemplate 查询参数
     */
    @ApiOperation(value = "模版查询带分页", notes = "模版查询带分页", httpMethod = "POST")
    @PostMapping("/template/queryPage")
    BaseResponse<PageResponse<Map<String, Object>>> templateSearch4Page(@RequestBody @Validated QueryTemplate queryTemplate);

    /**
     * 模版查询
     * @param queryTemplate 查询参数
     */
    @ApiOperation(value = "模版查询", notes = "模版查询", httpMethod = "POST")
    @PostMapping("/template/query")
    BaseResponse<List<Map<String,Object>>> templateSearch(@RequestBody @Validated QueryTemplate queryTemplate);
}
