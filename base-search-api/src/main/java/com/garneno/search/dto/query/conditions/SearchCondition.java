/*
 * One filter clause: a field, a logic type, a match type and the values to compare against. Lombok
 * adds setters for all four fields and a no-argument constructor, so an instance can also be
 * filled field by field.
 */
package com.garneno.search.dto.query.conditions;

import com.garneno.search.enums.QueryLogicTypeEnum;
import com.garneno.search.enums.QueryTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 用于组装查询条件
 */

@Setter
@NoArgsConstructor
public class SearchCondition implements Serializable {

    private String searchField;
    private QueryLogicTypeEnum logicTypeEnum;
    private QueryTypeEnum matchType;
    private List<String> searchValues;

    /**
     * The searchType argument is stored as logicTypeEnum; the values are copied into a new list,
     * so later writes to the caller's array don't reach this condition, and passing no values
     * gives an empty list.
     */
    public SearchCondition(String searchField, QueryLogicTypeEnum searchType, QueryTypeEnum matchType, String... values) {
        this.searchField = searchField;
        this.logicTypeEnum = searchType;
        this.matchType = matchType;
        this.searchValues = new ArrayList<>();
        this.searchValues.addAll(Arrays.asList(values));
    }


    public String getSearchField() {
        return searchField;
    }

    public QueryLogicTypeEnum getLogicTypeEnum() {
        return logicTypeEnum;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this condition.
     */
    public List<String> getSearchValues() {
        return searchValues;
    }

    public QueryTypeEnum getMatchType() {
        return matchType;
    }
}
