/*
 * Integration tests that start a Spring context over the handler package and run each DSL handler
 * from SearchHandlerComposer on a query. They then check the SearchSourceBuilder the handlers
 * produce: bool clauses, paging, sorting, source filtering, nested aggregations and highlighting.
 * The last test checks that TemplateHandler renders a parameter map into a JSON query string.
 */
package com.garneno.search.domain.handler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garneno.search.domain.handler.dsl.SearchHandlerComposer;
import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.domain.handler.template.TemplateHandler;
import com.garneno.search.dto.query.BaseQuery;
import com.garneno.search.dto.query.SimpleMatchQuery;
import com.garneno.search.dto.query.SimpleTermQuery;

import freemarker.template.TemplateException;

import java.util.List;
import java.util.Map;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SearchHandlerComposerTest {

    /**
     * One context is shared by all tests; it is created once before them and closed after them.
     */
    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() {
        // A component scan of the handler package supplies the SearchHandlerComposer and
        // TemplateHandler beans that the tests fetch.
        context = new AnnotationConfigApplicationContext("com.garneno.search.domain.handler");
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Follows the service's search path without sending anything. Each handler fills the shared
     * DomainQueryDTO in the order the composer gives, then the bool query is attached to the
     * source builder, as EsSearchService.search does just before it sends the request.
     */
    private static SearchSourceBuilder compose(BaseQuery query) {
        DomainQueryDTO domainQueryDTO = new DomainQueryDTO(query);
        context.getBean(SearchHandlerComposer.class).getDslHandlers().forEach(handler -> handler.handle(domainQueryDTO));
        return domainQueryDTO.getSearchSourceBuilder().query(domainQueryDTO.getBoolQueryBuilder());
    }

    @Test
    void termQueryGetsClausesPagingSortingAndSourceFilter() {
        SearchSourceBuilder source = compose(SimpleTermQuery.createBuilder().indexName("goods")
                .mustEquals("brand", "a", "b").mustEqual("color", "red").mustNotEquals("brand", "c")
                .sortDesc("price").sortAsc("brand").includeFields("brand").excludeFields("title")
                .page(3).pageSize(20).build());
        BoolQueryBuilder bool = (BoolQueryBuilder) source.query();
        // mustEquals with two values becomes one terms clause and mustEqual becomes a single term
        // clause, both in call order. mustNotEquals is expected as a terms clause even when it has
        // only one value.
        assertEquals(List.of(QueryBuilders.termsQuery("brand", List.of("a", "b")), QueryBuilders.termQuery("color", "red")), bool.must());
        assertEquals(List.of(QueryBuilders.termsQuery("brand", List.of("c"))), bool.mustNot());
        // Page 3 with page size 20 is expected to start at (3 - 1) * 20 = 40.
        assertEquals(40, source.from());
        assertEquals(20, source.size());
        // Sorts are expected in the order the builder calls added them, each with its own
        // direction.
        assertEquals(List.of(SortBuilders.fieldSort("price").order(SortOrder.DESC), SortBuilders.fieldSort("brand").order(SortOrder.ASC)),
                source.sorts());
        assertArrayEquals(new String[]{"brand"}, source.fetchSource().includes());
        assertArrayEquals(new String[]{"title"}, source.fetchSource().excludes());
        // Page 0 is expected to give from 0, the same as page 1 would.
        assertEquals(0, compose(SimpleTermQuery.createBuilder().indexName("goods").mustEqual("brand", "a").page(0).build()).from());
    }

    @Test
    void groupByFieldNestsTheMetricUnderTerms() {
        SearchSourceBuilder source = compose(SimpleTermQuery.createBuilder().indexName("goods").mustEqual("brand", "a")
                .groupByField("brand").max("price").build());
        // Grouping is expected to set size 0, so the search returns only aggregation results and
        // no hits.
        assertEquals(0, source.size());
        // The terms aggregation is expected to be named terms_agg_ plus the field, and the metric
        // max_agg. These are the names EsSearchService.parseAggregation looks for when it reads
        // results back.
        assertEquals(List.of(AggregationBuilders.terms("terms_agg_brand").field("brand")
                        .subAggregation(AggregationBuilders.max("max_agg").field("price"))),
                List.copyOf(source.aggregations().getAggregatorFactories()));
    }

    @Test
    void matchQueryGetsMatchClausesAndHighlight() {
        SimpleMatchQuery query = SimpleMatchQuery.createBuilder().indexName("goods")
                .mustMatch("title", "red apple").mustMatchPhrase("title", "green apple").mustNotMatch("title", "pear").build();
        // The match query gets its highlight conditions by copying them from a BaseQuery built
        // with highlight on title.
        query.setHighLightConditions(new BaseQuery.Builder().highlight("title").build().getHighLightConditions());
        SearchSourceBuilder source = compose(query);
        BoolQueryBuilder bool = (BoolQueryBuilder) source.query();
        // A match and a phrase clause keep their call order in must, and mustNotMatch is expected
        // as a plain match query under must_not.
        assertEquals(List.of(QueryBuilders.matchQuery("title", "red apple"), QueryBuilders.matchPhraseQuery("title", "green apple")), bool.must());
        assertEquals(List.of(QueryBuilders.matchQuery("title", "pear")), bool.mustNot());
        assertEquals("title", source.highlighter().fields().get(0).name());
        // Highlighted fields are expected to use the unified highlighter type.
        assertEquals("unified", source.highlighter().fields().get(0).highlighterType());
    }

    @Test
    void templateRendersParametersAsJson() throws Exception {
        TemplateHandler templateHandler = context.getBean(TemplateHandler.class);
        // Values are inserted as written: kiwi lands inside the template's quotes, and 20000 is
        // expected without grouping separators such as 20,000.
        assertEquals("{\"term\":{\"brand\":\"kiwi\"},\"from\":20000,\"size\":10}",
                templateHandler.handle("{\"term\":{\"brand\":\"${brand}\"},\"from\":${from},\"size\":${size}}",
                        Map.of("brand", "kiwi", "from", 20000, "size", 10)));
        // A placeholder with no matching parameter is expected to fail with FreeMarker's
        // TemplateException rather than render as empty.
        assertThrows(TemplateException.class, () -> templateHandler.handle("{\"term\":{\"brand\":\"${brand}\"}}", Map.of()));
    }
}
