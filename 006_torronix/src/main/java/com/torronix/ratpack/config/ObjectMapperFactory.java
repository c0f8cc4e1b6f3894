/*
 * Builds the config ObjectMapper by registering the project Jackson module and Jackson's
 * ParameterNamesModule on a new ConfigDataBuilder and returning that builder's mapper.
 */
package com.torronix.ratpack.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.torronix.ratpack.json.JacksonModule;

import java.util.Arrays;
import java.util.List;

import ratpack.config.ConfigData;
import ratpack.config.ConfigDataBuilder;

public final class ObjectMapperFactory {

    /**
     * Each call makes a new list holding new module instances.
     */
    public static List<com.fasterxml.jackson.databind.Module> modules() {
        return Arrays.asList(
            new JacksonModule(),
            new ParameterNamesModule()
        );
    }

    public static ObjectMapper objectMapper() {
        ConfigDataBuilder builder = ConfigData.builder();
        modules().forEach(builder::jacksonModules);
        return builder.getObjectMapper();
    }

}
