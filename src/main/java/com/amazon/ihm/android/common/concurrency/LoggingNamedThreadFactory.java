package com.amazon.ihm.android.common.concurrency;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * Thread factory that names its threads and logs errors using an injected Logger.
 */
public class LoggingNamedThreadFactory implements ThreadFactory {

    private final String prefix;
    /**
     * Starts at 1, so threads are named prefix1, prefix2, and so on; the atomic counter keeps
     * names unique when threads are created concurrently.
     */
    private final AtomicInteger threadId = new AtomicInteger(1);
    private final Logger log;
    private final ThreadGroup group;
    private final int priority;
    private final boolean daemon;
    /**
     * Created once and shared by every thread this factory makes; failures are logged rather than
     * rethrown.
     */
    private final Thread.UncaughtExceptionHandler loggingExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(final Thread t, final Throwable e) {
            log.error("Uncaught exception in " + t.getName(), e);
        }
    };

    /**
     * Creates a new {@code ThreadFactory} with non-daemon threads and priority 5.
     * 
     * @param prefix the prefix for every created {@code Thread}'s name.
     * @param log the {@code Logger} in which this thread factory uses to log errors.
     * @see #LoggingNamedThreadFactory(String, Logger, boolean, int)
     */
    public LoggingNamedThreadFactory(final String prefix, Logger log) {
        this(prefix, log, false, Thread.NORM_PRIORITY);
    }

    /**
     * Creates a new {@code ThreadFactory} with priority 5.
     * 
     * @param prefix the prefix for every created {@code Thread}'s name.
     * @param log the {@code Logger} in which this thread factory uses to log errors.
     * @param daemon {@code true} if all created threads should be daemon threads, {@code false} otherwise.
     * @see #LoggingNamedThreadFactory(String, Logger, boolean, int)
     */
    public LoggingNamedThreadFactory(final String prefix, Logger log, boolean daemon) {
        this(prefix, log, daemon, Thread.NORM_PRIORITY);
    }

    /**
     * Created a new {@code ThreadFactory}.
     * 
     * @param prefix the prefix for every created {@code Thread}'s name.
     * @param log the {@code Logger} in which this thread factory uses to log errors.
     * @param daemon {@code true} if all created threads should be daemon threads, {@code false} otherwise.
     * @param priority the priority of every created thread in the range
     *            [{@link Thread#MIN_PRIORITY MIN_PRIORITY}, {@link Thread#MAX_PRIORITY MAX_PRIORITY}].
     * @throws IllegalArgumentException if {@code priority} is out of bounds.
     * @see Thread#setPriority(int)
     */

    public LoggingNamedThreadFactory(final String prefix, Logger log, boolean daemon, int priority) {
        if (log == null) {
            throw new IllegalArgumentException("log cannot be null");
        }
        if (prefix == null) {
            throw new IllegalArgumentException("prefix cannot be null");
        }
        // Checked up front so a bad priority fails at construction instead of on the first
        // newThread call.
        if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
            throw new IllegalArgumentException("priority: " + priority + " (expected: >= " + Thread.MIN_PRIORITY
                    + " && <= " + Thread.MAX_PRIORITY + ')');
        }
        this.log = log;
        this.prefix = prefix;
        this.daemon = daemon;
        this.priority = priority;
        // The thread group is captured once, from the constructing thread or the security manager,
        // and is not taken from whichever thread later calls newThread.
        final SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null) {
            group = securityManager.getThreadGroup();
        } else {
            group = Thread.currentThread().getThreadGroup();
        }
    }

    @Override
    public Thread newThread(Runnable runnable) {
        final Thread thread = new Thread(group, runnable, prefix + threadId.getAndIncrement());
        // Daemon status and priority are set explicitly because a new thread otherwise inherits
        // them from the thread that creates it.
        thread.setDaemon(daemon);
        thread.setPriority(priority);
        thread.setUncaughtExceptionHandler(loggingExceptionHandler);
        return thread;
    }

}
