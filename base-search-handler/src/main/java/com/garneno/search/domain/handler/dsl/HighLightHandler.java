/*
 * Builds highlighting for the search from the request's highlight conditions, with one highlighted
 * field per condition, all collected into a single highlight builder that is set on the search
 * source.
 */
package com.garneno.search.domain.handler.dsl;

import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.dto.query.conditions.HighLightCondition;

import java.util.List;

import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("highlightHandler")
public class HighLightHandler implements SearchHandler {

    @Override
    public void handle(DomainQueryDTO queryDTO) {
        SearchSourceBuilder searchSourceBuilder = queryDTO.getSearchSourceBuilder();
        List<HighLightCondition> highLightConditions = queryDTO.getDslQueryDTO().getHighLightConditions();
        // A null or empty list leaves the search source without any highlighter.
        if (CollectionUtils.isEmpty(highLightConditions)) {
            return;
        }
        HighlightBuilder highlightBuilder = new HighlightBuilder();
        highLightConditions.forEach(data->{
            // The condition's getFileName value is used as the field name, and the enum constant's
            // name is sent as the highlighter type string.
            HighlightBuilder.Field highlightField = new HighlightBuilder.Field(data.getFileName());
            highlightField.highlighterType(data.getHighLightTypeEnum().name());
            highlightBuilder.field(highlightField);
        });
        searchSourceBuilder.highlighter(highlightBuilder);
    }
}
