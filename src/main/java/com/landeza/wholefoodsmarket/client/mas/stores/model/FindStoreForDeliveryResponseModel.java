/*
 * Gson model of the delivery store lookup reply: the business unit number of the store that
 * delivers.
 */
package com.landeza.wholefoodsmarket.client.mas.stores.model;

import com.google.gson.annotations.SerializedName;

/**
 * The store that delivers to the address asked for.
 */
public class FindStoreForDeliveryResponseModel {
  @SerializedName("bu")
  private Integer bu;

  /**
   * Null when the reply carries no "bu" value.
   */
  public Integer getBu() {
    return bu;
  }
}
