package com.landeza.wholefoodsmarket.concurrency;

/**
 * Callback that provides a callback for cancellations in addition to the base ValueCallback.
 *
 * This callback handler will always receive exactly one of onSuccess, onException, or onCancel
 * invocations when a task runs to occur.
 *
 * @param <V> the return value from a successful application of a task
 */
public abstract class CancellableCallback<V> implements ValueCallback<V> {

  /**
   * Chains another callback onto the end of this one, returning a new callback that will apply both for any
   * terminal occurrence.
   *
   * @param doSecond  The CancellableCallback that is chained after this one.  Note that this callback
   *                  will be called after all callbacks in the chain that it depends upon are completed.
   */
  public CancellableCallback<V> then(final CancellableCallback<V> doSecond) {
    final CancellableCallback<V> doFirst = this;
    // Both callbacks get the same terminal event, this one first; if the first throws, the second
    // is not called.
    return new CancellableCallback<V>() {
      @Override
      public void onCancel() {
        doFirst.onCancel();
        doSecond.onCancel();
      }

      @Override
      public void onSuccess(V value) {
        doFirst.onSuccess(value);
        doSecond.onSuccess(value);
      }

      @Override
      public void onException(Exception ex) {
        doFirst.onException(ex);
        doSecond.onException(ex);
      }
    };
  }

  /**
   * A callback indicating that the provided complete task was cancelled.
   */
  public abstract void onCancel();
}
