/*
 * Describes one aggregation: its type and field, an optional from/to range and at most one child,
 * so chained conditions form a single path rather than a tree. After construction, only the type,
 * the field and the child can be changed; from and to are set only by the four-argument
 * constructor.
 */
package com.garneno.search.dto.query.conditions;

import com.garneno.search.enums.AggregationTypeEnum;

import lombok.Setter;

/**
 * 分组参数
 */

public class AggregationCondition {
    /**
     * 聚合类型
     */
    @Setter
    private AggregationTypeEnum aggregationType;
    /**
     * 聚合字段
     */
    @Setter
    private String aggregationField;
    /**
     * 子聚合条件
     */
    private AggregationCondition subAggregation;
    /**
     * 基数聚合的相对误差
     */
    private Long precisionThreshold = null;
    /**
     * 聚合搜索时，选取文档的一部分数据做聚合统计
     */
    private Integer from;
    private Integer to;
    /**
     * 分桶查询时，设定返回的最大桶数
     */
    private Integer size = 500;

    public AggregationCondition() {
    }

    /**
     * Leaves from and to null and size at its default of 500.
     */
    public AggregationCondition(AggregationTypeEnum aggregationType, String aggregationField) {
        this.aggregationType = aggregationType;
        this.aggregationField = aggregationField;
    }

    public AggregationCondition(AggregationTypeEnum aggregationType, String aggregationField, Integer from, Integer to) {
        this.aggregationType = aggregationType;
        this.aggregationField = aggregationField;
        this.from = from;
        this.to = to;
    }

    public AggregationTypeEnum getAggregationType() {
        return aggregationType;
    }


    /**
     * Replaces any existing child; SimpleTermQuery.Builder's metric methods rely on this when
     * chaining.
     */
    public void setSubAggregation(AggregationCondition subAggregation) {
        this.subAggregation = subAggregation;
    }

    public String getAggregationField() {
        return aggregationField;
    }

    public AggregationCondition getSubAggregation() {
        return subAggregation;
    }

    public Long getPrecisionThreshold() {
        return precisionThreshold;
    }

    public Integer getSize() {
        return size;
    }

    public Integer getFrom() {
        return from;
    }

    public Integer getTo() {
        return to;
    }
}
