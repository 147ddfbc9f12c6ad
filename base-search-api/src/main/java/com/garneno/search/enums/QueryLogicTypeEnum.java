/*
 * Lists the four query logic types: must, mustNot, should and filter.
 */
package com.garneno.search.enums;

public enum QueryLogicTypeEnum {
    must,
    mustNot,
    should,
    filter
}
