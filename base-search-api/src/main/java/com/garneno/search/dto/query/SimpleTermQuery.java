/*
 * Assembles a search request for one index from chained Builder calls: each call adds a filter,
 * sort, aggregation or field list to the Builder, and build() checks the result and hands
 * everything to a new SimpleTermQuery. The query's fields, inherited from BaseQuery, are filled by
 * reference, so the lists it holds are the Builder's own lists. Aggregations nest at most two
 * levels: the first one set is the top level, and later metric calls attach beneath it. Any query
 * with an aggregation has its page size forced to 0 by build().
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

/**
 * 构建简单查询
 */
public class SimpleTermQuery extends BaseQuery {

    public SimpleTermQuery() {
    }

    /**
     * Takes the builder's settings as they stand when build() runs; the lists are shared rather
     * than copied, so further calls on the same Builder also change this query.
     */
    public SimpleTermQuery(Builder builder) {
        this.excludeFields = builder.excludeFields;
        this.includeFields = builder.includeFields;
        this.searchConditions = builder.searchConditions;
        this.sortConditions = builder.sortConditions;
        this.searchIndexName = builder.searchIndexName;
        this.aggregationCondition = builder.aggregationCondition;
        this.highLightConditions = builder.highLightConditions;
        this.pageSize = builder.pageSize;
        this.page = builder.page;
    }

    /**
     * Each call gives a Builder with its own empty lists and the default paging.
     */
    public static Builder createBuilder() {

        return new Builder();
    }

    public static class Builder {
        private String searchIndexName;
        /**
         * Filled in call order; build() rejects the query while this is still empty.
         */
        private final List<SearchCondition> searchConditions;
        private final List<SortCondition> sortConditions;
        private final List<HighLightCondition> highLightConditions;
        /**
         * Holds the single top-level aggregation; metric calls made after it is set become its one
         * sub-aggregation.
         */
        private AggregationCondition aggregationCondition;
        private final List<String> includeFields;
        private final List<String> excludeFields;
        /**
         * Paging starts from 1 by default; neither page() nor pageSize() checks the range or null.
         */
        private Integer page = 1;
        /**
         * Default of 10 results per page, replaced by 0 in build() whenever an aggregation is set.
         */
        private Integer pageSize = 10;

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
         * Adds a must condition of type terms holding every given value; each call adds its own
         * condition rather than merging with an earlier one on the same field.
         */
        public Builder mustEquals(String fieldName, String... fieldValues) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.must, QueryTypeEnum.terms, fieldValues);
            this.searchConditions.add(searchCondition);
            return this;
        }

        /**
         * Single-value form: type term with a one-element value list.
         */
        public Builder mustEqual(String fieldName, String fieldValue) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.must, QueryTypeEnum.term, fieldValue);
            this.searchConditions.add(searchCondition);
            return this;
        }

        /**
         * Same shape as mustEquals, but the condition is tagged mustNot.
         */
        public Builder mustNotEquals(String fieldName, String... fieldValues) {
            SearchCondition searchCondition = new SearchCondition(fieldName, QueryLogicTypeEnum.mustNot, QueryTypeEnum.terms, fieldValues);
            this.searchConditions.add(searchCondition);
            return this;
        }

        /**
         * Sorts are kept in call order; the column type is always set to normal here.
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
         * If an aggregation already exists, this max becomes its sub-aggregation and overwrites
         * any earlier one: groupByField("city").max("price") gives a terms aggregation on city
         * with a max of price beneath it, while max("a").max("b").max("c") leaves max a with only
         * max c beneath it.
         */
        public Builder max(String fieldName) {
            AggregationCondition aggregationCondition = new AggregationCondition(AggregationTypeEnum.max, fieldName);
            if (this.aggregationCondition != null) {
                //设定子聚合条件
                this.aggregationCondition.setSubAggregation(aggregationCondition);
                return this;
            }
            this.aggregationCondition = aggregationCondition;
            return this;
        }

        /**
         * Same nesting rule as max(): the top-level aggregation is set on the first call, and
         * later calls replace its child.
         */
        public Builder min(String fieldName) {
            AggregationCondition aggregationCondition = new AggregationCondition(AggregationTypeEnum.min, fieldName);
            if (this.aggregationCondition != null) {
                //设定子聚合条件
                this.aggregationCondition.setSubAggregation(aggregationCondition);
                return this;
            }
            this.aggregationCondition = aggregationCondition;
            return this;
        }

        /**
         * Same nesting rule as max().
         */
        public Builder sum(String fieldName) {
            AggregationCondition aggregationCondition = new AggregationCondition(AggregationTypeEnum.sum, fieldName);
            if (this.aggregationCondition != null) {
                //设定子聚合条件
                this.aggregationCondition.setSubAggregation(aggregationCondition);
                return this;
            }
            this.aggregationCondition = aggregationCondition;
            return this;
        }

        /**
         * Same nesting rule as max().
         */
        public Builder avg(String fieldName) {
            AggregationCondition aggregationCondition = new AggregationCondition(AggregationTypeEnum.avg, fieldName);
            if (this.aggregationCondition != null) {
                //设定子聚合条件
                this.aggregationCondition.setSubAggregation(aggregationCondition);
                return this;
            }
            this.aggregationCondition = aggregationCondition;
            return this;
        }

        /**
         * Must be the first aggregation call: it throws if any aggregation, including a metric
         * from max, min, sum or avg, is already set, so a terms grouping can only be the top
         * level.
         */
        public Builder groupByField(String fieldName) {
            //设定分组查询条件
            if (aggregationCondition != null) {
                throw new IllegalArgumentException("聚合查询条件已经存在");
            }
            aggregationCondition = new AggregationCondition(AggregationTypeEnum.terms, fieldName);
            return this;
        }

        /**
         * Appends on every call, so repeated calls add up and duplicate names are kept.
         */
        public Builder includeFields(String... fieldNames) {
            this.includeFields.addAll(Arrays.asList(fieldNames));
            return this;
        }

        /**
         * Appends like includeFields; the two lists are filled independently, and nothing here
         * checks for overlap.
         */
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

        /**
         * All validation happens here, so bad input is reported at build() rather than at the call
         * that supplied it.
         */
        public SimpleTermQuery build() {
            // StringUtils.isEmpty counts both null and "" as missing.
            if (StringUtils.isEmpty(this.searchIndexName)) {
                throw new IllegalArgumentException("索引名称不能为空");
            }
            if (CollectionUtils.isEmpty(this.searchConditions)) {
                throw new IllegalArgumentException("查询条件不能为空");
            }
            //如果是聚合查询，分页大小设置为0
            if (this.aggregationCondition != null) {
                // Overrides any pageSize() value, whether it was set before or after the
                // aggregation was added.
                this.pageSize = 0;
            }
            return new SimpleTermQuery(this);
        }
    }
}
