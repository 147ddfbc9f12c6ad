/*
 * Registers every QueryLogicBuilder bean at startup and looks one up by name for the query
 * handler.
 */
package com.garneno.search.domain.handler.dsl.querybuilder.logicsearch;

import com.garneno.search.domain.handler.dsl.querybuilder.logicsearch.builder.QueryLogicBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class QueryLogicBuilderComposer {

    private static final Logger log = LoggerFactory.getLogger(QueryLogicBuilderComposer.class);

    @Resource
    private ApplicationContext applicationContext;

    /**
     * A static map keyed by bean name and shared by all instances; it is filled with putAll and
     * never cleared, so an entry with the same name is replaced.
     */
    private static final Map<String, QueryLogicBuilder> logicHandlerMap = new HashMap<>();

    @PostConstruct
    public void setServiceMap() {
        // The Spring map keys are bean names, so getBuilder only finds a builder whose bean name
        // equals the logic type enum name passed in.
        Map<String, QueryLogicBuilder> operationsHandlers = applicationContext.getBeansOfType(QueryLogicBuilder.class);
        if (operationsHandlers.isEmpty()) {
            log.debug("QueryLogicBuilderComposer handler is empty");
            return;
        }
        logicHandlerMap.putAll(operationsHandlers);
        log.debug("QueryLogicBuilderComposer init size :{}", operationsHandlers.size());
    }

    public QueryLogicBuilder getBuilder(String type) {
        return logicHandlerMap.get(type);
    }
}
