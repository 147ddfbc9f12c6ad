/*
 * Holds the highlight types; unified is the only constant.
 */
package com.garneno.search.enums;

public enum HighLightTypeEnum {
    unified
}
