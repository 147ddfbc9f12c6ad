/*
 * Limits which fields of each hit's stored source are returned, using the request's include and
 * exclude field lists.
 */
package com.garneno.search.domain.handler.dsl;

import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;

import java.util.List;

import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("sourceFilterHandler")
public class SourceFilterHandler implements SearchHandler {


    @Override
    public void handle(DomainQueryDTO queryDTO) {
        SearchSourceBuilder searchSourceBuilder = queryDTO.getSearchSourceBuilder();
        List<String> includeFields = queryDTO.getDslQueryDTO().getIncludeFields();
        List<String> excludeFields = queryDTO.getDslQueryDTO().getExcludeFields();

        // A null or empty list becomes a null array, which puts no restriction on that side; with
        // both null the full source is returned.
        String[] includeFieldArray = CollectionUtils.isEmpty(includeFields)?null:includeFields.toArray(new String[includeFields.size()]);
        String[] excludeFieldArray = CollectionUtils.isEmpty(excludeFields)?null:excludeFields.toArray(new String[excludeFields.size()]);
        // fetchSource is set on every request, even when neither list is given.
        searchSourceBuilder.fetchSource(includeFieldArray,excludeFieldArray);
    }
}
