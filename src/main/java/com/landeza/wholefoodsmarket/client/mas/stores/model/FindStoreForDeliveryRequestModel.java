/*
 * Gson request body of the delivery store lookup: a postal code set through a chained setter.
 */
package com.landeza.wholefoodsmarket.client.mas.stores.model;

import com.google.gson.annotations.SerializedName;

/**
 * The address to find the delivering store for.
 */
public class FindStoreForDeliveryRequestModel {
  @SerializedName("postalCode")
  private String postalCode;

  /**
   * Returns this, so the model can be built in one expression and passed to findStoreForDelivery.
   */
  public FindStoreForDeliveryRequestModel postalCode(String postalCode) {
    this.postalCode = postalCode;
    return this;
  }
}
