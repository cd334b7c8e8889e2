/*
 * Holds only shared string constants, and the private constructor at the end stops anyone from
 * making an instance.
 */
package com.landeza.wholefoodsmarket.application.fragments;

/**
 * Names of the older app's content pages: the slugs a rich media page is opened for and the tags
 * its fragments are shown under.
 */
public final class WFMContent {

    /** The slug of the page with more about the recipe home's hero. */
    public static final String RECIPE_HERO_ADDITIONAL_INFO = "recipe-hero-additional-info";

    /** The tag of a rich media page in the content frame. */
    public static final String FRAGMENT_TAG_RICHMEDIA = "fragment_rich_media";

    private WFMContent() {
    }
}
