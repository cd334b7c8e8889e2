/*
 * Gson shape of one reverse-geocoding place; its JSON keys are the field names. Geometry and
 * Location nest as in the answer, so a caller reaches the point through
 * getGeometry().getLocation(), and each step is null when its key is missing.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import java.util.List;

/**
 * One place of a reverse-geocoding answer: its address parts and where it lies.
 */
public class Result {

    private String formatted_address;
    private List<Address_component> address_components;
    private Geometry geometry;

    public List<Address_component> getAddress_components() {
        return address_components;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * Where a place lies.
     */
    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    /**
     * A point in degrees.
     */
    public static class Location {
        /**
         * Primitive doubles, so an absent key reads as 0.0 rather than null.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
