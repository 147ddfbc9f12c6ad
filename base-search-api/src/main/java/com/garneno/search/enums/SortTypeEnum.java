/*
 * Gives the two sort directions, ascending and descending.
 */
package com.garneno.search.enums;

public enum SortTypeEnum {
    asc,
    desc
}
