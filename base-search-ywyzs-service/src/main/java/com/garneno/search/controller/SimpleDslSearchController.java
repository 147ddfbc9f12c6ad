/*
 * Serves term and match searches through one shared path. The query is wrapped in a
 * DomainQueryDTO, each DSL handler from SearchHandlerComposer adds its part to that shared object,
 * and EsSearchService sends the assembled search. I/O failures become an esQueryError page
 * response.
 */
package com.garneno.search.controller;

import com.alibaba.cola.dto.PageResponse;
import com.garneno.search.api.dsl.SimpleDslSearchService;
import com.garneno.search.domain.handler.dsl.SearchHandlerComposer;
import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.dto.query.BaseQuery;
import com.garneno.search.dto.query.SimpleMatchQuery;
import com.garneno.search.dto.query.SimpleTermQuery;
import com.garneno.search.enums.ResponseCode;
import com.garneno.search.es.EsSearchService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SimpleDslSearchController implements SimpleDslSearchService {

    private static final Logger log = LoggerFactory.getLogger(SimpleDslSearchController.class);

    @Autowired
    private SearchHandlerComposer searchHandlerComposer;

    @Autowired
    private EsSearchService esSearchService;

    @Override
    public PageResponse simpleTermQuery(SimpleTermQuery simpleTermQuery) {
        return search(simpleTermQuery);
    }

    @Override
    public PageResponse simpleMatchQuery(SimpleMatchQuery simpleMatchQuery) {
        return search(simpleMatchQuery);
    }

    private PageResponse search(BaseQuery query) {
        DomainQueryDTO domainQueryDTO = new DomainQueryDTO(query);
        //依次组装查询条件
        searchHandlerComposer.getDslHandlers().forEach(handler -> handler.handle(domainQueryDTO));
        try {
            List<Map<String, Object>> dataList = esSearchService.search(domainQueryDTO);
            // The total passed here is the size of the returned list. It counts only this page's
            // hits, plus the aggregation map that EsSearchService appends when the response has
            // aggregations, not all matching documents.
            return PageResponse.of(dataList, dataList.size(), query.getPageSize(), query.getPage());
        } catch (IOException e) {
            log.error(String.format("执行错误 search,错误原因：%s", e.getMessage()), e);
            // Only an IOException becomes a failure response; runtime errors from the handlers or
            // the search propagate out of this method.
            return PageResponse.buildFailure(ResponseCode.esQueryError.getCode(), ResponseCode.esQueryError.getMessage());
        }
    }
}
