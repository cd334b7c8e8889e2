/*
 * Checked exception the DAO throws when it cannot save a content row.
 */
package com.landeza.wholefoodsmarket.cache;

class CacheableContentDaoException extends Exception {
  public CacheableContentDaoException(String msg) {
    super(msg);
  }
}
