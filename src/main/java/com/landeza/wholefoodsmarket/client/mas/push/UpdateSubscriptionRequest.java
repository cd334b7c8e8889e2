/*
 * Gson request body that names a topic and whether to subscribe to it. Both fields are set through
 * chained setters before the object is serialised.
 */
package com.landeza.wholefoodsmarket.client.mas.push;

import com.google.gson.annotations.SerializedName;

/**
 * Subscribes the customer to a topic, or unsubscribes.
 */
public class UpdateSubscriptionRequest {
    @SerializedName("topic")
    private String topic;

    @SerializedName("subscribe")
    private Boolean subscribe;

    /**
     * Expects a topic's name, the value that Topic.getName returns. Returns this for chaining.
     */
    public UpdateSubscriptionRequest topic(String topic) {
        this.topic = topic;
        return this;
    }

    /**
     * True subscribes and false unsubscribes. Gson leaves out null fields by default, so when this
     * is never called the body has no "subscribe" key.
     */
    public UpdateSubscriptionRequest subscribe(Boolean subscribe) {
        this.subscribe = subscribe;
        return this;
    }
}
