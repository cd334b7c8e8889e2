/*
 * Gson-mapped model for the andon cord manifest with two optional AndonCordItem entries, read from
 * the JSON keys oa_pickup and oa_delivery. Each entry has a chaining setter that returns this and
 * a plain setter; equals, hashCode and toString all cover both entries, so two manifests are equal
 * when each pair of entries is equal or both null.
 */
package com.landeza.wholefoodsmarket.client.mas.s3.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

@ApiModel(description = "Andon Cord Manifest")
public class AndonCordManifest {
    /**
     * The JSON key lives in this constant, so renaming the Java field leaves the wire format
     * unchanged while editing the string changes it.
     */
    public static final String SERIALIZED_NAME_OA_PICKUP = "oa_pickup";
    @SerializedName(SERIALIZED_NAME_OA_PICKUP)
    private AndonCordItem oaPickup;

    public static final String SERIALIZED_NAME_OA_DELIVERY = "oa_delivery";
    @SerializedName(SERIALIZED_NAME_OA_DELIVERY)
    private AndonCordItem oaDelivery;

    public AndonCordManifest() {
    }

    /**
     * Fluent form of setOaPickup: mutates this object and returns it, e.g. new
     * AndonCordManifest().oaPickup(a).oaDelivery(b).
     */
    public AndonCordManifest oaPickup(AndonCordItem oaPickup) {

        this.oaPickup = oaPickup;
        return this;
    }

    @ApiModelProperty(value = "")
    @Nullable
    public AndonCordItem getOaPickup() {
        return oaPickup;
    }

    public void setOaPickup(AndonCordItem oaPickup) {
        this.oaPickup = oaPickup;
    }


    public AndonCordManifest oaDelivery(AndonCordItem oaDelivery) {

        this.oaDelivery = oaDelivery;
        return this;
    }

    @ApiModelProperty(value = "")
    @Nullable
    public AndonCordItem getOaDelivery() {
        return oaDelivery;
    }

    public void setOaDelivery(AndonCordItem oaDelivery) {
        this.oaDelivery = oaDelivery;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class test means an instance of a subclass never equals a plain
        // AndonCordManifest.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AndonCordManifest andonCordManifest = (AndonCordManifest) o;
        return  Objects.equals(this.oaPickup, andonCordManifest.oaPickup) &&
                Objects.equals(this.oaDelivery, andonCordManifest.oaDelivery);
    }

    @Override
    public int hashCode() {
        return Objects.hash(oaPickup, oaDelivery);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AndonCordManifest {\n");
        sb.append("    oaPickup: ").append(toIndentedString(oaPickup)).append("\n");
        sb.append("    oaDelivery: ").append(toIndentedString(oaDelivery)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Each newline in a nested value's text gets four spaces after it, e.g. "class X {\n    y:
        // 1\n}" becomes "class X {\n        y: 1\n    }", so nested blocks sit one level deeper.
        return o.toString().replace("\n", "\n    ");
    }

}
