/*
 * Offers two sort column types, normal or random.
 */
package com.garneno.search.enums;

public enum SortColumnTypeEnum {
    normal,
    random
}
