/*
 * Lists the six query types, from matchAll to range.
 */
package com.garneno.search.enums;

/**
 * 查询类型的枚举
 */
public enum QueryTypeEnum {
    matchAll,
    match,
    matchPhrase,
    term,
    terms,
    range
}
