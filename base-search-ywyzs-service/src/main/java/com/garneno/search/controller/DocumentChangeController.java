/*
 * REST endpoint that passes bulk insert and update requests straight to
 * EsSearchService.insertOrUpdateDocuments. That method resolves the target index name and returns
 * a success or failure Response instead of throwing on I/O errors.
 */
package com.garneno.search.controller;

import com.alibaba.cola.dto.Response;
import com.garneno.search.api.update.DocumentChangeService;
import com.garneno.search.dto.update.InsertOrUpdateDocumentDTO;
import com.garneno.search.es.EsSearchService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DocumentChangeController implements DocumentChangeService {

    @Autowired
    private EsSearchService esSearchService;

    @Override
    public Response insertOrUpdateDocuments(InsertOrUpdateDocumentDTO insertOrUpdateDocumentDTO) {
        return esSearchService.insertOrUpdateDocuments(insertOrUpdateDocumentDTO);
    }
}
