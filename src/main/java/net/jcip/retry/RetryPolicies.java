package net.jcip.retry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.LockSupport;

/**
 * RetryPolicies
 * <p/>
 * Factory methods for some convenient retry policies.
 */
public class RetryPolicies {
    /**
     * Shared by every backoff policy built here; java.util.Random is thread-safe, though
     * concurrent callers contend on it.
     */
    private static Random rnd = new Random();

    /**
     * Attempt again immediately and as fast as possible
     */
    public static RetryPolicy INCESSANT = new RetryPolicy() {
        public boolean isFailureRecoverable(Exception failure) {
            return true;
        }

        public long nextDelay(long initialStartTime, int retryCount) {
            return 0;
        }
    };

    /**
     * Delay each retry by a random amount up to the initial delay doubled once per earlier retry,
     * until the timeout has passed.
     *
     * @param initialDelay   Initial value for the delay.
     * @param unit           Time unit to use for delay.
     * @param timeout        The greatest time, from the first attempt, allowed for retries
     * @param timeoutUnit    The unit that the timeout value is in.
     * @param retryExpectant A list of exceptions that are associated with failed but recoverable operation.
     *                       If any other type of exception is thrown, indicating non-recoverable fault, it will be
     *                       rethrown on that first occurrence
     * @return A retryPolicy configured with the provided parameters.
     */
    public static RetryPolicy exponentialBackoff(long initialDelay, TimeUnit unit, final long timeout, TimeUnit timeoutUnit, Class<? extends Exception>... retryExpectant) {
        if (initialDelay < 0)
            throw new IllegalArgumentException("InitialDelay: " + initialDelay);
        if (timeout <= 0)
            throw new IllegalArgumentException("Timeout: " + timeout);
        final long initialDelayNanos = unit.toNanos(initialDelay);
        final long timeoutNanos = timeoutUnit.toNanos(timeout);
        return new AbstractRetryPolicy(retryExpectant) {
            public long nextDelay(long initialStartTime, int retryCount) {
                // Elapsed time is measured from the first attempt, so the timeout caps the whole
                // retry span rather than each wait.
                if (System.nanoTime() - initialStartTime > timeoutNanos) {
                    return -1;
                }
                // Full jitter: a uniform value in [0, initialDelay * 2^retryCount). With 100 ms
                // and retryCount 3 the bound is 800 ms. The shift is not capped, so a large
                // retryCount overflows the bound, and shifting by 64 or more wraps back to
                // shifting by retryCount mod 64.
                return (long) (rnd.nextDouble() * (initialDelayNanos << retryCount));
            }
        };
    }

    /**
     * Delay each retry by a random amount up to the initial delay doubled once per earlier retry,
     * with the doubling capped at maxBackoff, until the timeout has passed.
     *
     * @param initialDelay   Initial value for the delay.  The delay for a repeated failure will be
     *                       this value multiplied by 2^failures.
     * @param unit           Time unit to use for delay.
     * @param maxBackoff     The maximum number of times the delay will be doubled. At retry
     *                       number maxBackoff, the maximum delay will be reached, and remain
     *                       at that level for the following retries.
     * @param timeout        The greatest time, from the first attempt, allowed for retries
     * @param timeoutUnit    The unit that the timeout value is in.
     * @param retryExpectant A list of exceptions that are associated with failed but recoverable operation.
     *                       If any other type of exception is thrown, indicating non-recoverable fault, it will be
     *                       rethrown on that first occurrence
     * @return A retryPolicy configured with the provided parameters.
     */
    public static RetryPolicy truncatedExponentialBackoff(long initialDelay, TimeUnit unit, final int maxBackoff, final long timeout, TimeUnit timeoutUnit, Class<? extends Exception>... retryExpectant) {
        if (initialDelay < 0)
            throw new IllegalArgumentException("InitialDelay: " + initialDelay);
        // Zero disables doubling, so every delay stays below initialDelay.
        if (maxBackoff < 0)
            throw new IllegalArgumentException("MaxBackoff: " + maxBackoff);
        if (timeout <= 0)
            throw new IllegalArgumentException("Timeout: " + timeout);
        final long initialDelayNanos = unit.toNanos(initialDelay);
        final long timeoutNanos = timeoutUnit.toNanos(timeout);
        return new AbstractRetryPolicy(retryExpectant) {
            public long nextDelay(long initialStartTime, int retryCount) {
                if (System.nanoTime() - initialStartTime > timeoutNanos) {
                    return -1;
                }
                // With maxBackoff 4 and 100 ms, retries from the fourth onward draw below 1.6 s.
                return (long) (rnd.nextDouble() * (initialDelayNanos << Math.min(retryCount, maxBackoff)));
            }
        };
    }

    /**
     * Creates a wait-event policy that will wait for a determined delay between operations.
     *
     * @param delay          The time to wait between retries.
     * @param unit           The time unit to measure the delay.
     * @param timeout        The greatest time, from the first attempt, allowed for retries
     * @param timeoutUnit    The unit that the timeout value is in.
     * @param retryExpectant A list of which exceptions are to be identified as a recoverable operation fault.
     *                       If an exception not in this list is encountered, indicating a non-recoverable fault,
     *                       the exception will be rethrown on the first occurrence.
     * @return A retryPolicy configured with the provided parameters.
     */
    public static RetryPolicy fixedDelay(long delay, TimeUnit unit, final long timeout, TimeUnit timeoutUnit, Class<? extends Exception>... retryExpectant) {
        if (delay < 0)
            throw new IllegalArgumentException("Delay: " + delay);
        if (timeout <= 0)
            throw new IllegalArgumentException("Timeout: " + timeout);
        final long delayNanos = unit.toNanos(delay);
        final long timeoutNanos = timeoutUnit.toNanos(timeout);
        return new AbstractRetryPolicy(retryExpectant) {
            public long nextDelay(long initialStartTime, int retryCount) {
                if (System.nanoTime() - initialStartTime > timeoutNanos) {
                    return -1;
                }
                // Returns the same delay every time until the timeout, regardless of retryCount.
                return delayNanos;
            }
        };
    }

    /**
     * Decorate a simple ExecutorService with retry functionality. All task submitted to this ExecutorService
     * will be retried according to the configured retryPolicy.
     *
     * @param es          The ExecutorService to act as base for the new decorator.
     * @param retryPolicy The retry policy to employ for all submitted tasks
     * @return a new ExecutorService that has retry behavior provided.
     */
    public static ExecutorService retryingExecutorService(final ExecutorService es, final RetryPolicy retryPolicy) {
        // Only task submission is wrapped; lifecycle calls pass straight to the underlying
        // service, which keeps ownership of the threads.
        return new ExecutorService() {

            public void shutdown() {
                es.shutdown();
            }

            public List<Runnable> shutdownNow() {
                return es.shutdownNow();
            }

            public boolean isShutdown() {
                return es.isShutdown();
            }

            public boolean isTerminated() {
                return es.isTerminated();
            }

            public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
                return es.awaitTermination(timeout, unit);
            }

            public <T> Future<T> submit(Callable<T> task) {
                // The retry loop runs inside the worker, so a returned Future completes only after
                // retries end, and cancelling it interrupts the sleep between attempts.
                return es.submit(retryingCallable(task, retryPolicy));
            }

            public <T> Future<T> submit(Runnable task, T result) {
                return es.submit(retryingRunnable(task, retryPolicy), result);
            }

            public Future<?> submit(Runnable task) {
                return es.submit(retryingRunnable(task, retryPolicy));
            }

            public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
                return es.invokeAll(retryingCallables(tasks));
            }

            public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
                return es.invokeAll(retryingCallables(tasks), timeout, unit);
            }

            public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
                return es.invokeAny(retryingCallables(tasks));
            }

            public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                return es.invokeAny(retryingCallables(tasks), timeout, unit);
            }

            public void execute(Runnable command) {
                es.execute(retryingRunnable(command, retryPolicy));
            }

            private <T> Collection<Callable<T>> retryingCallables(Collection<? extends Callable<T>> tasks) {
                // Wraps each task up front so the delegate sees a collection of already-retrying
                // callables; an empty input yields an empty collection.
                Collection<Callable<T>> retries = new ArrayList<Callable<T>>(tasks.size());
                for (Callable<T> task : tasks)
                    retries.add(retryingCallable(task, retryPolicy));
                return retries;
            }
        };
    }

    /**
     * Decorate a simple Executor with retry functionality. All task submitted to this Executor
     * will be retried according to the configured retryPolicy.
     *
     * @param e           The Executor to act as base for the new decorator
     * @param retryPolicy The retry policy to employ for all submitted tasks
     * @return a new Executor that has retry behavior provided.
     */
    public static Executor retryingExecutor(final Executor e, final RetryPolicy retryPolicy) {
        return new Executor() {
            public void execute(Runnable r) {
                e.execute(retryingRunnable(r, retryPolicy));
            }
        };
    }

    /**
     * returns a Callable object that wraps the computation
     * with retry behavior configured by the passed in policy.
     *
     * @param computation The computation to be wrapped.
     * @param retryPolicy The policy that determines retry behavior for failures.
     * @param <T>         The return type of the callable
     * @return A decorated version of Callable<T> reflecting the computation with retry behavior.
     */
    public static <T> Callable<T> retryingCallable(final Callable<T> computation, final RetryPolicy retryPolicy) {
        return new Callable<T>() {
            public T call() throws Exception {
                // Start time is taken per call, so a re-submitted callable gets a fresh timeout
                // window.
                long startTime = System.nanoTime();
                int retryCount = 0;
                while (true) {
                    try {
                        return computation.call();
                    } catch (Exception e) {
                        if (retryPolicy.isFailureRecoverable(e)) {
                            // The policy receives the count before incrementing, so the first
                            // retry sees 0 as RetryPolicy documents.
                            long retryDelay = retryPolicy.nextDelay(startTime, retryCount++);
                            // A delay of 0 retries immediately. A negative delay means the policy
                            // gave up, and the last failure is rethrown unchanged.
                            if (retryDelay >= 0) {
                                nanoSleep(retryDelay);
                                if (!Thread.currentThread().isInterrupted())
                                    continue;
                            }
                        }
                        throw e;
                    }
                }

            }
        };
    }

    /**
     * returns a Runnable object that wraps the computation
     * with retry behavior configured by the passed in policy.
     *
     * @param computation the computation contributing the side effect to wrap with retry
     * @param retryPolicy the policy to use to decide if retries are allowed or sustained
     *                    failure is ultimately indicated.
     * @return a decorated version of computation implementing the provided retry policy.
     */
    public static Runnable retryingRunnable(final Runnable computation, final RetryPolicy retryPolicy) {
        return new Runnable() {
            public void run() {
                long startTime = System.nanoTime();
                int retryCount = 0;
                while (true) {
                    try {
                        computation.run();
                        return;
                    } catch (RuntimeException e) {
                        if (retryPolicy.isFailureRecoverable(e)) {
                            long retryDelay = retryPolicy.nextDelay(startTime, retryCount++);
                            if (retryDelay >= 0) {
                                nanoSleep(retryDelay);
                                if (!Thread.currentThread().isInterrupted())
                                    continue;
                            }
                        }
                        throw e;
                    }
                }
            }
        };

    }

    /*
     * Sleep for the given number of nanoseconds, or until this thread is interrupted,
     * without regard to the system clock
     */
    private static void nanoSleep(long nanos) {
        Thread self = Thread.currentThread();
        long end = System.nanoTime() + nanos;
        for (; ; ) {
            // A zero or negative wait returns without parking.
            LockSupport.parkNanos(nanos);
            if (self.isInterrupted())
                return;
            nanos = end - System.nanoTime();
            if (nanos <= 0)
                return;
        }
    }

}
