/*
 * Lists the aggregation operations min, max, avg and terms as constants.
 */
package com.garneno.search.enums;

/**
 * 聚合运算枚举
 */
public enum AggregationOperationEnum {
    min,
    max,
    avg,
    terms
}
