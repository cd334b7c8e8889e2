/*
 * Gson shape of a recipe's photos answer, filled through WFMPluckManager.parsePhotos; its Status
 * type is reused by the upload answer.
 */
package com.landeza.wholefoodsmarket.core.pluck;

/**
 * The community service's answer with the posts (e.g. the photos) of a recipe; a code of 0 in
 * its status means success.
 */
public class ResponsePlucks {

    public Status response;
    public Data data;

    /**
     * The posts of the answer.
     */
    public static class Data {
        /**
         * Starts empty, so a data object with no plucks key reads as zero posts rather than null.
         */
        public Pluck[] plucks = new Pluck[0];
    }

    /**
     * The outcome of a community call: 0 for success, else an error code and its message.
     */
    public static class Status {
        public int code;
        public String message;
    }
}
