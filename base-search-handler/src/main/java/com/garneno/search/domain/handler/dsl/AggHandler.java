/*
 * Translates an optional aggregation condition from the query request into one Elasticsearch
 * aggregation and attaches it to the request's search source. handle reads the condition, and
 * getAggQueryBuilder maps its type to a max, min, avg, sum or terms builder on the given field. A
 * terms condition may carry a sub-condition, which the method builds by calling itself and nests
 * under the terms bucket, so chains of any depth are built.
 */
package com.garneno.search.domain.handler.dsl;

import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.dto.query.conditions.AggregationCondition;
import com.garneno.search.enums.AggregationTypeEnum;

import java.util.Objects;

import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.springframework.stereotype.Service;

@Service("aggHandler")
public class AggHandler implements SearchHandler {

    /**
     * Metric aggregations use these fixed names, so a caller reads the result back by a name such
     * as "max_agg" whatever the field is.
     */
    public static final String MAX_AGG_NAME = "max_agg";
    public static final String MIN_AGG_NAME = "min_agg";
    public static final String AVG_AGG_NAME = "avg_agg";
    public static final String SUM_AGG_NAME = "sum_agg";
    public static final String TERMS_AGG_NAME = "terms_agg";

    @Override
    public void handle(DomainQueryDTO domainQueryDTO) {
        AggregationCondition aggregationCondition = domainQueryDTO.getDslQueryDTO().getAggregationCondition();
        // No condition means the search carries no aggregation at all.
        if (Objects.isNull(aggregationCondition)) {
            return;
        }
        AggregationBuilder aggregationBuilder = getAggQueryBuilder(aggregationCondition);
        domainQueryDTO.getSearchSourceBuilder().aggregation(aggregationBuilder);

    }

    private AggregationBuilder getAggQueryBuilder( AggregationCondition aggregationCondition) {
        AggregationTypeEnum aggregationType = aggregationCondition.getAggregationType();
        String aggregationField = aggregationCondition.getAggregationField();
        if (Objects.equals(aggregationType,AggregationTypeEnum.max)) {
            return AggregationBuilders.max(MAX_AGG_NAME).field(aggregationField);
        } else if(Objects.equals(aggregationType, AggregationTypeEnum.min)) {
            return AggregationBuilders.min(MIN_AGG_NAME).field(aggregationField);
        } else if (Objects.equals(aggregationType,AggregationTypeEnum.avg)) {
            return AggregationBuilders.avg(AVG_AGG_NAME).field(aggregationField);
        } else if(Objects.equals(aggregationType, AggregationTypeEnum.sum)) {
            return AggregationBuilders.sum(SUM_AGG_NAME).field(aggregationField);
        } else if (Objects.equals(aggregationType,AggregationTypeEnum.terms)) {
            // Terms names add the field, e.g. field "city" gives "terms_agg_city", so nested terms
            // levels on different fields get distinct names.
            TermsAggregationBuilder termsAggregationBuilder = AggregationBuilders.terms(TERMS_AGG_NAME + "_" + aggregationField).field(aggregationField);
            if (Objects.isNull(aggregationCondition.getSubAggregation())) {
                return termsAggregationBuilder;
            } else {
                // Recursion ends at a metric type or at a terms condition without a sub-condition.
                AggregationBuilder subAggBuilder = getAggQueryBuilder(aggregationCondition.getSubAggregation());
                termsAggregationBuilder.subAggregation(subAggBuilder);
                return termsAggregationBuilder;
            }
        } else {
            return null;
        }
    }
}
