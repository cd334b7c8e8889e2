package net.jcip.retry;

/**
 * AbstractRetryPolicy
 *
 * Convenient base class for RetryPolicies that provides the ability to
 * designate which error conditions should be resolved by retrying, and
 * which should propagate to the client.
 */
public abstract class AbstractRetryPolicy implements RetryPolicy {
    private final Class<? extends Exception>[] recoverableExceptions;

    /**
     * With no classes given the array is empty and every failure is treated as unrecoverable.
     */
    public AbstractRetryPolicy(Class<? extends Exception>... recoverableExceptions) {
        this.recoverableExceptions = recoverableExceptions;
    }

    public boolean isFailureRecoverable(Exception failure) {
        // Matches subclasses too, so listing IOException also accepts its subtypes.
        for (Class<? extends Exception> exceptionClass : recoverableExceptions)
            if (exceptionClass.isAssignableFrom(failure.getClass()))
                return true;
        return false;
    }


    public abstract long nextDelay(long initialStartTime, int retryCount);
}
