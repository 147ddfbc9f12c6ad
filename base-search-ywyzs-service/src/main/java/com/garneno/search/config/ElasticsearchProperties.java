package com.garneno.search.config;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Elasticsearch 连接配置：节点为 host:port。
 */
@Data
@ConfigurationProperties(prefix = "elasticsearch")
public class ElasticsearchProperties {

    private List<String> clusterNodes;

    private String schema = "http";

    private Index index = new Index();

    @Data
    public static class Index {
        // 索引环境后缀
        private String suffix;
        // 写索引前缀
        private String writePrefix;
    }
}
