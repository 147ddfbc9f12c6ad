/*
 * Plain, mutable sort description made of a field, a direction and a column type, filled only
 * through setters, with every value null until set. SimpleTermQuery.Builder sets all three, and
 * always uses normal for the column type.
 */
package com.garneno.search.dto.query.conditions;

import com.garneno.search.enums.SortColumnTypeEnum;
import com.garneno.search.enums.SortTypeEnum;

import java.io.Serializable;

/**
 * 排序参数
 */
public class SortCondition implements Serializable {
    /**
     * 排序字段
     */
    private String fieldName;
    /**
     * 升序还是降序
     */
    private SortTypeEnum sortType;
    /**
     * 字符字段是否分词类型
     */
    private SortColumnTypeEnum sortColumnType;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public SortTypeEnum getSortType() {
        return sortType;
    }

    public void setSortType(SortTypeEnum sortType) {
        this.sortType = sortType;
    }

    public SortColumnTypeEnum getSortColumnType() {
        return sortColumnType;
    }

    public void setSortColumnType(SortColumnTypeEnum sortColumnType) {
        this.sortColumnType = sortColumnType;
    }
}
