/*
 * Starts a Spring Boot context with no web server, whose runner builds an exact-match query from
 * three positional arguments, sends it through a Feign client of the search service and prints
 * each returned row, after which the context is closed.
 */
package com.garneno.example;

import com.alibaba.cola.dto.PageResponse;
import com.garneno.search.api.dsl.SimpleDslSearchService;
import com.garneno.search.dto.query.SimpleTermQuery;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * 示例：通过 Feign 客户端调用检索服务的精确查询。
 * 参数：索引名 字段 值，服务地址可用 --spring.cloud.discovery.client.simple.instances.base-search-ywyzs-service[0].uri 覆盖。
 */
@SpringBootApplication
@EnableFeignClients(basePackages = "com.garneno.search.api")
public class SearchClientExample implements ApplicationRunner {

    @Autowired
    private SimpleDslSearchService simpleDslSearchService;

    public static void main(String[] args) {
        // Command-line arguments outrank these default properties, which is how a different
        // service address replaces localhost:8080.
        new SpringApplicationBuilder(SearchClientExample.class)
                .web(WebApplicationType.NONE)
                // 多个客户端共用同一个服务名
                .properties("spring.main.allow-bean-definition-overriding=true",
                        "spring.cloud.discovery.client.simple.instances.base-search-ywyzs-service[0].uri=http://localhost:8080")
                .run(args)
                .close();
    }

    @Override
    public void run(ApplicationArguments args) {
        // Option arguments are left out, so the first three remaining words are index, field and
        // value; fewer than three throws IndexOutOfBoundsException before any call.
        List<String> values = args.getNonOptionArgs();
        SimpleTermQuery query = SimpleTermQuery.createBuilder().indexName(values.get(0)).mustEqual(values.get(1), values.get(2)).build();
        PageResponse response = simpleDslSearchService.simpleTermQuery(query);
        response.getData().forEach(System.out::println);
    }
}
