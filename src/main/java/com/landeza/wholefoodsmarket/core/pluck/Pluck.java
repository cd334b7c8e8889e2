/*
 * Plain parse target for one post, with public fields filled straight from the answer.
 */
package com.landeza.wholefoodsmarket.core.pluck;

/**
 * One community post of a recipe, as the community service returns it: its content, with the
 * URLs of its images in each size.
 */
public class Pluck {

    public Content content;

    /**
     * What a post holds.
     */
    public static class Content {
        public String text;
        /**
         * Starts as an empty array, not null, so a post whose images are never filled can be
         * looped over without a check.
         */
        public Image[] images = new Image[0];
    }

    /**
     * The URLs of one image, by size.
     */
    public static class Image {
        public String SMALL;
        public String MEDIUM;
        public String LARGE;
    }
}
