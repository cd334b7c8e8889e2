/*
 * Gson model of the metadata reply: each field is filled from the JSON key named in its
 * SerializedName, and getters plus a few setters expose the bundle, certificate and update
 * information to callers.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetMetadata;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GetMetadataResponse {
    @SerializedName("bundleVersion")
    private int bundleVersion;
    @SerializedName("isPreviousBundleStable")
    private boolean isPreviousBundleStable;
    @SerializedName("rollback")
    private boolean rollback;

    public int getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(int bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public boolean isRollback() {
        return rollback;
    }

    @SerializedName("signature")
    private String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @SerializedName("bundleId")
    private String bundleId;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    @SerializedName("resolvedToSame")
    private boolean resolvedToSame;

    public boolean isResolvedToSame() {
        return resolvedToSame;
    }

    @SerializedName("certUrl")
    private String cert;

    public String getCert() {
        return cert;
    }

    @SerializedName("bucket")
    private String bucket;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    @SerializedName("update")
    private boolean update = false;

    public boolean isUpdate() {
        return update;
    }

    @SerializedName("bundleDownloadUrl")
    private String bundleDownloadUrl;

    public String getBundleDownloadUrl() {
        return bundleDownloadUrl;
    }

    @SerializedName("saveCert")
    private boolean saveCert;

    public boolean shouldSaveCert() {
        return saveCert;
    }

    public void setSaveCert(boolean saveCert) {
        this.saveCert = saveCert;
    }

    @SerializedName("trackMetrics")
    private boolean trackMetrics = true;

    public boolean getTrackMetrics() {
        return trackMetrics;
    }

    public void setTrackMetrics(boolean trackMetrics) {
        this.trackMetrics = trackMetrics;
    }

    @SerializedName("isMandatory")
    private boolean isMandatory;

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isPreviousBundleStable() {
        return isPreviousBundleStable;
    }

    @SerializedName("buildVersion")
    private String buildVersion;

    public String getBuildVersion() {
        // Null and empty both come back as the empty string, so callers never receive null here.
        return TextUtils.isEmpty(buildVersion) ? "" : buildVersion;
    }
}
