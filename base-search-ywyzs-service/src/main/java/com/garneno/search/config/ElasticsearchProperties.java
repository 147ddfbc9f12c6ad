/*
 * Binds the elasticsearch settings: the cluster nodes, a URL scheme that defaults to http, and two
 * index-name parts that EsSearchService applies, an environment suffix appended to names and a
 * prefix added for document writes.
 */
package com.garneno.search.config;

import java.util.List;

import lombok.Data;

import org.apache.http.HttpHost;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.StringUtils;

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

    /**
     * Each node must be written as host:port, e.g. es1:9200 gives host es1, port 9200 and the
     * configured scheme. A node with no colon or a port that is not a number makes this method
     * throw.
     */
    public HttpHost[] toHttpHosts() {
        return clusterNodes.stream().map(data -> {
            String[] split = StringUtils.split(data, ":");
            return new HttpHost(split[0], Integer.parseInt(split[1]), schema);
        }).toArray(HttpHost[]::new);
    }
}
