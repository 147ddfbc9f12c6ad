/*
 * Exercises the term and match search endpoints end to end on the sample goods index, built once
 * for the whole class. The checks cover must and must-not term filters, descending sort, source
 * field projection, paging, grouping with a max metric, and full-text match scoring.
 */
package com.garneno.search.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.cola.dto.PageResponse;
import com.garneno.search.EsTestSupport;
import com.garneno.search.dto.query.SimpleMatchQuery;
import com.garneno.search.dto.query.SimpleTermQuery;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SimpleDslSearchControllerTest extends EsTestSupport {

    @BeforeAll
    void createGoods() throws Exception {
        recreateGoods("goods");
    }

    /**
     * Asserts success before returning rows, so a failed call is reported as such rather than as
     * wrong data.
     */
    private List<Map<String, Object>> termQuery(SimpleTermQuery query) {
        PageResponse<Map<String, Object>> response = restTemplate.postForObject("/dsl/termQuery", query, PageResponse.class);
        assertTrue(response.isSuccess());
        return response.getData();
    }

    @Test
    void termQueryFiltersSortsAndPages() {
        List<Map<String, Object>> rows = termQuery(SimpleTermQuery.createBuilder().indexName("goods")
                .mustEquals("brand", "apple", "kiwi", "pear").mustNotEquals("brand", "pear")
                .sortDesc("price").includeFields("brand", "price").page(2).pageSize(2).build());
        // Brands apple, kiwi and pear minus pear leave ids 1 (5), 2 (15), 4 (12) and 5 (22); by
        // price descending that is 22, 15, 12, 5, and page 2 of size 2 gives ids 4 and 1.
        assertEquals(List.of("4", "1"), rows.stream().map(row -> row.get("id")).toList());
        assertEquals(List.of(12, 5), rows.stream().map(row -> row.get("price")).toList());
        // 只返回 includeFields 的字段，外加 score 和 id
        assertEquals(Set.of("brand", "price", "score", "id"), rows.get(0).keySet());
    }

    @Test
    void groupByFieldAnswersTheMetricPerBucketAsLastRow() {
        List<Map<String, Object>> rows = termQuery(SimpleTermQuery.createBuilder().indexName("goods")
                .mustEquals("brand", "apple", "kiwi", "pear").groupByField("brand").max("price").build());
        // The aggregation is appended as the last row, mapping each bucket key to its max; max
        // comes back as a double, so 15.0 rather than 15.
        assertEquals(Map.of("apple", Map.of("max", 15.0), "kiwi", Map.of("max", 22.0), "pear", Map.of("max", 30.0)),
                rows.get(rows.size() - 1));
        // 数值字段分组
        rows = termQuery(SimpleTermQuery.createBuilder().indexName("goods")
                .mustEquals("brand", "kiwi").groupByField("price").max("price").build());
        // Grouping on the long price field yields bucket keys as the strings "12" and "22".
        assertEquals(Map.of("12", Map.of("max", 12.0), "22", Map.of("max", 22.0)), rows.get(rows.size() - 1));
    }

    @Test
    void matchQueryReturnsMatchingDocumentsWithIdAndScore() {
        PageResponse<Map<String, Object>> response = restTemplate.postForObject("/dsl/matchQuery",
                SimpleMatchQuery.createBuilder().indexName("goods").mustMatch("title", "apple").build(), PageResponse.class);
        // Only "red apple" and "green apple" contain the term; ids are sorted because relevance
        // order between the two is not fixed.
        assertEquals(List.of("1", "2"), response.getData().stream().map(row -> row.get("id")).sorted().toList());
        assertTrue(response.getData().stream().allMatch(row -> ((Number) row.get("score")).doubleValue() > 0));
    }
}
