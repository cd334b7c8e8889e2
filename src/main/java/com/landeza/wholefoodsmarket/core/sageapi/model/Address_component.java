/*
 * Gson shape of an address part; the field names match the JSON keys, hence the underscores, and
 * only the short name and types have getters.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import java.util.List;

/**
 * One part of a geocoded address, e.g. the country: its long and short names and its types
 * ("country", "locality", ...).
 */
public class Address_component {

    private String long_name;
    private String short_name;
    private List<String> types;

    public String getShort_name() {
        return short_name;
    }

    public List<String> getTypes() {
        return types;
    }
}
