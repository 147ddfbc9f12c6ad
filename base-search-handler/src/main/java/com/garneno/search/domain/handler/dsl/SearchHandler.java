/*
 * One step that writes part of a request into the shared query DTO.
 */
package com.garneno.search.domain.handler.dsl;

import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;

public interface SearchHandler {

    void handle(DomainQueryDTO queryDTO);

}
