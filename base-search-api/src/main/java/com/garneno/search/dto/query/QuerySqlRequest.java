/*
 * Carries a SQL string and a row limit as the request body for the SQL search client. Lombok
 * generates the accessors, both constructors and a builder.
 */
package com.garneno.search.dto.query;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class QuerySqlRequest implements Serializable {

    private String sql;

    private Integer limit;
}
