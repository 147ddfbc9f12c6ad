/*
 * Drives the insert-or-update endpoint against a real "shop" index. Documents are inserted with
 * their "id" field, found again through the term search endpoint, then partially updated either at
 * top level or under a nested key. An update of an id that was never inserted must fail with code
 * "500". Results are checked both through the API and by reading raw _source with the client.
 */
package com.garneno.search.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.cola.dto.PageResponse;
import com.garneno.search.EsTestSupport;
import com.garneno.search.dto.query.SimpleTermQuery;
import com.garneno.search.dto.update.InsertOrUpdateDocumentDTO;

import java.util.List;
import java.util.Map;

import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.client.RequestOptions;
import org.junit.jupiter.api.Test;

class DocumentChangeControllerTest extends EsTestSupport {

    /**
     * Always targets index "shop"; a null nestedKey updates top-level fields, and either list may
     * be null when only the other operation is wanted.
     */
    private Map<String, Object> change(String nestedKey, List<Map<String, Object>> insert, List<Map<String, Object>> update) {
        InsertOrUpdateDocumentDTO documentDTO = new InsertOrUpdateDocumentDTO();
        documentDTO.setIndexName("shop");
        documentDTO.setNestedKey(nestedKey);
        documentDTO.setInsertDocumentMap(insert);
        documentDTO.setUpdateDocumentMap(update);
        return post("/update/insertOrUpdateDocuments", documentDTO);
    }

    private Map<String, Object> source(String id) throws Exception {
        return client.get(new GetRequest("shop", id), RequestOptions.DEFAULT).getSourceAsMap();
    }

    @Test
    void insertThenUpdateDocuments() throws Exception {
        recreateIndex("shop", "{\"mappings\":{\"properties\":{\"name\":{\"type\":\"keyword\"},\"city\":{\"type\":\"keyword\"}}}}");
        assertEquals(true, change(null, List.of(Map.of("id", "s1", "name", "a", "city", "x"),
                Map.of("id", "s2", "name", "b", "city", "y")), null).get("success"));
        // Search sees only refreshed segments, so the inserted documents are made visible before
        // the term query.
        refresh("shop");
        PageResponse<Map<String, Object>> found = restTemplate.postForObject("/dsl/termQuery",
                SimpleTermQuery.createBuilder().indexName("shop").mustEquals("name", "a", "b").sortAsc("name").build(), PageResponse.class);
        // Document ids equal the "id" values s1 and s2, and ascending sort on name (a before b)
        // fixes their order.
        assertEquals(List.of("s1", "s2"), found.getData().stream().map(row -> row.get("id")).toList());

        assertEquals(true, change(null, null, List.of(Map.of("id", "s1", "city", "z"))).get("success"));
        // Only city changes while id and name remain, so the update merges fields rather than
        // replacing the document.
        assertEquals(Map.of("id", "s1", "name", "a", "city", "z"), source("s1"));
        assertEquals(true, change("address", null, List.of(Map.of("id", "s2", "city", "q"))).get("success"));
        // With nestedKey "address" the field lands inside an address object and the top-level city
        // y is left as it was.
        assertEquals(Map.of("id", "s2", "name", "b", "city", "y", "address", Map.of("city", "q")), source("s2"));

        // s9 was never inserted, so the update fails with success false and errCode "500".
        Map<String, Object> missing = change(null, null, List.of(Map.of("id", "s9", "city", "z")));
        assertEquals(false, missing.get("success"));
        assertEquals("500", missing.get("errCode"));
    }
}
