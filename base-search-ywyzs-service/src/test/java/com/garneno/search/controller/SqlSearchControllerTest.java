/*
 * Runs a SQL statement through /sql/query against a freshly loaded goods index and expects code
 * "200" with each row as a column-to-value map. price > 10 keeps four of the six goods: 15, 30, 12
 * and 22.
 */
package com.garneno.search.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garneno.search.EsTestSupport;
import com.garneno.search.dto.query.QuerySqlRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SqlSearchControllerTest extends EsTestSupport {

    @Test
    void sqlQueryAnswersRowsKeyedByColumn() throws Exception {
        recreateGoods("goods");
        Map<String, Object> response = post("/sql/query", new QuerySqlRequest("select brand, price from goods where price > 10", 10));
        assertEquals("200", response.get("code"));
        // Compared as sets because the statement has no ORDER BY.
        assertEquals(Set.of(Map.of("brand", "apple", "price", 15), Map.of("brand", "pear", "price", 30),
                Map.of("brand", "kiwi", "price", 12), Map.of("brand", "kiwi", "price", 22)), Set.copyOf((List<?>) response.get("data")));
    }
}
