package com.garneno.search.config;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

@Configuration
public class ElasticsearchConfig {

    @Bean(destroyMethod = "close")
    public RestHighLevelClient restHighLevelClient(ElasticsearchProperties elasticsearchProperties) {
        HttpHost[] httpHosts = elasticsearchProperties.getClusterNodes().stream().map(data -> {
            String[] split = StringUtils.split(data, ":");
            return new HttpHost(split[0], Integer.parseInt(split[1]), elasticsearchProperties.getSchema());
        }).toArray(HttpHost[]::new);
        return new RestHighLevelClient(RestClient.builder(httpHosts));
    }
}
