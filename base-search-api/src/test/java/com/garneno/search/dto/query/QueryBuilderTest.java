/*
 * Unit tests that pin down how the query builders validate input and what defaults they set. The
 * term and match builders must reject a missing or empty index and a missing condition. Grouping
 * yields a terms aggregation with one nested metric and page size 0. The template builder checks
 * the index, the template name, the page and the parameter values, and writes from and size into
 * its parameter map.
 */
package com.garneno.search.dto.query;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garneno.search.enums.AggregationTypeEnum;

import org.junit.jupiter.api.Test;

class QueryBuilderTest {

    @Test
    void mainMethodsBuildValidQueries() {
        // Runs the main methods of both query classes and expects each to finish without throwing.
        assertDoesNotThrow(() -> BaseQuery.main(new String[0]));
        assertDoesNotThrow(() -> QueryTemplate.main(new String[0]));
    }

    @Test
    void baseBuilderCarriesItsPageSize() {
        // A BaseQuery that never sets a page size is expected to carry 10.
        assertEquals(10, new BaseQuery.Builder().indexName("goods").mustEqual("brand", "a").build().getPageSize());
    }

    @Test
    void termAndMatchQueriesNeedIndexAndCondition() {
        assertThrows(IllegalArgumentException.class, () -> SimpleTermQuery.createBuilder().mustEqual("brand", "a").build());
        // A sort on its own does not count as a query condition, so the build still fails.
        assertThrows(IllegalArgumentException.class, () -> SimpleTermQuery.createBuilder().indexName("goods").sortAsc("price").build());
        // An empty index name is rejected in the same way as a missing one.
        assertThrows(IllegalArgumentException.class, () -> SimpleMatchQuery.createBuilder().indexName("").mustMatch("title", "a").build());
        // A metric with no groupByField in front of it is not accepted as a condition.
        assertThrows(IllegalArgumentException.class, () -> SimpleMatchQuery.createBuilder().indexName("goods").max("price").build());
    }

    @Test
    void aggregationQueryHasPageSizeZeroAndOneNestedMetric() {
        SimpleTermQuery query = SimpleTermQuery.createBuilder().indexName("goods").mustEqual("brand", "a")
                .groupByField("brand").max("price").min("price").build();
        assertEquals(0, query.getPageSize());
        assertEquals(AggregationTypeEnum.terms, query.getAggregationCondition().getAggregationType());
        // When max and then min follow groupByField, only the later metric, min, is expected as
        // the terms aggregation's sub-aggregation.
        assertEquals(AggregationTypeEnum.min, query.getAggregationCondition().getSubAggregation().getAggregationType());
        // The chain never calls build, so the builder calls themselves are expected to throw when
        // max comes before groupByField.
        assertThrows(IllegalArgumentException.class, () -> SimpleTermQuery.createBuilder().max("price").groupByField("brand"));
    }

    @Test
    void templateChecksInOrderAndPutsFromAndSize() {
        // The four failing builds each leave out one thing in turn: first the index, then the
        // template name, then the page, and in the last one a parameter value is null.
        assertThrows(IllegalArgumentException.class, () -> QueryTemplate.createBuilder().templateName("t").page(1).pageSize(10).build());
        assertThrows(IllegalArgumentException.class, () -> QueryTemplate.createBuilder().indexName("goods").page(1).pageSize(10).build());
        assertThrows(IllegalArgumentException.class, () -> QueryTemplate.createBuilder().indexName("goods").templateName("t").pageSize(10).build());
        assertThrows(IllegalArgumentException.class, () -> QueryTemplate.createBuilder().indexName("goods").templateName("t").page(1).pageSize(10)
                .addParameter("brand", null).build());

        QueryTemplate template = QueryTemplate.createBuilder().indexName("goods").templateName("t").page(3).pageSize(10)
                .addParameter("from", 99).build();
        // Page 3 with page size 10 is expected to give from = (3 - 1) * 10 = 20, which replaces
        // the 99 passed through addParameter, and size equals the page size.
        assertEquals(20, template.getTemplateParameterMap().get("from"));
        assertEquals(10, template.getTemplateParameterMap().get("size"));
        // Page 0 is expected to give from 0 instead of a negative offset.
        assertEquals(0, QueryTemplate.createBuilder().indexName("goods").templateName("t").page(0).pageSize(10).build()
                .getTemplateParameterMap().get("from"));
    }
}
