/*
 * Gives back a future that has already finished with a failure, so the stored exception reaches
 * the caller through the usual Future calls.
 */
package com.amazon.weblab.mobile;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future that has already failed with the given exception.
 */
class MobileWeblabFailedImmediateFuture<T> implements Future<T> {
    private final Exception mException;

    MobileWeblabFailedImmediateFuture(final Exception exception) {
        mException = exception;
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // Cancelling never succeeds, since the future is already done.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() throws ExecutionException {
        // Every call wraps the same stored exception, so repeated calls fail alike and never
        // block.
        throw new ExecutionException(mException);
    }

    @Override
    public T get(final long timeout, final TimeUnit unit) throws ExecutionException {
        // The timeout is ignored because there is nothing to wait for.
        return get();
    }
}
