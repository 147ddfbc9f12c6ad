/*
 * Lists five aggregation types, which adds sum to min, max, avg and terms.
 */
package com.garneno.search.enums;

public enum AggregationTypeEnum {
    max,
    min,
    avg,
    sum,
    terms
}
