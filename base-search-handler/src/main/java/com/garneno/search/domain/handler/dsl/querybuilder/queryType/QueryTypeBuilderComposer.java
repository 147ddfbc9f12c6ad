/*
 * Looks up every QueryTypeBuilder bean after Spring has injected the application context and
 * stores them by bean name. Callers pass a type string such as "term" or "matchPhrase" and get
 * back the builder whose @Component value matches.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.queryType;

import com.garneno.search.domain.handler.dsl.querybuilder.queryType.builder.QueryTypeBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class QueryTypeBuilderComposer {
    private static final Logger log = LoggerFactory.getLogger(QueryTypeBuilderComposer.class);
    @Resource
    private ApplicationContext applicationContext;

    /**
     * Static, so the map is shared by all instances of this class; it is filled during startup by
     * setServiceMap.
     */
    private static final Map<String, QueryTypeBuilder> searchTypeHandlersMap = new HashMap<>();

    @PostConstruct
    public void setServiceMap() {
        // getBeansOfType keys beans by name, so the @Component values such as "match" and "terms"
        // become the lookup keys.
        Map<String, QueryTypeBuilder> operationsHandlers = applicationContext.getBeansOfType(QueryTypeBuilder.class);
        if (operationsHandlers.isEmpty()) {
            log.debug("QueryTypeBuilderComposer handler is empty");
            return;
        }
        searchTypeHandlersMap.putAll(operationsHandlers);
        log.debug("QueryTypeBuilderComposer init size :{}", operationsHandlers.size());
    }

    public QueryTypeBuilder getBuilder(String type) {
        // Returns null for a type with no registered bean, including when no builder beans were
        // found at startup.
        return searchTypeHandlersMap.get(type);
    }
}
