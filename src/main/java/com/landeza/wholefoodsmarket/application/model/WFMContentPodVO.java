package com.landeza.wholefoodsmarket.application.model;

import java.util.List;

/**
 * Content Pod
 */
public class WFMContentPodVO {
    /**
     * Type of Pod.
     *
     * Can be one of the following possible types:
     * "banner" - Like a grid, except uses a full-width cell to display a single image.<br>
     * "tile" - A single pointer to a full-width image that links to content.<br>
     * "list" - A simple linear list, consisting of "label" and optional "value" key-value pairs.<br>
     * "grid" - Nice looking grid of pointers to content. Uses ~2 column layout.<br>
     * "card" - Like a tile, except it has less vertical space and fits in ~1.5 columns per row.<br>
     * (This pod will combine text (title) and image).<br>
     * "photo" - Image with a single caption. No interaction.
     *
     */
    public String type;

    /**
     * The title of the pod. */
    public String title;

    /** The subtitle of the pod. */
    public String sub_title;

    /**
     * Optional - What to do when the user taps the pod.
     * action="noop" - Do nothing
     * action="load" - replace the current page with the content of the pod_data object
     * action="call" - call with the javascript function named in the pod_data object
     * action="fetch" - replace content of the current page with JSON data fetched from the URL in the pod_data object
     * */
    public String action;

    /**
     * Optional - Use cloudinary base URL
     * If using Cloudinary images, set the base_url
     * If not using Cloudinary images, leave base_url null
     */
    public String base_url;

    /**
     * The icon image filename for this pod */
    public String icon_img;

    /**
     * Set this if you want to override the pod_button default text */
    public String link_display_text;

    /** Pod Page. Don't set this unless you actually want them on every pod. */
    public List<WFMContentPodPageItemVO> pages;

    /**
     * Optional Unused
     * The content of the page will serve from the specified url content */
    public String file;

    /** Link of the pod's button, when it has one. */
    public String button_link;
}
