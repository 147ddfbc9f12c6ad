/*
 * Turns the request's 1-based page number and page size into the search's from offset and size.
 */
package com.garneno.search.domain.handler.dsl;

import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.dto.query.BaseQuery;

import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.stereotype.Service;

@Service("pageSizeHandler")
public class PageSizeHandler implements SearchHandler {

    @Override
    public void handle(DomainQueryDTO queryDTO) {
        BaseQuery dslQueryDTO = queryDTO.getDslQueryDTO();
        SearchSourceBuilder searchSourceBuilder = queryDTO.getSearchSourceBuilder();
        //设置分页条件
        int from = (dslQueryDTO.getPage() <= 0 ? 0 : dslQueryDTO.getPage() - 1) * dslQueryDTO.getPageSize();
        searchSourceBuilder.from(from);
        // 设置展示多少条记录
        searchSourceBuilder.size(dslQueryDTO.getPageSize());
    }
}
