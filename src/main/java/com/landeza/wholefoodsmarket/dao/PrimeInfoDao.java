/*
 * Stores a PrimeInfo as four DataStore entries and rebuilds one from them, through a single
 * instance created on the first getInstance call.
 */
package com.landeza.wholefoodsmarket.dao;

import com.google.common.base.Optional;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.client.PrimeInfo;
import com.landeza.wholefoodsmarket.util.DataStore;

public class PrimeInfoDao {
  private static PrimeInfoDao instance;

  public static PrimeInfoDao getInstance() {
    if (instance == null) {
      instance = new PrimeInfoDao();
    }
    return instance;
  }

  private PrimeInfoDao() {
  }

  public void putPrimeInfo(PrimeInfo primeInfo) {
    // These key strings must match the ones getPrimeInfo reads; renaming a key here but not there
    // loses that value on read.
    DataStore.putBoolean("customerHasWfmBenefits", primeInfo.getHasWfmBenefits());
    DataStore.putString("customerPrimeMembershipType", primeInfo.getPrimeMembershipType());
    DataStore.putLong("PrimeInfoLastRefresh", primeInfo.getLastRefreshTimeEpochSecond());
    DataStore.putLong("PrimeInfoUpdateFrequency", primeInfo.getUpdateFrequencySeconds());
  }

  public PrimeInfo getPrimeInfo() {
    return new PrimeInfo(DataStore.getBoolean("customerHasWfmBenefits"),
                         Optional.fromNullable(DataStore.getString("customerPrimeMembershipType")).or("NONE"),
                         new WebUpdateHeader.Builder().withLastRefreshEpochSecond(DataStore.getLong("PrimeInfoLastRefresh"))
                          .withUpdateFrequencySeconds(DataStore.getLong("PrimeInfoUpdateFrequency")).build());
  }
}
