package com.landeza.wholefoodsmarket.core.analytics;

/**
 * Interface to get notified of GTM container load.
 */
public interface IContainerLoadComplete {

    /** Called when the container loads */
    void onContainerLoadComplete();
}
