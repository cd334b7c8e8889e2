/*
 * Both getters return the MlsCore instance, seen once as a TaskExecutor and once as a
 * TaskScheduler, so a logger subclass never holds the core itself.
 */
package com.amazon.mls.core;

import com.amazon.mls.core.processing.TaskExecutor;
import com.amazon.mls.core.processing.TaskScheduler;

/**
 * Base of the MLS loggers: gives them the shared executor for one-off work and the scheduler for
 * periodic work, both backed by {@link MlsCore}.
 */
public abstract class BaseLogger {

    protected BaseLogger() {
    }

    /**
     * @return the executor that runs a task once, in the background
     * @throws com.amazon.mls.core.exceptions.ConfigurationException if the run settings aren't set
     */
    protected TaskExecutor getTaskExecutor() {
        // The instance is looked up on every call rather than at construction, so a logger can be
        // built before the run settings are set.
        return MlsCore.getInstance();
    }

    /**
     * @return the scheduler that runs a task periodically, at the rate of a {@link Priority}
     * @throws com.amazon.mls.core.exceptions.ConfigurationException if the run settings aren't set
     */
    protected TaskScheduler getTaskScheduler() {
        return MlsCore.getInstance();
    }
}
