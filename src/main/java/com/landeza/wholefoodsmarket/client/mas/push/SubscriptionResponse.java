/*
 * Gson model of the push topics response: Gson fills the list from the "topics" array, and the
 * getter hands that list out as it is.
 */
package com.landeza.wholefoodsmarket.client.mas.push;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The push topics with the customer's subscription to each.
 */
public class SubscriptionResponse {
    @SerializedName("topics")
    private List<Topic> topics;

    /**
     * Returns the deserialised list itself, not a copy; it is null when the JSON has no "topics"
     * key.
     */
    public List<Topic> getTopics() {
        return topics;
    }
}
