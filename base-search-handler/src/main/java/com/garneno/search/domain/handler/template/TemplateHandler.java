package com.garneno.search.domain.handler.template;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Renders a stored query template: its content is a FreeMarker template whose ${key} placeholders
 * take the caller's template parameters.
 */
@Component
public class TemplateHandler {

    private final Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);

    public TemplateHandler() {
        // 数字按 JSON 数字输出，不加千分位
        configuration.setNumberFormat("computer");
    }

    public String handle(String templateContent, Map<String, Object> templateParameterMap) throws IOException, TemplateException {
        Template template = new Template("queryTemplate", templateContent, configuration);
        StringWriter writer = new StringWriter();
        template.process(templateParameterMap, writer);
        return writer.toString();
    }
}
