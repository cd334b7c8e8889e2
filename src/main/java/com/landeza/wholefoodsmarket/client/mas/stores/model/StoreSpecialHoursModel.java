/*
 * Holds one day's alternate store hours as a label, a date and an OperatingHoursModel, which Gson
 * maps to the JSON keys "label", "date" and "hours". Each field can be set by a plain setter or by
 * a fluent method that returns this, so calls chain as new
 * StoreSpecialHoursModel().label(x).date(d).hours(h). Equality, hashing and the text form all use
 * the same three fields.
 */
package com.landeza.wholefoodsmarket.client.mas.stores.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * A store&#39;s special operating hours for one day.
 */
@ApiModel(description = "A store's special operating hours for one day.")
public class StoreSpecialHoursModel {
  public static final String SERIALIZED_NAME_LABEL = "label";
  @SerializedName(SERIALIZED_NAME_LABEL)
  private String label;

  public static final String SERIALIZED_NAME_DATE = "date";
  @SerializedName(SERIALIZED_NAME_DATE)
  private OffsetDateTime date;

  public static final String SERIALIZED_NAME_HOURS = "hours";
  @SerializedName(SERIALIZED_NAME_HOURS)
  private OperatingHoursModel hours;

  public StoreSpecialHoursModel label(String label) {
    this.label = label;
    return this;
  }

   /**
   * Reason for alternate store hours.
   * @return label
  **/
  @Nullable
  @ApiModelProperty(example = "Thanksgiving", value = "Reason for alternate store hours.")
  public String getLabel() {
    // Only label is marked Nullable; date and hours are marked required in the Swagger
    // annotations, but no method here enforces that.
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public StoreSpecialHoursModel date(OffsetDateTime date) {
    this.date = date;
    return this;
  }

   /**
   * Date these hours apply to in ISO-8601 format.
   * @return date
  **/
  @ApiModelProperty(example = "2020-11-26T00:00Z", required = true, value = "Date these hours apply to in ISO-8601 format.")
  public OffsetDateTime getDate() {
    return date;
  }

  public void setDate(OffsetDateTime date) {
    this.date = date;
  }

  public StoreSpecialHoursModel hours(OperatingHoursModel hours) {
    this.hours = hours;
    return this;
  }

   /**
   * Get hours
   * @return hours
  **/
  @ApiModelProperty(required = true, value = "")
  public OperatingHoursModel getHours() {
    return hours;
  }

  public void setHours(OperatingHoursModel hours) {
    this.hours = hours;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain StoreSpecialHoursModel, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StoreSpecialHoursModel storeSpecialHoursModel = (StoreSpecialHoursModel) o;
    // Objects.equals treats two null fields as equal, so two empty models compare equal.
    return Objects.equals(this.label, storeSpecialHoursModel.label) &&
        Objects.equals(this.date, storeSpecialHoursModel.date) &&
        Objects.equals(this.hours, storeSpecialHoursModel.hours);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal models give equal hash codes.
    return Objects.hash(label, date, hours);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StoreSpecialHoursModel {\n");
    
    // Each value goes through toIndentedString, so a nested model's multi-line text stays indented
    // under its key.
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    hours: ").append(toIndentedString(hours)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Example: the nested text "class X {\n  a\n}" becomes "class X {\n      a\n    }", which
    // moves every line after the first four spaces further in.
    return o.toString().replace("\n", "\n    ");
  }

}
