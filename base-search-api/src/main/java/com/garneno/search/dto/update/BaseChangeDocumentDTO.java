/*
 * Holds the shared options sent with each document change request, meant to be extended by the
 * request types that carry the documents.
 */
package com.garneno.search.dto.update;

import java.io.Serializable;

/**
 * Serializable so that subclasses such as InsertOrUpdateDocumentDTO can be serialized with these
 * options included.
 */
public class BaseChangeDocumentDTO implements Serializable {

    /**
     * 是否要添加写前缀   默认是1  0表示否  1表示是
     */
    private Integer addWritePrefix = 1;

    /**
     * 是否需要添加环境后缀   默认是1  0表示否  1表示是
     */
    private Integer addEnvironmentSuffix = 1;

    /**
     * 修改内嵌的key  map结构中平铺到第二层  key是 nestedKey , value是map
     */
    private String nestedKey;

    public Integer getAddWritePrefix() {
        return addWritePrefix;
    }

    /**
     * Any Integer is accepted here, including null or values other than 0 and 1, and it replaces
     * the default of 1.
     */
    public void setAddWritePrefix(Integer addWritePrefix) {
        this.addWritePrefix = addWritePrefix;
    }

    public String getNestedKey() {
        return nestedKey;
    }

    public void setNestedKey(String nestedKey) {
        this.nestedKey = nestedKey;
    }

    public Integer getAddEnvironmentSuffix() {
        return addEnvironmentSuffix;
    }

    /**
     * As with the prefix flag, nothing here checks the value or stops null from overwriting the
     * default.
     */
    public void setAddEnvironmentSuffix(Integer addEnvironmentSuffix) {
        this.addEnvironmentSuffix = addEnvironmentSuffix;
    }
}
