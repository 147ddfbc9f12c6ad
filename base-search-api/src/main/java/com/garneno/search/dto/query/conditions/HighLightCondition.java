/*
 * Mutable, serializable pair of a field name and a highlight type, filled through setters; both
 * values start as null.
 */
package com.garneno.search.dto.query.conditions;

import com.garneno.search.enums.HighLightTypeEnum;

import java.io.Serializable;

/**
 * 高亮查询
 */
public class HighLightCondition implements Serializable {
    private String fileName;
    private HighLightTypeEnum highLightTypeEnum;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public HighLightTypeEnum getHighLightTypeEnum() {
        return highLightTypeEnum;
    }

    public void setHighLightTypeEnum(HighLightTypeEnum highLightTypeEnum) {
        this.highLightTypeEnum = highLightTypeEnum;
    }
}
