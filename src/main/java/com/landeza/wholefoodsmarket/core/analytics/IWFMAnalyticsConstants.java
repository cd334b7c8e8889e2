package com.landeza.wholefoodsmarket.core.analytics;

/**
 * Names of the user actions the app tracks.
 */
public interface IWFMAnalyticsConstants {

    /** The user uploaded a photo of a recipe. */
    String RECIPE_IMAGE_UPLOADED = "Recipe Image Uploaded";
}
