/*
 * Gson-mapped version number with major, minor and patch parts, each a BigDecimal read from the
 * JSON key of the same name. Chaining setters, plain setters and getters give access to each part;
 * equals and hashCode cover all three, and toString prints them one per line. No ordering between
 * versions is defined here.
 */
package com.landeza.wholefoodsmarket.client.mas.s3.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Objects;

@ApiModel(description = "App Version")
public class AppVersion {
    /**
     * BigDecimal keeps the number exactly as written in the JSON, including its scale, so 2 and
     * 2.0 are stored differently.
     */
    public static final String SERIALIZED_NAME_MAJOR = "major";
    @SerializedName(SERIALIZED_NAME_MAJOR)
    private BigDecimal major;

    public static final String SERIALIZED_NAME_MINOR = "minor";
    @SerializedName(SERIALIZED_NAME_MINOR)
    private BigDecimal minor;

    public static final String SERIALIZED_NAME_PATCH = "patch";
    @SerializedName(SERIALIZED_NAME_PATCH)
    private BigDecimal patch;

    public AppVersion() {
    }

    /**
     * Sets major and returns this, e.g. new
     * AppVersion().major(BigDecimal.ONE).minor(BigDecimal.ZERO).patch(BigDecimal.TEN) builds
     * 1.0.10 in one expression.
     */
    public AppVersion major(BigDecimal major) {

        this.major = major;
        return this;
    }

    /**
     * Get major
     *
     * @return major
     */
    @ApiModelProperty(required = true, value = "")

    public BigDecimal getMajor() {
        // May be null despite required = true on the annotation: nothing here enforces it.
        return major;
    }

    public void setMajor(BigDecimal major) {
        this.major = major;
    }

    public AppVersion minor(BigDecimal minor) {

        this.minor = minor;
        return this;
    }

    /**
     * Get minor
     *
     * @return minor
     */
    @ApiModelProperty(required = true, value = "")

    public BigDecimal getMinor() {
        return minor;
    }

    public void setMinor(BigDecimal minor) {
        this.minor = minor;
    }

    public AppVersion patch(BigDecimal patch) {

        this.patch = patch;
        return this;
    }

    /**
     * Get patch
     *
     * @return patch
     */
    @ApiModelProperty(required = true, value = "")

    public BigDecimal getPatch() {
        return patch;
    }

    public void setPatch(BigDecimal patch) {
        this.patch = patch;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppVersion appVersion = (AppVersion) o;
        // BigDecimal.equals checks scale too, so a version with major 1 and one with major 1.0 are
        // unequal even though the numbers match.
        return  Objects.equals(this.major, appVersion.major) &&
                Objects.equals(this.minor, appVersion.minor) &&
                Objects.equals(this.patch, appVersion.patch);
    }

    @Override
    public int hashCode() {
        // Hashes the same scale-sensitive values equals compares, so equal versions always share a
        // hash code.
        return Objects.hash(major, minor, patch);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AppVersion {\n");
        sb.append("    major: ").append(toIndentedString(major)).append("\n");
        sb.append("    minor: ").append(toIndentedString(minor)).append("\n");
        sb.append("    patch: ").append(toIndentedString(patch)).append("\n");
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
        // A BigDecimal's text holds no newline, so for the parts of this class the replace leaves
        // the string unchanged.
        return o.toString().replace("\n", "\n    ");
    }

}
