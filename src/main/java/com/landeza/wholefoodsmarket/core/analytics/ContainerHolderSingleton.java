/*
 * Holds a single GTM ContainerHolder in a static field, which the manager's load callback sets and
 * any caller can read back.
 */
package com.landeza.wholefoodsmarket.core.analytics;

/**
 * A singleton class which hold reference of GTM container.
 */
public class ContainerHolderSingleton {

    /**
     * Null until setContainerHolder is first called.
     */
    private static com.google.android.gms.tagmanager.ContainerHolder containerHolder;

    /**
     * Private so the class is only used through its static methods.
     */
    private ContainerHolderSingleton() {}

    public static com.google.android.gms.tagmanager.ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(com.google.android.gms.tagmanager.ContainerHolder containerHolder) {
        // Replaces any earlier holder, and passing null clears it.
        ContainerHolderSingleton.containerHolder = containerHolder;
    }
}
