/*
 * Holds the original index name, backup index name and requested operation for a backup or restore
 * request, with Lombok @Data generating getters, setters, equals, hashCode and toString.
 */
package com.garneno.search.dto.query.web;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class BackRestoreDto {
    @ApiModelProperty(value = "原索引名")
    private String originIndex;
    @ApiModelProperty(value = "备份索引名")
    private String backName;
    @ApiModelProperty(value = "操作 restore: 恢复, backend: 备份")
    private String operation;

    /**
     * Values are stored as given, with no null or operation check.
     */
    public BackRestoreDto(String originIndex, String backName, String operation) {
        this.originIndex = originIndex;
        this.backName = backName;
        this.operation = operation;
    }

    /**
     * Leaves all three fields null.
     */
    public BackRestoreDto() {
    }
}
