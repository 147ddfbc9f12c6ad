/*
 * Runs searches from stored query templates and manages those templates in the template index. A
 * search looks up the newest non-deleted version by name, renders its content with the request's
 * parameter map through TemplateHandler, and sends the resulting JSON to Elasticsearch. A missing
 * template, a failed render and a failed search each map to their own ResponseCode failure. The
 * add, delete, list and detail endpoints delegate to EsSearchService with the same index.
 */
package com.garneno.search.controller;

import com.garneno.jk.common.api.BaseResponse;
import com.garneno.jk.common.api.PageResponse;
import com.garneno.search.api.template.TemplateSearchService;
import com.garneno.search.domain.handler.template.TemplateHandler;
import com.garneno.search.dto.query.QueryTemplate;
import com.garneno.search.dto.query.web.QueryTemplateDTO;
import com.garneno.search.enums.ResponseCode;
import com.garneno.search.es.EsSearchService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TemplateSearchController implements TemplateSearchService {

    private static final Logger log = LoggerFactory.getLogger(TemplateSearchController.class);

    /**
     * 模版存储索引
     */
    private static final String TEMPLATE_INDEX = "ddjk_query_template";

    @Autowired
    private EsSearchService esSearchService;

    @Autowired
    private TemplateHandler templateHandler;

    @Override
    public BaseResponse<PageResponse<Map<String, Object>>> templateSearch4Page(QueryTemplate queryTemplate) {
        // A failure while reading the template index is thrown by the service as BizException and
        // is not caught here.
        Map<String, Object> template = esSearchService.getQueryTemplateDTO(TEMPLATE_INDEX, queryTemplate.getTemplateName());
        if (template == null) {
            return failure(ResponseCode.templateNotExits);
        }
        // The stored template names the index it runs against, so this search targets that index
        // and not any index name in the request.
        String queryJson = render((String) template.get("content"), queryTemplate);
        if (queryJson == null) {
            return failure(ResponseCode.templateRenderFail);
        }
        try {
            return BaseResponse.success(esSearchService.searchTemplate4Page(queryTemplate, (String) template.get("indexName"), queryJson));
        } catch (Exception e) {
            log.error(String.format("执行错误 templateSearch4Page,错误原因：%s", e.getMessage()), e);
            return failure(ResponseCode.serverException);
        }
    }

    @Override
    public BaseResponse<List<Map<String, Object>>> templateSearch(QueryTemplate queryTemplate) {
        // Unlike the paged search, this variant reads only the template content and searches the
        // index named in the request.
        String content = esSearchService.getQueryTemplate(TEMPLATE_INDEX, queryTemplate.getTemplateName());
        if (content == null) {
            return failure(ResponseCode.templateNotExits);
        }
        String queryJson = render(content, queryTemplate);
        if (queryJson == null) {
            return failure(ResponseCode.templateRenderFail);
        }
        try {
            // The service unboxes ignorIndexSuffix, so a null value throws there and ends in the
            // serverException response below.
            return BaseResponse.success(esSearchService.searchTemplate(queryTemplate.getIndexName(), queryTemplate.getIgnorIndexSuffix(), queryJson));
        } catch (Exception e) {
            log.error(String.format("执行错误 templateSearch,错误原因：%s", e.getMessage()), e);
            return failure(ResponseCode.serverException);
        }
    }

    @PostMapping("/template/add")
    public BaseResponse<Boolean> addTemplate(@RequestParam String name, @RequestParam String indexName, @RequestBody String template) {
        // Each add stores a new version one above the highest existing version for that name,
        // including deleted versions, so the first version of a name is 1.
        return BaseResponse.success(esSearchService.addTemplate(TEMPLATE_INDEX, name, template, indexName));
    }

    @PostMapping("/template/delete")
    public BaseResponse<Boolean> deleteTemplate(@RequestParam String name, @RequestParam Integer version) {
        // Marks only the matching version as deleted; the other versions remain, and the newest
        // one left is used by later searches.
        return BaseResponse.success(esSearchService.deleteTemplate(TEMPLATE_INDEX, name, version));
    }

    @PostMapping("/template/list")
    public BaseResponse<PageResponse<Map<String, Object>>> listTemplate(@RequestBody QueryTemplateDTO queryTemplateDTO) throws IOException {
        return BaseResponse.success(esSearchService.listTemplate(queryTemplateDTO));
    }

    @GetMapping("/template/detail")
    public BaseResponse<String> getOneTemplate(@RequestParam String name, @RequestParam Integer version) throws IOException {
        return BaseResponse.success(esSearchService.getOneTemplate(name, version));
    }

    /**
     * 渲染模版，失败时返回 null
     */
    private String render(String content, QueryTemplate queryTemplate) {
        try {
            return templateHandler.handle(content, queryTemplate.getTemplateParameterMap());
        } catch (Exception e) {
            log.error(String.format("模版渲染失败,错误原因：%s", e.getMessage()), e);
            return null;
        }
    }

    private static <T> BaseResponse<T> failure(ResponseCode responseCode) {
        return BaseResponse.failure(responseCode.getCode(), responseCode.getMessage());
    }
}
