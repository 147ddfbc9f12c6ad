/*
 * Declares a Spring Cloud OpenFeign client, so callers invoke a Java method and the request goes
 * over HTTP to the registered service "base-search-ywyzs-service" under the base path
 * "/base-search".
 */
package com.garneno.search.api.update;

import com.alibaba.cola.dto.Response;
import com.dayu.cloud.api.JustThrowFallbackFactory;
import com.garneno.search.dto.update.InsertOrUpdateDocumentDTO;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(value = "base-search-ywyzs-service", fallbackFactory = JustThrowFallbackFactory.class, path = "/base-search")
public interface DocumentChangeService {

	/**
	 * Sends the DTO as the JSON body of a POST to "/base-search/update/insertOrUpdateDocuments"
	 * and returns the service's Response unchanged.
	 */
	@ApiOperation(value = "更新或者新增文档", notes = "更新或者新增文档", httpMethod = "POST")
	@RequestMapping( value = "/update/insertOrUpdateDocuments", method = RequestMethod.POST)
	Response insertOrUpdateDocuments(@RequestBody InsertOrUpdateDocumentDTO insertOrUpdateDocumentDTO);

}
