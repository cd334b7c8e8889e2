package com.landeza.wholefoodsmarket.concurrency;

/**
 * A no-op callback class useful when no callback is required.
 * @param <V>
 *     The type of value being supplied to the callback.
 */
public class NoOpCallback<V> extends CancellableCallback<V> {
  /**
   * Ignores every terminal event; useful as the start of a then() chain.
   */
  @Override public void onCancel() {
  }

  @Override public void onException(Exception exception) {
  }

  @Override public void onSuccess(V value) {
  }

}
