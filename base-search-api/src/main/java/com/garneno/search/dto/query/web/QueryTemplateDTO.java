/*
 * Request body for listing stored query templates, with an optional exact template-name filter and
 * paging that defaults to page 1 with 10 items.
 */
package com.garneno.search.dto.query.web;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class QueryTemplateDTO {
    @ApiModelProperty(value = "模版名称")
    private String name;
    @ApiModelProperty(value = "页码")
    private Integer page = 1;
    @ApiModelProperty(value = "每页条数")
    private Integer pageSize = 10;
}
