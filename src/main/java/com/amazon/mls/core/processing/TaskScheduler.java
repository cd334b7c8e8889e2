package com.amazon.mls.core.processing;

import com.amazon.mls.core.Priority;

/**
 * Runs tasks periodically.
 */
public interface TaskScheduler {

    /**
     * Schedules the task to run at the rate of the priority. Scheduling a task of the same class
     * with the same priority again has no effect.
     *
     * @param task the task to run
     * @param priority how often it runs
     */
    void schedule(Task task, Priority priority);
}
