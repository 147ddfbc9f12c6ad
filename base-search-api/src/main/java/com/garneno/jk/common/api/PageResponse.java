/*
 * Serializable page result that pairs a PageInfo with the list of items on the current page;
 * PageInfo holds the current page, page size, total count and total page count, all as long
 * values.
 */
package com.garneno.jk.common.api;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 分页结果：分页信息和当前页数据。
 */
@Data
public class PageResponse<T> implements Serializable {

    private PageInfo pageInfo;

    private List<T> pageData;

    @Data
    public static class PageInfo implements Serializable {

        private long currentPage;

        private long pageSize;

        private long totalNumber;

        private long totalPage;
    }
}
