/*
 * Unit-tests the term-search controller with its handler composer and search service mocked, so no
 * cluster is needed. The search call is made to throw an IOException, and the controller must
 * answer a failed PageResponse carrying the esQueryError code instead of letting the exception
 * escape.
 */
package com.garneno.search.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;

import com.alibaba.cola.dto.PageResponse;
import com.garneno.search.domain.handler.dsl.SearchHandlerComposer;
import com.garneno.search.dto.query.SimpleTermQuery;
import com.garneno.search.enums.ResponseCode;
import com.garneno.search.es.EsSearchService;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.jupiter.MockitoExtension;

@ExtendWith(MockitoExtension.class)
class SimpleDslSearchControllerErrorTest {

    @Mock
    private SearchHandlerComposer searchHandlerComposer;

    @Mock
    private EsSearchService esSearchService;

    @InjectMocks
    private SimpleDslSearchController controller;

    @Test
    void ioExceptionAnswersEsQueryError() throws Exception {
        // An empty handler list means the composer adds nothing before the search call.
        when(searchHandlerComposer.getDslHandlers()).thenReturn(List.of());
        // any() matches whatever request the controller builds, so only the thrown IOException
        // shapes the response.
        when(esSearchService.search(any())).thenThrow(new IOException("connection refused"));
        PageResponse response = controller.simpleTermQuery(SimpleTermQuery.createBuilder().indexName("goods").mustEqual("brand", "a").build());
        assertFalse(response.isSuccess());
        assertEquals(ResponseCode.esQueryError.getCode(), response.getErrCode());
    }
}
