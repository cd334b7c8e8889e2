package com.landeza.wholefoodsmarket.react;

/**
 * Stub with an empty implementation.
 */
public class WFMReactEventEmitter {
    /**
     * Drops every event; nothing is sent.
     */
    public void sendEvent(String eventName, Object args) {
    }
}
