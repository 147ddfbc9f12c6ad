/*
 * Describes a stored-template search: the index, the template name, the template parameters, an
 * optional collapse field and paging. TemplateBuilder gathers these values. Its build() checks the
 * required values and rejects null parameter values, then the constructor turns page and pageSize
 * into from and size parameters inside the same map. Plain setters and a no-argument constructor
 * let the object be filled without the builder.
 */
package com.garneno.search.dto.query;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QueryTemplate implements Serializable {

    private String indexName;

    private String templateName;

    private Map<String, Object> templateParameterMap;

    /**
     * This is a primitive boolean, so it defaults to false and can never be null; the getters
     * below return it as boolean or as a boxed Boolean.
     */
    private boolean ignorIndexSuffix;

    private String collapseField;

    // 页码
    private Integer page;
    // 每页条数
    private Integer pageSize;

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * This overload unboxes its argument, so passing null throws a NullPointerException.
     */
    public void setIgnorIndexSuffix(Boolean ignorIndexSuffix) {
        this.ignorIndexSuffix = ignorIndexSuffix;
    }

    public void setTemplateParameterMap(Map<String, Object> templateParameterMap) {
        this.templateParameterMap = templateParameterMap;
    }

    public String getCollapseField() {
        return collapseField;
    }

    public void setCollapseField(String collapseField) {
        this.collapseField = collapseField;
    }

    public boolean isIgnorIndexSuffix() {
        return ignorIndexSuffix;
    }

    public void setIgnorIndexSuffix(boolean ignorIndexSuffix) {
        this.ignorIndexSuffix = ignorIndexSuffix;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public QueryTemplate() {

    }

    public Boolean getIgnorIndexSuffix() {
        return ignorIndexSuffix;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getIndexName() {
        return indexName;
    }

    public Map<String, Object> getTemplateParameterMap() {
        return templateParameterMap;
    }

    /**
     * templateParameterMap is the builder's own map, not a copy, so the from and size entries
     * written below also show up in the builder.
     */
    public QueryTemplate(final TemplateBuilder builder) {
        this.indexName = builder.indexName;
        templateName = builder.templateName;
        ignorIndexSuffix = builder.isIgnorIndexSuffix;
        templateParameterMap = builder.templateParameterMap;
        page = builder.page;
        pageSize = builder.pageSize;
        collapseField = builder.collapseField;
        // Paging entries are added only when both values are present. build() rejects nulls, so
        // every build() call reaches this step.
        if (!Objects.isNull(page) && !Objects.isNull(pageSize)) {
            // The offset is (page - 1) * pageSize. For example, page 3 with pageSize 20 gives from
            // = 40 and size = 20, while page 0 or below clamps from to 0. These puts replace any
            // from or size keys added through addParameter.
            int from = page <= 0 ? 0 : ((page - 1) * pageSize);
            templateParameterMap.put("from", from);
            templateParameterMap.put("size", pageSize);
        }
    }

    public static TemplateBuilder createBuilder() {
        return new TemplateBuilder();
    }

    /**
     * A fluent builder for QueryTemplate; every setter returns this so calls can be chained.
     */
    public static class TemplateBuilder {
        private String indexName;
        private String templateName;

        private Map<String, Object> templateParameterMap;

        /**
         * This is false unless ignorIndexSuffix() is called; no method switches it back.
         */
        private Boolean isIgnorIndexSuffix = false;

        private String collapseField;

        // 页码
        private Integer page;
        // 每页条数
        private Integer pageSize;

        /**
         * The map starts empty, so the parameter methods can put entries without a null check.
         */
        public TemplateBuilder() {
            this.templateParameterMap = new HashMap<>();
        }

        public TemplateBuilder indexName(String indexName) {
            this.indexName = indexName;
            return this;
        }

        public TemplateBuilder ignorIndexSuffix() {
            this.isIgnorIndexSuffix = true;
            return this;
        }

        public TemplateBuilder templateName(String templateName) {
            this.templateName = templateName;
            return this;
        }

        /**
         * This also stores the field name as both key and value in the template parameters. A null
         * name therefore leaves a null value, which build() rejects.
         */
        public TemplateBuilder collapseField(String collapseField) {
            this.collapseField = collapseField;
            this.templateParameterMap.put(collapseField, collapseField);
            return this;
        }

        public TemplateBuilder page(Integer page) {
            this.page = page;
            return this;
        }

        public TemplateBuilder pageSize(Integer pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * A later call with the same key replaces the earlier value.
         */
        public TemplateBuilder addParameter(String templateKey, Object templateValue) {
            this.templateParameterMap.put(
                    // 模版key无需携带${}
                    templateKey, templateValue);
            return this;
        }

        /**
         * The list is stored as one value under the key, not spread out into separate entries.
         */
        public TemplateBuilder addParameterList(String templateKey, List<Object> valueList) {
            this.templateParameterMap.put(
                    // 模版key无需携带${}
                    templateKey, valueList);
            return this;
        }

        /**
         * The checks run in order (index name, then template name, then paging, then parameter
         * values), and the first failure throws IllegalArgumentException. An empty string counts
         * as missing for both names.
         */
        public QueryTemplate build() {
            //数据校验和填充默认值可以放在这里进行
            if (Objects.isNull(this.indexName) || this.indexName.isEmpty()) {
                throw new IllegalArgumentException("索引名称不能为空");
            }
            if (Objects.isNull(this.templateName) || this.templateName.isEmpty()) {
                throw new IllegalArgumentException("模版名称不能为空");
            }
            if (Objects.isNull(this.page) || Objects.isNull(this.pageSize)) {
                throw new IllegalArgumentException("page和pageSize不能为空");
            }
            // Any null parameter value fails the build. The string "null" passes, because it is a
            // non-null value.
            if (!this.templateParameterMap.isEmpty()) {
                templateParameterMap.values().forEach(mapValue -> {
                    if (Objects.isNull(mapValue)) {
                        throw new IllegalArgumentException("模版参数值不能为空:" + mapValue);
                    }
                });
            }
            return new QueryTemplate(this);
        }
    }

    /**
     * This builds a template query with two string parameters, page 1 and pageSize 10, so the
     * constructor adds from = 0 and size = 10. The result is discarded.
     */
    public static void main(String[] args) {
        QueryTemplate.createBuilder().templateName("123")
                .indexName("xxxx")
                .addParameter("xxx", "null")
                .page(1)
                .pageSize(10)
                .addParameter("xxxx", "xxxx")
                .build();
    }

}
