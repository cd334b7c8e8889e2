/*
 * Gson model of one andon cord manifest entry, holding only its enabled flag. Its equality and
 * hash follow that flag alone.
 */
package com.landeza.wholefoodsmarket.client.mas.s3.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson model of one entry of the andon cord manifest: whether the feature it names is switched on.
 */
public class AndonCordItem {
    @SerializedName("enabled")
    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Two items are equal when their flags are equal, and two items whose flag is null are equal
     * too. The instanceof check also returns false for null.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AndonCordItem && Objects.equals(enabled, ((AndonCordItem) o).enabled);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal items share a hash; a null
        // flag hashes to 0.
        return Objects.hashCode(enabled);
    }
}
