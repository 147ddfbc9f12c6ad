package com.garneno.search.domain.handler.dsl.util;

/**
 * 查询器
 */
public class QueryBuilderCons {

}
