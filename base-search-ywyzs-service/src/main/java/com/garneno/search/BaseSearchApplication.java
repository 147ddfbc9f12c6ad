/*
 * Spring Boot entry point that auto-configures the application and component-scans this package
 * and its subpackages, where the controllers, configuration and search service sit.
 */
package com.garneno.search;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class BaseSearchApplication {

    public static void main(String[] args) {
        SpringApplication.run(BaseSearchApplication.class, args);
    }
}
