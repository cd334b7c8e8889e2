package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Google Tag Manager's {@code ContainerHolder} (play-services-tagmanager is not
 * served): the result of a container load; it holds the default container, and a refresh finds
 * no newer one because there is no tag server.
 */
public class ContainerHolder implements Result {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerHolder.class);

    private final String containerId;
    private final int defaultContainerResourceId;

    ContainerHolder(String containerId, int defaultContainerResourceId) {
        this.containerId = containerId;
        this.defaultContainerResourceId = defaultContainerResourceId;
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    /**
     * Unlike Tag Manager, which fetches a newer container from the network, this stub only logs.
     */
    public void refresh() {
        LOGGER.debug("Container {} keeps its default (resource {}): no tag server", containerId,
                defaultContainerResourceId);
    }
}
