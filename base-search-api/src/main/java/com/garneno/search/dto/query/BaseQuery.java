/*
 * Holds a structured search request: an index name, search, sort and highlight conditions, field
 * include and exclude lists, and paging. The nested Builder collects conditions through chained
 * calls, where each call appends one condition object. build() then hands the builder's lists to a
 * new BaseQuery. The no-argument constructor with Lombok setters supports filling the object field
 * by field, for example during deserialization.
 */
package com.garneno.search.dto.query;

import com.garneno.search.dto.query.conditions.AggregationCondition;
import com.garneno.search.dto.query.conditions.HighLightCondition;
import com.garneno.search.dto.query.conditions.SearchCondition;
import com.garneno.search.dto.query.conditions.SortCondition;
import com.garneno.search.enums.HighLightTypeEnum;
import com.garneno.search.enums.QueryLogicTypeEnum;
import com.garneno.search.enums.QueryTypeEnum;
import com.garneno.search.enums.SortColumnTypeEnum;
import com.garneno.search.enums.SortTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseQuery implements Serializable {

    /**
     * This is the index the conditions run against. The builder does not check it, so it can be
     * null.
     */
    protected String searchIndexName;

    /**
     * Conditions are kept in the order the builder methods were called, and a field may appear in
     * more than one condition.
     */
    protected List<SearchCondition> searchConditions;

    protected List<SortCondition> sortConditions;

    protected List<HighLightCondition> highLightConditions;

    /**
     * 多个聚合条件只能选一项有效。
     */
    protected AggregationCondition aggregationCondition;

    /**
     * 此处可以获取搜索中的任意字段。要获取某些字段,可以在此属性中定义。
     */
    protected List<String> includeFields;

    /**
     * 此处可以剔除不需要的字段
     */
    protected List<String> excludeFields;

    protected Integer page;

    protected Integer pageSize;

    public BaseQuery() {
    }

    /**
     * The fields take the builder's list references directly, so the query and the builder share
     * the same lists. Calls made on the builder after build() still change this query.
     */
    public BaseQuery(final Builder builder) {
        this.excludeFields = builder.excludeFields;
        this.includeFields = builder.includeFields;
        this.searchConditions = builder.searchConditions;
        this.sortConditions = builder.sortConditions;
        this.searchIndexName = builder.searchIndexName;
        this.highLightConditions = builder.highLightConditions;
        this.page = builder.page;
        // The builder's size starts at 10 and no Builder method assigns it, so pageSize here is
        // always 10 when built this way.
        this.pageSize = builder.size;
    }

    /**
     * A fluent builder: every method returns this so calls can be chained, and each condition
     * method appends to a list rather than replacing earlier entries.
     */
    public static class Builder {

        private String searchIndexName;

        private List<SearchCondition> searchConditions;

        private List<SortCondition> sortConditions;

        private AggregationCondition aggregationCondition;

        private List<String> includeFields;

        private List<String> excludeFields;

        /**
         * page defaults to 1 and size to 10 when the caller never sets them.
         */
        private Integer page = 1;

        private Integer size = 10;

        private List<HighLightCondition> highLightConditions;

        /**
         * All lists start empty rather than null, so the add calls below never hit a null list and
         * a built query carries empty lists for unused parts.
         */
        public Builder() {
            this.sortConditions = new ArrayList<>();
            this.searchConditions = new ArrayList<>();
            this.includeFields = new ArrayList<>();
            this.excludeFields = new ArrayList<>();
            this.highLightConditions = new ArrayList<>();
        }

        public Builder indexName(String searchIndexName) {
            this.searchIndexName = searchIndexName;
            return this;
        }

        /**
         * One terms condition under must carries all the given values. For example,
         * mustEquals("abc", "123", "2222") adds a single condition holding both values.
         */
        public Builder mustEquals(String fieldName, String... fieldValues) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.must, QueryTypeEnum.terms,
                    fieldValues);
            this.searchConditions.add(searchCondition);
            return this;
        }

        /**
         * Unlike mustEquals, this builds a single-value term condition.
         */
        public Builder mustEqual(String fieldName, String fieldValue) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.must, QueryTypeEnum.term,
                    fieldValue);
            this.searchConditions.add(searchCondition);
            return this;
        }

        /**
         * This excludes documents whose field holds any of the given values: the logic is mustNot
         * and the query type is terms.
         */
        public Builder mustNotEquals(String fieldName, String... fieldValues) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.mustNot,
                    QueryTypeEnum.terms, fieldValues);
            this.searchConditions.add(searchCondition);
            return this;
        }

        /**
         * This builds a matchPhrase condition, while mustMatch below builds a match condition.
         * Both are added under must.
         */
        public Builder mustPhraseEqual(String fieldName, String fieldValue) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.must,
                    QueryTypeEnum.matchPhrase,
                    fieldValue);
            this.searchConditions.add(searchCondition);
            return this;
        }

        public Builder mustMatch(String fieldName, String fieldValue) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.must, QueryTypeEnum.match,
                    fieldValue);
            this.searchConditions.add(searchCondition);
            return this;
        }

        public Builder mustNotMatch(String fieldName, String fieldValue) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.mustNot,
                    QueryTypeEnum.match, fieldValue);
            this.searchConditions.add(searchCondition);
            return this;
        }

        /**
         * Each sort call appends one ascending or descending condition of normal column type. The
         * order of the calls becomes the order of the sort keys.
         */
        public Builder sortAsc(String fieldName) {
            SortCondition sortCondition = new SortCondition();
            sortCondition.setFieldName(fieldName);
            sortCondition.setSortType(SortTypeEnum.asc);
            sortCondition.setSortColumnType(SortColumnTypeEnum.normal);
            this.sortConditions.add(sortCondition);
            return this;
        }

        public Builder sortDesc(String fieldName) {
            SortCondition sortCondition = new SortCondition();
            sortCondition.setFieldName(fieldName);
            sortCondition.setSortType(SortTypeEnum.desc);
            sortCondition.setSortColumnType(SortColumnTypeEnum.normal);
            this.sortConditions.add(sortCondition);
            return this;
        }

        public Builder maxValue(String fieldName) {
            return this;
        }

        public Builder minValue(String fieldName) {
            return this;
        }

        public Builder avgValue(String fieldName) {
            return this;
        }

        /**
         * Names accumulate across calls. Duplicates are not removed, and a call with no arguments
         * adds nothing.
         */
        public Builder includeFields(String... fieldNames) {
            this.includeFields.addAll(Arrays.asList(fieldNames));
            return this;
        }

        public Builder excludeFields(String... fieldNames) {
            this.excludeFields.addAll(Arrays.asList(fieldNames));
            return this;
        }

        /**
         * This sets the page field only; a null here overrides the default of 1.
         */
        public Builder page(Integer page) {
            this.page = page;
            return this;
        }

        /**
         * The field name goes into the condition's fileName property, and the highlight type is
         * always unified.
         */
        public Builder highlight(String fieldName) {
            HighLightCondition highLightCondition = new HighLightCondition();
            highLightCondition.setFileName(fieldName);
            highLightCondition.setHighLightTypeEnum(HighLightTypeEnum.unified);
            this.highLightConditions.add(highLightCondition);
            return this;
        }

        /**
         * No validation runs here, so a query can be built without an index name or any
         * conditions.
         */
        public BaseQuery build() {
            return new BaseQuery(this);
        }

    }

    /**
     * This demonstrates chaining: two must-terms conditions, one must-not-terms condition, one
     * match condition, two included fields, page 1 and one highlight on index "abc". The built
     * query is discarded.
     */
    public static void main(String[] args) {
        new Builder()
                .indexName("abc")
                .mustEquals("abc", "123", "2222")
                .mustEquals("axxx", "123")
                .mustNotEquals("abc", "xxxx")
                .mustMatch("abc", "xxx")
                .includeFields("abc", "bcd")
                .page(1)
                .highlight("xxx")
                .build();
    }
}
