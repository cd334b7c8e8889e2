/*
 * Gson-mapped model for the app update manifest: two AppVersion thresholds under min_version and
 * nag_version, plus optional texts and a Boolean flag that the annotation texts describe as
 * overrides for the FAU and Nag screens. Every field has a chaining setter that returns this, a
 * plain setter and a getter; equals, hashCode and toString each walk all eleven fields in the same
 * order. No code here checks values, so any key missing from the JSON leaves its field null.
 */
package com.landeza.wholefoodsmarket.client.mas.s3.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

@ApiModel(description = "App Update Manifest")
public class AppUpdateManifest {
    /**
     * Key constants keep the JSON names apart from the Java field names; changing a string here
     * changes what Gson reads and writes.
     */
    public static final String SERIALIZED_NAME_MIN_VERSION = "min_version";
    @SerializedName(SERIALIZED_NAME_MIN_VERSION)
    private AppVersion minVersion;

    /**
     * Second version threshold, kept separate from minVersion with its own texts below; nothing in
     * this class compares the two.
     */
    public static final String SERIALIZED_NAME_NAG_VERSION = "nag_version";
    @SerializedName(SERIALIZED_NAME_NAG_VERSION)
    private AppVersion nagVersion;

    /**
     * The min_ prefixed strings go with minVersion and the nag_ ones with nagVersion, per the
     * annotation texts.
     */
    public static final String SERIALIZED_NAME_MIN_TITLE = "min_title";
    @SerializedName(SERIALIZED_NAME_MIN_TITLE)
    private String minTitle;

    public static final String SERIALIZED_NAME_MIN_MESSAGE = "min_message";
    @SerializedName(SERIALIZED_NAME_MIN_MESSAGE)
    private String minMessage;

    public static final String SERIALIZED_NAME_MIN_ACCEPT = "min_accept";
    @SerializedName(SERIALIZED_NAME_MIN_ACCEPT)
    private String minAccept;

    public static final String SERIALIZED_NAME_MIN_PRIME_CODE = "min_prime_code";
    @SerializedName(SERIALIZED_NAME_MIN_PRIME_CODE)
    private String minPrimeCode;

    /**
     * A Boolean object rather than boolean, so an absent key yields null instead of false; the
     * default the annotation mentions is not applied here and is left to whoever reads the value.
     */
    public static final String SERIALIZED_NAME_SHOW_PRIME_CODE = "show_prime_code";
    @SerializedName(SERIALIZED_NAME_SHOW_PRIME_CODE)
    private Boolean showPrimeCode;

    public static final String SERIALIZED_NAME_NAG_TITLE = "nag_title";
    @SerializedName(SERIALIZED_NAME_NAG_TITLE)
    private String nagTitle;

    public static final String SERIALIZED_NAME_NAG_MESSAGE = "nag_message";
    @SerializedName(SERIALIZED_NAME_NAG_MESSAGE)
    private String nagMessage;

    public static final String SERIALIZED_NAME_NAG_ACCEPT = "nag_accept";
    @SerializedName(SERIALIZED_NAME_NAG_ACCEPT)
    private String nagAccept;

    public static final String SERIALIZED_NAME_NAG_CANCEL = "nag_cancel";
    @SerializedName(SERIALIZED_NAME_NAG_CANCEL)
    private String nagCancel;

    /**
     * Gson can fill a new instance through this no-argument constructor; built by hand, every
     * field starts null.
     */
    public AppUpdateManifest() {
    }

    /**
     * Stores the value and returns this so calls chain, e.g. new
     * AppUpdateManifest().minVersion(v1).nagVersion(v2).nagTitle("t") sets three fields in one
     * expression.
     */
    public AppUpdateManifest minVersion(AppVersion minVersion) {

        this.minVersion = minVersion;
        return this;
    }

    /**
     * required = true is documentation metadata only: nothing here rejects a null minVersion, so
     * readers should expect null when the JSON omitted the key.
     */
    @ApiModelProperty(required = true, value = "")
    public AppVersion getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(AppVersion minVersion) {
        this.minVersion = minVersion;
    }


    public AppUpdateManifest nagVersion(AppVersion nagVersion) {

        this.nagVersion = nagVersion;
        return this;
    }

    /**
     * As with minVersion, marked required for docs but may still be null after parsing.
     */
    @ApiModelProperty(required = true, value = "")
    public AppVersion getNagVersion() {
        return nagVersion;
    }

    public void setNagVersion(AppVersion nagVersion) {
        this.nagVersion = nagVersion;
    }


    public AppUpdateManifest minTitle(String minTitle) {

        this.minTitle = minTitle;
        return this;
    }

    /**
     * Returns null when the override text was not sent; the annotation marks it optional.
     */
    @ApiModelProperty(value = "Optional, change the FAU title text.")
    @Nullable
    public String getMinTitle() {
        return minTitle;
    }

    public void setMinTitle(String minTitle) {
        this.minTitle = minTitle;
    }


    public AppUpdateManifest minMessage(String minMessage) {

        this.minMessage = minMessage;
        return this;
    }

    @ApiModelProperty(value = "Optional, change the FAU message text.")
    @Nullable
    public String getMinMessage() {
        return minMessage;
    }

    public void setMinMessage(String minMessage) {
        this.minMessage = minMessage;
    }


    public AppUpdateManifest minAccept(String minAccept) {

        this.minAccept = minAccept;
        return this;
    }

    @ApiModelProperty(value = "Optional, change the FAU 'Update' button text.")
    @Nullable
    public String getMinAccept() {
        return minAccept;
    }

    public void setMinAccept(String minAccept) {
        this.minAccept = minAccept;
    }


    public AppUpdateManifest minPrimeCode(String minPrimeCode) {

        this.minPrimeCode = minPrimeCode;
        return this;
    }

    @ApiModelProperty(value = "Optional, change the FAU 'Show Prime Code' button text.")
    @Nullable
    public String getMinPrimeCode() {
        return minPrimeCode;
    }

    public void setMinPrimeCode(String minPrimeCode) {
        this.minPrimeCode = minPrimeCode;
    }


    public AppUpdateManifest showPrimeCode(Boolean showPrimeCode) {

        this.showPrimeCode = showPrimeCode;
        return this;
    }

    /**
     * null when show_prime_code is absent, true or false otherwise.
     */
    @ApiModelProperty(value = "Optional, set to true(default) to show a 'Show Prime Code' button on the FAU screen for logged in prime customers that presents the Prime Code as a fullscreen modal when tapped")
    @Nullable
    public Boolean getShowPrimeCode() {
        return showPrimeCode;
    }

    public void setShowPrimeCode(Boolean showPrimeCode) {
        this.showPrimeCode = showPrimeCode;
    }


    public AppUpdateManifest nagTitle(String nagTitle) {

        this.nagTitle = nagTitle;
        return this;
    }

    @ApiModelProperty(value = "Optional, change the Nag title text.")
    @Nullable
    public String getNagTitle() {
        return nagTitle;
    }

    public void setNagTitle(String nagTitle) {
        this.nagTitle = nagTitle;
    }


    public AppUpdateManifest nagMessage(String nagMessage) {

        this.nagMessage = nagMessage;
        return this;
    }

    @ApiModelProperty(value = "Optional, change the Nag message text.")
    @Nullable
    public String getNagMessage() {
        return nagMessage;
    }

    public void setNagMessage(String nagMessage) {
        this.nagMessage = nagMessage;
    }


    public AppUpdateManifest nagAccept(String nagAccept) {

        this.nagAccept = nagAccept;
        return this;
    }

    @ApiModelProperty(value = "Optional, change the Nag 'Update' button text.")
    @Nullable
    public String getNagAccept() {
        return nagAccept;
    }

    public void setNagAccept(String nagAccept) {
        this.nagAccept = nagAccept;
    }


    public AppUpdateManifest nagCancel(String nagCancel) {

        this.nagCancel = nagCancel;
        return this;
    }

    @ApiModelProperty(value = "Optional, change the Nag 'Update' button text.")
    @Nullable
    public String getNagCancel() {
        return nagCancel;
    }

    public void setNagCancel(String nagCancel) {
        this.nagCancel = nagCancel;
    }


    /**
     * Fields are compared with Objects.equals, so null matches only null; the two AppVersion
     * fields delegate to AppVersion.equals, which compares its BigDecimal parts including scale.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof keeps equals symmetric: a subclass instance is never
        // equal to a plain manifest.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppUpdateManifest appUpdateManifest = (AppUpdateManifest) o;
        return  Objects.equals(this.minVersion, appUpdateManifest.minVersion) &&
                Objects.equals(this.nagVersion, appUpdateManifest.nagVersion) &&
                Objects.equals(this.minTitle, appUpdateManifest.minTitle) &&
                Objects.equals(this.minMessage, appUpdateManifest.minMessage) &&
                Objects.equals(this.minAccept, appUpdateManifest.minAccept) &&
                Objects.equals(this.minPrimeCode, appUpdateManifest.minPrimeCode) &&
                Objects.equals(this.showPrimeCode, appUpdateManifest.showPrimeCode) &&
                Objects.equals(this.nagTitle, appUpdateManifest.nagTitle) &&
                Objects.equals(this.nagMessage, appUpdateManifest.nagMessage) &&
                Objects.equals(this.nagAccept, appUpdateManifest.nagAccept) &&
                Objects.equals(this.nagCancel, appUpdateManifest.nagCancel);
    }

    /**
     * Hashes the same eleven fields equals compares, so equal manifests produce equal hash codes;
     * adding a field means updating both methods.
     */
    @Override
    public int hashCode() {
        return Objects.hash(minVersion, nagVersion, minTitle, minMessage, minAccept, minPrimeCode, showPrimeCode, nagTitle, nagMessage, nagAccept, nagCancel);
    }

    /**
     * Lists each field on its own line in declaration order; nested AppVersion blocks get extra
     * indentation through toIndentedString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AppUpdateManifest {\n");
        sb.append("    minVersion: ").append(toIndentedString(minVersion)).append("\n");
        sb.append("    nagVersion: ").append(toIndentedString(nagVersion)).append("\n");
        sb.append("    minTitle: ").append(toIndentedString(minTitle)).append("\n");
        sb.append("    minMessage: ").append(toIndentedString(minMessage)).append("\n");
        sb.append("    minAccept: ").append(toIndentedString(minAccept)).append("\n");
        sb.append("    minPrimeCode: ").append(toIndentedString(minPrimeCode)).append("\n");
        sb.append("    showPrimeCode: ").append(toIndentedString(showPrimeCode)).append("\n");
        sb.append("    nagTitle: ").append(toIndentedString(nagTitle)).append("\n");
        sb.append("    nagMessage: ").append(toIndentedString(nagMessage)).append("\n");
        sb.append("    nagAccept: ").append(toIndentedString(nagAccept)).append("\n");
        sb.append("    nagCancel: ").append(toIndentedString(nagCancel)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // A missing value prints as the word null rather than throwing.
        if (o == null) {
            return "null";
        }
        // Example: a minVersion whose text is "class AppVersion {\n    major: 1\n...}" appears as
        // "    minVersion: class AppVersion {\n        major: 1", its inner lines indented eight
        // spaces inside this block.
        return o.toString().replace("\n", "\n    ");
    }

}
