/*
 * A concrete BaseQuery limited to match-style searches: must and must-not match conditions, phrase
 * matches, sorting, a single aggregation, field selection and paging. Its Builder collects these
 * values and validates them in build(), which passes the builder to the constructor that copies
 * each field into the inherited protected fields. Unlike BaseQuery's builder, this one carries the
 * aggregation and a settable page size through to the query.
 */
package com.garneno.search.dto.query;

import com.garneno.search.dto.query.conditions.AggregationCondition;
import com.garneno.search.dto.query.conditions.HighLightCondition;
import com.garneno.search.dto.query.conditions.SearchCondition;
import com.garneno.search.dto.query.conditions.SortCondition;
import com.garneno.search.enums.AggregationTypeEnum;
import com.garneno.search.enums.QueryLogicTypeEnum;
import com.garneno.search.enums.QueryTypeEnum;
import com.garneno.search.enums.SortColumnTypeEnum;
import com.garneno.search.enums.SortTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class SimpleMatchQuery extends BaseQuery {

    public SimpleMatchQuery() {
    }

    /**
     * The lists are assigned by reference, so the query shares them with the builder it came from.
     */
    public SimpleMatchQuery(final Builder builder) {
        this.excludeFields = builder.excludeFields;
        this.includeFields = builder.includeFields;
        this.searchConditions = builder.searchConditions;
        this.sortConditions = builder.sortConditions;
        this.searchIndexName = builder.searchIndexName;
        this.highLightConditions = builder.highLightConditions;
        this.aggregationCondition = builder.aggregationCondition;
        this.pageSize = builder.pageSize;
        this.page = builder.page;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * A fluent builder whose list fields are final: they are created once in the constructor and
     * only ever appended to.
     */
    public static class Builder {

        private String searchIndexName;

        private final List<SearchCondition> searchConditions;

        private final List<SortCondition> sortConditions;

        private final List<HighLightCondition> highLightConditions;

        /**
         * 多个聚合条件只能选一项有效,后设置的覆盖先设置的。
         */
        private AggregationCondition aggregationCondition;

        private final List<String> includeFields;

        private final List<String> excludeFields;

        /**
         * Paging defaults to page 1 with 10 rows. Both values can be overridden, including with
         * null, because build() does not check them.
         */
        private Integer page = 1;

        private Integer pageSize = 10;

        /**
         * Every list starts empty, so build() can rely on the searchConditions size to tell
         * whether any condition was added.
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
         * This appends a match condition under must. Repeated calls add more conditions instead of
         * replacing earlier ones, and mustNotMatch does the same under mustNot.
         */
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
         * A matchPhrase condition under must, for callers who need the words kept together in
         * order rather than matched separately.
         */
        public Builder mustMatchPhrase(String fieldName, String fieldValue) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.must,
                    QueryTypeEnum.matchPhrase,
                    fieldValue);
            this.searchConditions.add(searchCondition);
            return this;
        }

        /**
         * Sort keys apply in the order they are added, each with normal column type.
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

        /**
         * 取最大值
         */
        public Builder max(String fieldName) {
            // A new AggregationCondition is created each time, discarding any previous max, min or
            // avg.
            aggregationCondition = new AggregationCondition(AggregationTypeEnum.max, fieldName);
            return this;
        }

        public Builder min(String fieldName) {
            aggregationCondition = new AggregationCondition(AggregationTypeEnum.min, fieldName);
            return this;
        }

        public Builder avg(String fieldName) {
            aggregationCondition = new AggregationCondition(AggregationTypeEnum.avg, fieldName);
            return this;
        }

        /**
         * Field names accumulate across calls, and duplicates are kept.
         */
        public Builder includeFields(String... fieldNames) {
            this.includeFields.addAll(Arrays.asList(fieldNames));
            return this;
        }

        public Builder excludeFields(String... fieldNames) {
            this.excludeFields.addAll(Arrays.asList(fieldNames));
            return this;
        }

        public Builder page(Integer page) {
            this.page = page;
            return this;
        }

        public Builder pageSize(Integer pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public SimpleMatchQuery build() {
            // Spring's StringUtils.isEmpty treats both null and "" as missing, so either one fails
            // here.
            if (StringUtils.isEmpty(searchIndexName)) {
                throw new IllegalArgumentException("索引名称不能为空");
            }
            // At least one match, not-match or phrase condition is required; a query with only
            // sorts, fields or an aggregation is rejected.
            if (CollectionUtils.isEmpty(searchConditions)) {
                throw new IllegalArgumentException("查询条件不能为空");
            }
            return new SimpleMatchQuery(this);
        }

    }
}
