package com.garneno.search.domain.handler.template;

/**
 * Declares no fields or methods.
 */
public class TemplateHandler {

}
