/*
 * Base of the background work of the loggers; a subclass supplies execute.
 */
package com.amazon.mls.core.processing;

/**
 * A unit of work run by a {@link TaskExecutor} or periodically by a {@link TaskScheduler}.
 */
public abstract class Task {

    /**
     * Does the work of the task.
     */
    public abstract void execute();

    /**
     * The id of the task's class; a scheduler schedules one task per id and priority.
     *
     * @return the name of the task's class
     */
    public String getTaskClassId() {
        // For example, two instances of one subclass share this id, while an anonymous subclass
        // gets its own name such as Outer$1.
        return getClass().getName();
    }
}
