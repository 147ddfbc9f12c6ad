/*
 * Tests stored query templates: they are saved in a dedicated index with a version per name, then
 * listed, read by version, soft-deleted, and rendered with ${...} parameters against the goods
 * index. Before each test both indices are rebuilt and two names are each stored twice, giving
 * versions 1 and 2 of each. The query and paged-query endpoints render the newest version that is
 * not deleted, and distinct codes mark an unknown template or a missing parameter.
 */
package com.garneno.search.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garneno.search.EsTestSupport;
import com.garneno.search.dto.query.QueryTemplate;
import com.garneno.search.dto.query.web.QueryTemplateDTO;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

class TemplateSearchControllerTest extends EsTestSupport {

    private static final String TEMPLATE_INDEX = "ddjk_query_template";

    private static final String BY_BRAND = "{\"query\":{\"term\":{\"brand\":\"${brand}\"}}}";

    /**
     * from and size are filled from page and pageSize: with kiwi prices 12 and 22 sorted
     * ascending, page 2 of size 1 skips one hit and returns price 22.
     */
    private static final String BY_BRAND_SORTED = "{\"query\":{\"term\":{\"brand\":\"${brand}\"}},\"sort\":[{\"price\":\"asc\"}],\"from\":${from},\"size\":${size}}";

    @BeforeEach
    void storeTemplates() throws Exception {
        recreateGoods("goods");
        // The template index mapping is read from a classpath resource rather than written inline.
        String mapping = StreamUtils.copyToString(new ClassPathResource("es/ddjk_query_template.json").getInputStream(), StandardCharsets.UTF_8);
        recreateIndex(TEMPLATE_INDEX, mapping);
        // Order matters: the second add of a name becomes version 2, so goodsByBrand version 1 is
        // the plain term query and version 2 the sorted, paged one.
        addTemplate("goodsByBrand", BY_BRAND);
        addTemplate("other", "{\"query\":{\"match_all\":{}}}");
        addTemplate("goodsByBrand", BY_BRAND_SORTED);
        addTemplate("other", "{\"query\":{\"match_all\":{}}}");
    }

    private void addTemplate(String name, String template) {
        // The name is passed as a URI variable so it is encoded; "data" true marks a successful
        // store.
        assertEquals(true, restTemplate.postForObject("/template/add?name={name}&indexName=goods", template, Map.class, name).get("data"));
    }

    private static QueryTemplate byBrand(String templateName, int page, int pageSize) {
        return QueryTemplate.createBuilder().indexName("goods").templateName(templateName)
                .addParameter("brand", "kiwi").page(page).pageSize(pageSize).build();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> listTemplates(String name) {
        QueryTemplateDTO queryTemplateDTO = new QueryTemplateDTO();
        queryTemplateDTO.setName(name);
        // The list reply nests rows under data.pageData; a null name lists every template.
        return (List<Map<String, Object>>) ((Map<String, Object>) post("/template/list", queryTemplateDTO).get("data")).get("pageData");
    }

    @Test
    void storedTemplatesAreListedReadAndDeletedByVersion() throws Exception {
        // Versions are sorted because list order is not part of the contract checked here.
        assertEquals(List.of(1, 2), listTemplates("goodsByBrand").stream().map(t -> t.get("version")).sorted().toList());
        assertEquals(BY_BRAND, restTemplate.getForObject("/template/detail?name=goodsByBrand&version=1", Map.class).get("data"));

        // Deletion is soft: isDelete becomes 1 for goodsByBrand version 2 while the others stay 0,
        // and the refresh lets the list search see the flag.
        assertEquals(true, restTemplate.postForObject("/template/delete?name=goodsByBrand&version=2", null, Map.class).get("data"));
        refresh(TEMPLATE_INDEX);
        assertEquals(Map.of("goodsByBrand1", 0, "goodsByBrand2", 1, "other1", 0, "other2", 0), listTemplates(null).stream()
                .collect(Collectors.toMap(t -> t.get("name") + "" + t.get("version"), t -> t.get("isDelete"))));
        // 删除最新版本后使用上一版本
        List<?> rows = (List<?>) post("/template/query", byBrand("goodsByBrand", 1, 10)).get("data");
        // With version 2 deleted, the query falls back to version 1, which matches both kiwi
        // goods.
        assertEquals(2, rows.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void templateQueryRendersTheNewestVersion() {
        Map<String, Object> response = post("/template/query", byBrand("goodsByBrand", 1, 10));
        assertEquals("200", response.get("code"));
        // Version 2 sorts by price ascending, so the kiwi prices come out as 12 then 22.
        assertEquals(List.of(12, 22), ((List<Map<String, Object>>) response.get("data")).stream().map(row -> row.get("price")).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void templateQueryKeepsPharmacyFieldWithoutDistance() throws Exception {
        // A new name, so this becomes its version 1; script_fields derives pharmacyId from brand
        // while _source true keeps the stored fields.
        addTemplate("pharmacy", "{\"_source\":true,\"query\":{\"term\":{\"brand\":\"${brand}\"}},\"script_fields\":{\"pharmacyId\":{\"script\":\"doc['brand'].value\"}}}");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) post("/template/query", byBrand("pharmacy", 1, 10)).get("data");
        assertEquals(4, rows.size());
        assertEquals("kiwi", rows.get(1).get("pharmacyId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void templateQueryPageAnswersPageInfo() {
        Map<String, Object> page = (Map<String, Object>) post("/template/queryPage", byBrand("goodsByBrand", 2, 1)).get("data");
        // Page 2 of size 1 over two kiwi hits gives totalNumber 2 and totalPage 2, and the single
        // row is the more expensive one, price 22.
        assertEquals(Map.of("currentPage", 2, "pageSize", 1, "totalNumber", 2, "totalPage", 2), page.get("pageInfo"));
        assertEquals(List.of(22), ((List<Map<String, Object>>) page.get("pageData")).stream().map(row -> row.get("price")).toList());
    }

    @Test
    void unknownTemplateOrMissingParameterAnswersItsCode() {
        // An unknown template name answers code 501 from both the query and the paged-query
        // endpoint.
        assertEquals("501", post("/template/query", byBrand("nope", 1, 10)).get("code"));
        assertEquals("501", post("/template/queryPage", byBrand("nope", 1, 10)).get("code"));
        QueryTemplate withoutBrand = QueryTemplate.createBuilder().indexName("goods").templateName("goodsByBrand").page(1).pageSize(10).build();
        // goodsByBrand needs ${brand}, so leaving that parameter out answers code 505.
        assertEquals("505", post("/template/query", withoutBrand).get("code"));
    }
}
