/*
 * Collects the six named handler beans into one ordered list that callers run over a query DTO.
 */
package com.garneno.search.domain.handler.dsl;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class SearchHandlerComposer {

    @Resource(name = "queryHandler")
    private SearchHandler queryHandler;
    @Resource(name = "sortHandler")
    private SearchHandler sortHandler;
    @Resource(name = "highlightHandler")
    private SearchHandler highlightHandler;
    @Resource(name = "aggHandler")
    private SearchHandler aggHandler;
    @Resource(name = "sourceFilterHandler")
    private SearchHandler sourceFilterHandler;
    @Resource(name = "pageSizeHandler")
    private SearchHandler pageSizeHandler;

    /**
     * Static, so every instance shares it; init clears it first so that a repeated init does not
     * duplicate entries.
     */
    private static final List<SearchHandler> handlers = new LinkedList<>();

    @PostConstruct
    public void init() {
        // 初始化handler
        if (!handlers.isEmpty()) {
            handlers.clear();
        }
        // Order of execution: query clauses, paging, sorting, highlighting, source filtering, then
        // aggregation.
        handlers.add(queryHandler);
        handlers.add(pageSizeHandler);
        handlers.add(sortHandler);
        handlers.add(highlightHandler);
        handlers.add(sourceFilterHandler);
        handlers.add(aggHandler);
    }

    public List<SearchHandler> getDslHandlers() {
        // Returns null, not an empty list, before init has filled the list.
        if (handlers.isEmpty()) {
            return null;
        }
        return handlers;
    }
}
