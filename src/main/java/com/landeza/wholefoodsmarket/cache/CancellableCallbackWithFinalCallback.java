/*
 * Abstract callback that keeps the callback it wraps; the subclasses in CacheProvider forward to
 * their own captured reference to that callback.
 */
package com.landeza.wholefoodsmarket.cache;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;

public abstract class CancellableCallbackWithFinalCallback<V> extends CancellableCallback<V> {
  private CancellableCallback<V> finalCallback;

  public CancellableCallbackWithFinalCallback(CancellableCallback<V> finalCallback) {
    this.finalCallback = finalCallback;
  }
}
