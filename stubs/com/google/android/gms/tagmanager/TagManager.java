package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Google Tag Manager's {@code TagManager} (play-services-tagmanager is not served): one
 * per process, holding the {@link DataLayer}; there is no tag server, so a container load ends at
 * once with the default container.
 */
public class TagManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(TagManager.class);

    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();

    private boolean verboseLogging;

    private TagManager() {
    }

    /**
     * The context is ignored here; Tag Manager keeps it and uses it.
     */
    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void setVerboseLoggingEnabled(boolean enableVerboseLogging) {
        verboseLogging = enableVerboseLogging;
        LOGGER.debug("Tag Manager verbose logging {}", enableVerboseLogging ? "on" : "off");
    }

    /**
     * Loads a container: with no tag server the result is ready at once and holds the default
     * container given by its resource id.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResourceId) {
        if (verboseLogging) {
            LOGGER.debug("Container {} loaded from its default (resource {})", containerId,
                    defaultContainerResourceId);
        }
        return PendingResults.immediatePendingResult(
                new ContainerHolder(containerId, defaultContainerResourceId));
    }
}
