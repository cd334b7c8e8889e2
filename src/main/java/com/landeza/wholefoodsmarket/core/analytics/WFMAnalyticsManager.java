package com.landeza.wholefoodsmarket.core.analytics;

import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.TagManager;
import com.landeza.wholefoodsmarket.core.common.WFMConstants;

import java.util.concurrent.TimeUnit;

/**
 * Holds the GTM tag manager and loads its container.
 */
public class WFMAnalyticsManager {

    /**
     * Created lazily on the first getInstance call, with no synchronization, so concurrent first
     * calls may each build a manager.
     */
    private static WFMAnalyticsManager WFMAnalyticsManager;
    private static final String TAG_ID = "WFMAnalyticsManager";
    private TagManager tagManager;
    private com.google.android.gms.tagmanager.ContainerHolder containerHolder = null;
    boolean isContainerLoaded = false;

    /**
     * The tag manager is bound to the context passed to the first getInstance call, and later
     * contexts are ignored.
     */
    private WFMAnalyticsManager(Context mainContext) {
        tagManager = TagManager.getInstance(mainContext);
    }

    public static WFMAnalyticsManager getInstance(Context mainActivity) {
        if (WFMAnalyticsManager == null) {
            WFMAnalyticsManager = new WFMAnalyticsManager(mainActivity);
        }
        return WFMAnalyticsManager;
    }

    /**
     * Enables logging for debugging purposes.
     * <p/>
     * <B>Note</B>: Please turn off logging in production
     *
     * @param enable - true if you want to see logging.
     */
    public void enableVerboseLogging(boolean enable) {
        tagManager.setVerboseLoggingEnabled(enable);
    }

    /**
     * To access GTM datalayer.
     *
     * @return DataLayer Object
     */
    public com.google.android.gms.tagmanager.DataLayer getTagDataLayer() {
        return tagManager.getDataLayer();
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /**
     * @return true if the container is loaded
     */
    public boolean isContainerLoaded() {
        return isContainerLoaded;
    }

    /**
     * Loads the GTM container asynchronously, using the default binary container asset, waiting up to 2 seconds.
     */
    public void loadTagManagerContainer(final IContainerLoadComplete callBack) {
        // The callback runs at most once, after the load finishes or the two second wait runs out,
        // and it publishes the holder before notifying the caller.
        tagManager.loadContainerPreferNonDefault("GTM-XXXXXXX", WFMConstants.DEFAULT_BINARY_CONTAINER_ASSET).setResultCallback(new ResultCallback<com.google.android.gms.tagmanager.ContainerHolder>() {
            @Override
            public void onResult(com.google.android.gms.tagmanager.ContainerHolder ctrHolder) {
                // This flag is set before the holder is stored, so a reader that sees true may
                // briefly still get a null holder.
                isContainerLoaded = true;
                ContainerHolderSingleton.setContainerHolder(ctrHolder);
                // The callback must not be null, or a load that succeeds ends here with an
                // exception.
                callBack.onContainerLoadComplete();
            }
        }, 2L, TimeUnit.SECONDS);
    }

}
