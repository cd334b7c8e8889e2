/*
 * Gson model of one push topic, filled from the topics response and read through its getters. Its
 * subscription flag is the only field that can be changed after deserialisation.
 */
package com.landeza.wholefoodsmarket.client.mas.push;

import com.google.gson.annotations.SerializedName;

/**
 * A push notification topic: its name (the id to subscribe by), the texts shown for it and whether
 * the customer subscribes to it.
 */
public class Topic {
    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    /**
     * Boxed so that a topic whose JSON has no "subscribed" value stays null instead of reading as
     * false.
     */
    @SerializedName("subscribed")
    private Boolean subscribed;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    /**
     * Changes only this local object, for example to reflect a toggle on screen; nothing here
     * sends the change to the server.
     */
    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }
}
