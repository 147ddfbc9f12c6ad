/*
 * Declares a Feign client for the same search service and /base-search prefix as the SQL client,
 * with two template searches that both post a QueryTemplate body. One returns a page of rows
 * wrapped in PageResponse, the other a plain list of field-to-value maps.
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

@FeignClient(name = "base-search-ywyzs-service", fallbackFactory = JustThrowFallbackFactory.class, path = "/base-search")
public interface TemplateSearchService {

    @ApiOperation(value = "模版查询带分页", notes = "模版查询带分页", httpMethod = "POST")
    @PostMapping(value = "/template/queryPage")
    BaseResponse<PageResponse<Map<String, Object>>> templateSearch4Page(@RequestBody @Validated QueryTemplate queryTemplate);

    @ApiOperation(value = "模版查询", notes = "模版查询", httpMethod = "POST")
    @PostMapping(value = "/template/query")
    BaseResponse<List<Map<String, Object>>> templateSearch(@RequestBody @Validated QueryTemplate queryTemplate);

}
