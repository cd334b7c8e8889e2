package com.amazon.mls.core.processing;

/**
 * Runs tasks once, in the background.
 */
public interface TaskExecutor {

    /**
     * @param task the task to run
     */
    void execute(Task task);
}
