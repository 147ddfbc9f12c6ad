/*
 * Exposes one RestHighLevelClient bean built from the configured cluster nodes. Spring calls close
 * on it at shutdown to release its connections. EsSearchService uses this shared client for DSL
 * searches, template storage and bulk writes.
 */
package com.garneno.search.config;

import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ElasticsearchConfig {

    @Bean(destroyMethod = "close")
    public RestHighLevelClient restHighLevelClient(ElasticsearchProperties elasticsearchProperties) {
        return new RestHighLevelClient(RestClient.builder(elasticsearchProperties.toHttpHosts()));
    }
}
