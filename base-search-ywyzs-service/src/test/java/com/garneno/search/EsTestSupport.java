/*
 * Gives Spring Boot integration tests a service running on a random port, a live Elasticsearch
 * client, and helpers to reset indices, load fixed sample documents and call endpoints. Before any
 * test in a subclass runs, a static hook polls cluster health until the node answers. Subclasses
 * then recreate an index, bulk-load documents and post requests through the test HTTP client,
 * reading the JSON replies back as maps. Index contents live on a shared node, so tests recreate
 * the indices they read rather than rely on earlier state.
 */
package com.garneno.search;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * 测试基类：服务以随机端口启动，连接构建时启动的 Elasticsearch 节点（elasticsearch.cluster-nodes）。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class EsTestSupport {

    /**
     * Mapping for the sample goods: brand is a keyword so term filters and grouping match exact
     * values, price is a long for sorting and numeric metrics, and title is analysed text for
     * match queries.
     */
    protected static final String GOODS_INDEX = "{\"mappings\":{\"properties\":{\"brand\":{\"type\":\"keyword\"},\"price\":{\"type\":\"long\"},\"title\":{\"type\":\"text\"}}}}";

    @Autowired
    protected TestRestTemplate restTemplate;

    @Autowired
    protected RestHighLevelClient client;

    @BeforeAll
    static void waitForElasticsearch() throws Exception {
        // Host and port come from the elasticsearch.cluster-nodes system property, defaulting to
        // localhost:9200; wait_for_status=yellow makes the health call block until primary shards
        // are allocated.
        URL url = new URL("http://" + System.getProperty("elasticsearch.cluster-nodes", "localhost:9200") + "/_cluster/health?wait_for_status=yellow");
        // Retries once a second. Only IOException counts toward the limit, and it is rethrown once
        // i exceeds 120, so on the 122nd failed connect, about two minutes in; a non-200 reply
        // without an exception keeps looping.
        for (int i = 0; ; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() == 200) {
                    return;
                }
            } catch (IOException e) {
                if (i > 120) {
                    throw e;
                }
            }
            Thread.sleep(1000);
        }
    }

    protected void recreateIndex(String index, String source) throws Exception {
        // lenientExpandOpen tolerates a missing index, so the first run, when nothing exists yet,
        // reaches the create call instead of failing.
        client.indices().delete(new DeleteIndexRequest(index).indicesOptions(IndicesOptions.lenientExpandOpen()), RequestOptions.DEFAULT);
        client.indices().create(new CreateIndexRequest(index).source(source, XContentType.JSON), RequestOptions.DEFAULT);
    }

    /**
     * 按顺序写入文档，id 依次为 1、2、3……
     */
    @SafeVarargs
    protected final void indexDocuments(String index, Map<String, Object>... documents) throws Exception {
        // IMMEDIATE refresh makes the documents searchable as soon as bulk returns, so callers
        // need no separate refresh after this helper.
        BulkRequest bulkRequest = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        for (int i = 0; i < documents.length; i++) {
            // Ids are the 1-based argument position; subclasses rely on this when they expect ids
            // such as "4" or "1".
            bulkRequest.add(new IndexRequest(index).id(String.valueOf(i + 1)).source(documents[i]));
        }
        client.bulk(bulkRequest, RequestOptions.DEFAULT);
    }

    protected void recreateGoods(String index) throws Exception {
        recreateIndex(index, GOODS_INDEX);
        // Six goods with ids 1–6: apple at 5 and 15, pear at 30, kiwi at 12 and 22, plum at 8.
        // Expected results in subclasses are derived from these prices.
        indexDocuments(index,
                Map.of("brand", "apple", "price", 5, "title", "red apple"),
                Map.of("brand", "apple", "price", 15, "title", "green apple"),
                Map.of("brand", "pear", "price", 30, "title", "sweet pear"),
                Map.of("brand", "kiwi", "price", 12, "title", "kiwi fruit"),
                Map.of("brand", "kiwi", "price", 22, "title", "gold kiwi"),
                Map.of("brand", "plum", "price", 8, "title", "plum"));
    }

    /**
     * Makes writes that did not go through indexDocuments visible to search before a query or list
     * call reads them.
     */
    protected void refresh(String index) throws Exception {
        client.indices().refresh(new RefreshRequest(index), RequestOptions.DEFAULT);
    }

    /**
     * Sends body as JSON and decodes the reply into a raw Map, so numbers come back as Integer or
     * Double and nested objects as Maps.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> post(String path, Object body) {
        return restTemplate.postForObject(path, body, Map.class);
    }
}
