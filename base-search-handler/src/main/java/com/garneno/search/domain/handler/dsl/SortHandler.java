/*
 * Adds one sort per sort condition to the search source, in list order, so earlier conditions take
 * priority and later ones only break ties.
 */
package com.garneno.search.domain.handler.dsl;

import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.dto.query.conditions.SortCondition;
import com.garneno.search.enums.SortTypeEnum;

import java.util.List;

import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("sortHandler")
public class SortHandler implements SearchHandler {

    @Override
    public void handle(DomainQueryDTO queryDTO) {
        SearchSourceBuilder searchSourceBuilder = queryDTO.getSearchSourceBuilder();
        List<SortCondition> sortConditions = queryDTO.getDslQueryDTO().getSortConditions();
        // A null or empty list leaves the default relevance ordering.
        if (CollectionUtils.isEmpty(sortConditions)) {
            return;
        }
        sortConditions.forEach(data->{
            // Only asc maps to ascending; any other sort type sorts descending.
            SortOrder order = data.getSortType().equals(SortTypeEnum.asc)? SortOrder.ASC: SortOrder.DESC;
            searchSourceBuilder.sort(data.getFieldName(), order);
        });
    }
}
