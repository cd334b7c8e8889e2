package com.amazon.mls.sushi.tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This is a simple implementation of {@link Future} which can complete the {@link Future#get} operation according to
 * the implementation of the {@link CountDownLatch}, thus meaning that the supported operations are:
 * <ul>
 *     <li>get()</li>
 *     <li>get(long timeout, TimeUnit timeUnit)</li>
 *     <li>isDone()</li>
 * </ul>
 * Note that both get methods will block the calling thread until the complete operation is called, unless
 * the value has already been completed.
 *
 * Usage of the {@link CompletableFuture} is pretty simple:
 * <pre>
 *     CompletableFuture&lt;String&gt; future = new CompletableFuture&lt;&gt;();
 *     future.get(); // block the calling thread
 *     future.complete("someString"); // this will release the waiting threads
 *
 *     CompletableFuture&lt;String&gt; future = new CompletableFuture&lt;&gt;();
 *     future.complete("someString"); // no effect if the future is already marked as complete
 *
 *     future.isCancelled(); // will always return false
 *     future.isDone(); // true if the value is completed
 *
 *     future.get(); // return immediately the result of the computation
 * </pre>
 * Calling cancel throws an {@link UnsupportedOperationException}.
 *
 * @param <T> the type of the resulted value
 *
 */
public class CompletableFuture<T> implements Future<T> {

    /**
     * Null means "not completed", so completing with null sets nothing and is not remembered; a
     * later complete call can still store a value.
     */
    private volatile T value;
    /**
     * Counted down at most once per stored value, releasing every thread blocked in get.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    public CompletableFuture() {
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        throw new UnsupportedOperationException("The cancel operation is not supported by this future!");
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        // A future completed with null still reports false here, even though waiting threads have
        // been released.
        return value != null;
    }

    @Override
    public T get() throws InterruptedException {
        // Fast path skips the latch once a value is visible through the volatile read.
        return value == null? waitingGet() : value;
    }

    @Override
    public T get(final long timeout, final TimeUnit unit) throws InterruptedException, TimeoutException {
        return value == null? waitingGet(timeout, unit) : value;
    }

    /**
     * Manually marks the future as complete and also sets the value. The outcome of this method are:
     * <ul>
     *     <li>if the future is already completed, the method does nothing</li>
     *     <li>otherwise the result of the computation will be stored and the waiting threads will be released</li>
     * </ul>
     *
     * @param value the result of the computation
     */
    public void complete(final T value) {
        // The check and the assignment are not atomic, so two concurrent complete calls may both
        // store a value; only the first countDown has an effect.
        if (this.value == null) {
            this.value = value;
            countDownLatch.countDown();
        }
    }

    private T waitingGet() throws InterruptedException {
        countDownLatch.await();

        // After the latch opens this may still be null when the future was completed with null.
        return value;
    }

    private T waitingGet(final long timeout, final TimeUnit timeUnit) throws InterruptedException, TimeoutException {
        final boolean beforeTimeout = countDownLatch.await(timeout, timeUnit);
        if (!beforeTimeout) {
            // Thrown only when the latch was not released within the timeout, for example "Timeout
            // elapsed for 10 SECONDS".
            throw new TimeoutException(String.format("Timeout elapsed for %d %s", timeout, timeUnit.toString()));
        }

        return value;
    }
}
