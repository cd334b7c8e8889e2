package net.jcip.retry;

/**
 * RetryPolicy 
 * <p/>
 * Interface for a retry policy that can be used to wrap a computation,
 * that can potentially act as to signal a recoverable error.
 */
public interface RetryPolicy {
    /**
     * @return Returns true if the error or exception that caused this failure
     *         is of a type that supports a retry attempt.
     */
    boolean isFailureRecoverable(Exception error);

    /**
     * @param initialStartTime indicates the time of the first attempt at the operation
     * @param retryCount the number of times that the operation was attempted earlier.
     *                   This will be presented as 0 on the first call after an initial attempt, 1 for the second, etc.
     * @return a long value containing the number of nanoseconds that should elapse
     *         before the next attempt.  If &lt; 0, retries should be aborted.
     */
    long nextDelay(long initialStartTime, int retryCount);
}
