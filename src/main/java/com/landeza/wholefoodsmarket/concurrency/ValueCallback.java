/*
 * Receives either a computed value or the exception that stopped the work.
 */
package com.landeza.wholefoodsmarket.concurrency;

public interface ValueCallback<V> {

  void onSuccess(V value);

  void onException(Exception exception);
}
