/*
 * Holds one shared Jackson ObjectMapper with Guava type support. It is configured once when the
 * class loads so that reading tolerates unknown or ignored JSON properties, and writing a bean
 * with no properties succeeds instead of failing.
 */
package com.landeza.wholefoodsmarket.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.guava.GuavaModule;

public final class ObjectMappers {

    public static final ObjectMapper LAX_OBJECT_MAPPER = new ObjectMapper().registerModule(new GuavaModule());
    static {
        LAX_OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        LAX_OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        LAX_OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    /**
     * Disallow external instantiation of this class.
     */
    private ObjectMappers() { }
}
