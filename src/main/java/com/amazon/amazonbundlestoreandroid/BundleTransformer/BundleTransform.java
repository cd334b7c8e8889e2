/*
 * Gson fills these fields from the transform JSON: a list of paths to delete, and two maps from a
 * source path to the target paths it is copied to.
 */
package com.amazon.amazonbundlestoreandroid.BundleTransformer;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BundleTransform {
    @SerializedName("delete")
    private String[] delete;

    @SerializedName("moveOld")
    private Map<String, String[]> moveOld;

    @SerializedName("duplicateNew")
    private Map<String, String[]> duplicateNew;

    public String[] getDelete() {
        return delete;
    }

    public Map<String, String[]> getMoveOld() {
        return moveOld;
    }

    public Map<String, String[]> getDuplicateNew() {
        return duplicateNew;
    }
}
