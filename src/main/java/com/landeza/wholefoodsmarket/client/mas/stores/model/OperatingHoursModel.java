/*
 * Gson model of one day's opening and closing times, kept as the display strings the service
 * sends. Instances compare by both strings.
 */
package com.landeza.wholefoodsmarket.client.mas.stores.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A store's opening and closing time of a day, as shown, e.g. "8:00 AM".
 */
public class OperatingHoursModel {
  @SerializedName("open")
  private String open;

  @SerializedName("close")
  private String close;

  public String getOpen() {
    return open;
  }

  public String getClose() {
    return close;
  }

  /**
   * Value equality over open and close. Null fields compare equal to null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so an instance of a subclass is never equal to a plain one.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    OperatingHoursModel operatingHoursModel = (OperatingHoursModel) o;
    return Objects.equals(this.open, operatingHoursModel.open) &&
        Objects.equals(this.close, operatingHoursModel.close);
  }

  @Override
  public int hashCode() {
    // Built from the same two fields as equals, so equal objects hash alike.
    return Objects.hash(open, close);
  }
}
