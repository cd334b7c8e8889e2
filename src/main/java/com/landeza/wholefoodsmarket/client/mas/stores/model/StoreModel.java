/*
 * Gson model of one store in the store list, filled from JSON and read through getters. Its
 * business unit number is what identifies the store.
 */
package com.landeza.wholefoodsmarket.client.mas.stores.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store: its business unit number (the store id), name, address and special operating hours.
 */
public class StoreModel {
  @SerializedName("bu")
  private Integer bu;

  @SerializedName("name")
  private String name;

  @SerializedName("address")
  private String address;

  /**
   * The service's list of special-hours entries. The getter returns it as deserialised, null when
   * the key is missing.
   */
  @SerializedName("specialHours")
  private List<StoreSpecialHoursModel> specialHours;

  public Integer getBu() {
    return bu;
  }

  public String getName() {
    return name;
  }

  public String getAddress() {
    return address;
  }

  public List<StoreSpecialHoursModel> getSpecialHours() {
    return specialHours;
  }
}
