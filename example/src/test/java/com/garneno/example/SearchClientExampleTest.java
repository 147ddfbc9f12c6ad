/*
 * Runs the search service and the example client in one JVM: the service starts on a free port,
 * two documents go into example_goods, and the example is pointed at that port to look up apple in
 * brand.keyword. The assertion reads the standard output captured while both ran.
 */
package com.garneno.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.search.BaseSearchApplication;

import java.util.Map;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

@ExtendWith(OutputCaptureExtension.class)
class SearchClientExampleTest {

    @Test
    void examplePrintsTheMatchingRows(CapturedOutput output) throws Exception {
        // 服务以随机端口启动，连接构建时启动的 Elasticsearch 节点
        try (ConfigurableApplicationContext service = SpringApplication.run(BaseSearchApplication.class, "--server.port=0")) {
            RestHighLevelClient client = service.getBean(RestHighLevelClient.class);
            client.indices().delete(new DeleteIndexRequest("example_goods").indicesOptions(IndicesOptions.lenientExpandOpen()), RequestOptions.DEFAULT);
            // IMMEDIATE refresh makes both documents searchable before the example queries.
            client.bulk(new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE)
                    .add(new IndexRequest("example_goods").id("1").source(Map.of("brand", "apple", "title", "red apple")))
                    .add(new IndexRequest("example_goods").id("2").source(Map.of("brand", "pear", "title", "sweet pear"))), RequestOptions.DEFAULT);

            // Holds the port actually bound, since server.port=0 asked for a random one.
            String port = service.getEnvironment().getProperty("local.server.port");
            // The option argument overrides the example's localhost:8080 default and is skipped
            // when the example reads index, field and value.
            SearchClientExample.main(new String[]{"example_goods", "brand.keyword", "apple",
                    "--spring.cloud.discovery.client.simple.instances.base-search-ywyzs-service[0].uri=http://localhost:" + port});
        }
        // Only the apple row matches, so the pear row must not be printed.
        assertThat(output.getOut()).contains("title=red apple").doesNotContain("sweet pear");
    }
}
