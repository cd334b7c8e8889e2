/*
 * Checked exception that CacheProvider.getContent(String) throws to wrap any error raised by the
 * stored-content lookup.
 */
package com.landeza.wholefoodsmarket.cache;

public class CacheRetrievalException extends Exception {
  public CacheRetrievalException(String detailMessage) {
    super(detailMessage);
  }

  public CacheRetrievalException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
