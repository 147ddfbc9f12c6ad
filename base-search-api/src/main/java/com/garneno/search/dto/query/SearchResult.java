package com.garneno.search.dto.query;

import java.io.Serializable;

/**
 * 查询结果实体
 */
public class SearchResult implements Serializable {
}
