package com.landeza.wholefoodsmarket.lifecycle;

/**
 * Defines a interface for handling the app's foreground and backgrounded events
 */
public interface LifecycleDelegate {
    /**
     * Notifies when app went to foreground
     */
    void onAppForegrounded();

    /**
     * Notifies when app went to background
     */
    void onAppBackgrounded();
}
