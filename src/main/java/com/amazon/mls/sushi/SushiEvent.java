/*
 * Subclasses supply only serialize. The context is read from the configuration on every call, so
 * an event reports the context current when it is asked, not the one from when it was created.
 */
package com.amazon.mls.sushi;

import com.amazon.mls.core.Event;
import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.configuration.AppContext;

/**
 * An event that {@link SushiLogger} writes to disk and uploads to Sushi. It belongs to the current
 * application context of MLS, whose marketplace decides the region it is uploaded to.
 */
public abstract class SushiEvent extends Event {

    /**
     * @return the current application context of MLS
     */
    @Override
    public AppContext getContext() {
        return MlsLogger.getMlsConfig().getAppContext();
    }
}
