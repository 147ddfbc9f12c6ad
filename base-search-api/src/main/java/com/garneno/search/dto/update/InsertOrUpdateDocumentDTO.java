/*
 * Carries one insert-or-update request for a single index, adding the documents to the inherited
 * prefix, suffix and nested-key options.
 */
package com.garneno.search.dto.update;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Each list entry is one document as a field-name to value map, so the payload stays schema-free.
 */
public class InsertOrUpdateDocumentDTO extends BaseChangeDocumentDTO implements Serializable {
	/**  	索引名称  */
	private String indexName;

	/**  	更新的文档Map  */
	private List<Map<String,Object>> updateDocumentMap;

	/**  	新增的文档Map  */
	private List<Map<String,Object>> insertDocumentMap;

	public String getIndexName() {
		return indexName;
	}

	/**
	 * Returns the list reference held by the DTO, so changes made through it alter this request.
	 */
	public List<Map<String,Object>> getUpdateDocumentMap() {
		return updateDocumentMap;
	}

	public List<Map<String,Object>> getInsertDocumentMap() {
		return insertDocumentMap;
	}

	public void setIndexName( String indexName ) {
		this.indexName = indexName;
	}

	/**
	 * Stores the given list reference without copying it, and null is accepted.
	 */
	public void setUpdateDocumentMap( List<Map<String,Object>> updateDocumentMap ) {
		this.updateDocumentMap = updateDocumentMap;
	}

	public void setInsertDocumentMap( List<Map<String,Object>> insertDocumentMap ) {
		this.insertDocumentMap = insertDocumentMap;
	}



}
