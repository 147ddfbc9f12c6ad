/*
 * Carries a template search request: the target index, the template name, a flag named
 * ignorIndexSuffix and the values for the template's parameters. It can be filled through the
 * no-argument constructor and setters, or through TemplateBuilder, whose build checks the names
 * and parameter values before handing itself to the builder constructor.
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
    private boolean ignorIndexSuffix;
    private Map<String, Object> templateParameterMap;

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Takes a boxed Boolean into a primitive field, so passing null throws NullPointerException on
     * unboxing.
     */
    public void setIgnorIndexSuffix(Boolean ignorIndexSuffix) {
        this.ignorIndexSuffix = ignorIndexSuffix;
    }

    public void setTemplateParameterMap(Map<String, Object> templateParameterMap) {
        this.templateParameterMap = templateParameterMap;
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
     * Copies the builder's map reference, not its entries, so parameters added through the same
     * builder after build also show up in this object.
     */
    public QueryTemplate(TemplateBuilder builder) {
        this.indexName = builder.indexName;
        this.templateName = builder.templateName;
        this.ignorIndexSuffix = builder.isIgnorIndexSuffix;
        this.templateParameterMap = builder.templateParameterMap;
    }

    public static TemplateBuilder createBuilder() {
        return new TemplateBuilder();
    }

    public static class TemplateBuilder {
        private String indexName;
        private String templateName;

        private Map<String, Object> templateParameterMap;
        /**
         * Stays false unless ignorIndexSuffix() is called, and the builder offers no way to set it
         * back.
         */
        private Boolean isIgnorIndexSuffix = false;

        public TemplateBuilder() {
            templateParameterMap = new HashMap<>();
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

        public TemplateBuilder addParameter(String templateKey, Object templateValue) {
            templateParameterMap.put(templateKey, templateValue);
            return this;
        }

        /**
         * Stores the list itself as one value under the key. As with addParameter, a later call
         * with the same key replaces it.
         */
        public TemplateBuilder addParameterList(String templateKey, List<Object> valueList) {
            templateParameterMap.put(templateKey, valueList);
            return this;
        }

        public QueryTemplate build() {

            // Both names must be non-null and non-empty, or build throws IllegalArgumentException
            // before any object is made. Whitespace-only names still pass.
            if (Objects.isNull(indexName) || indexName.isEmpty()) {
                throw new IllegalArgumentException("索引名称不能为空");
            }
            if (Objects.isNull(templateName) || templateName.isEmpty()) {
                throw new IllegalArgumentException("模版名称不能为空");
            }
            // A null value under any key fails the whole build. For example, addParameter("a",
            // null) throws even when other keys hold values. Null keys are not checked.
            if (!templateParameterMap.isEmpty()) {
                templateParameterMap.values().forEach(mapValue -> {
                    if (Objects.isNull(mapValue)) {
                        throw new IllegalArgumentException("模版参数值不能为空");
                    }
                });
            }

            return new QueryTemplate(this);
        }

    }

    public static void main(String[] args) {

        // build throws IllegalArgumentException here because the value given for key xxx is null.
        QueryTemplate queryTemplate = QueryTemplate.createBuilder().templateName("123").indexName("xxxx").addParameter("xxx", null).addParameter("xxxx", "xxxx").build();

    }

}
