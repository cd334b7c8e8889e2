package com.landeza.wholefoodsmarket.application.model;

/** Content Pod Page Item */
@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public class WFMContentPodPageItemVO {
    /** Page Body - HTML text, JSON array of result objects, or name of Javascript function to execute */
    public String body;

    /**
     * The title for the action screen
     * example: \"Recipes\" */
    public String title;

    /**
     * Optional - Use cloudinary base URL
     * If using Cloudinary images, set the base_url
     * If not using Cloudinary images, leave base_url null */
    public String base_url;

    /**
     * Optional Unused
     * The content of the page will serve from the specified url content */
    public String file;
}
