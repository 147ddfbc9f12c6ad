/*
 * Holds fixed handler names as public string constants, one each for query, highlight,
 * aggregation, sort, source filter and page size.
 */
package com.garneno.search.domain.handler.dsl.util;

public class HandlerNameCons {



    public static final String QUERY = "queryHandler";

    public static final String HIGHLIGHT = "highlightHandler";

    public static final String AGG = "aggHandler";

    public static final String SORT = "sortHandler";

    public static final String SOURCE_FILTER = "sourceFilterHandler";

    public static final String PAGE_SIZE = "pageSizeHandler";

}
