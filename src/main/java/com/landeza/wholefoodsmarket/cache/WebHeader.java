/*
 * Holds the response metadata stored with each cached entry: content type, ETag and replacement
 * policy. The expiry, last-refresh and update-frequency times live in an embedded WebUpdateHeader.
 * Values come from the Builder, from an open URLConnection's header fields, or from another
 * WebHeader through updateFromResponseHeader. The time getters and setters forward to the embedded
 * object, and equals, hashCode and the JSON form of toString all cover the same six values.
 */
package com.landeza.wholefoodsmarket.cache;

import com.landeza.wholefoodsmarket.client.HasWebUpdateInfo;

import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebHeader implements HasWebUpdateInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebHeader.class);

    public static final String CONTENT_TYPE_KEY = "Content-Type";
    public static final String ETAG_KEY = "ETag";
    /**
     * The expiration and update-frequency headers are read as whole seconds in decimal text and
     * parsed with Long.parseLong.
     */
    public static final String EXPIRATION_DATE_KEY = "AMZ-WFM-Expiration-Epoch-Second";
    public static final String UPDATE_FREQUENCY_KEY = "AMZ-WFM-Update-Frequency-Seconds";
    public static final String REPLACEMENT_POLICY_KEY = "AMZ-WFM-Replacement-Policy";
    public static final String REPLACEMENT_POLICY_IMMEDIATE_REFRESH = "ImmediateRefresh";
    public static final String REPLACEMENT_POLICY_NO_REFRESH = "NoRefresh";

	private String contentType;
	private String eTag;
	/**
	 * Every constructor assigns this field, so the forwarding getters and setters use it without a
	 * null check.
	 */
	private WebUpdateHeader webUpdateHeader;
    private String replacementPolicy;

    /**
     * Any builder value that is not set stays null or 0, so an unset time becomes epoch second 0.
     */
    public static class Builder {
        private String contentType;
        private String eTag;
        private long expirationEpochSecond;
        private long lastRefreshEpochSecond;
        private long updateFrequencySeconds;
        private String replacementPolicy;

        public Builder withContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder withETag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder withReplacementPolicy(String replacementPolicy) {
            this.replacementPolicy = replacementPolicy;
            return this;
        }

        public Builder withExpirationEpochSeconds(long expirationEpochSecond) {
            this.expirationEpochSecond = expirationEpochSecond;
            return this;
        }

        public Builder withLastRefreshEpochSecond(long lastRefreshEpochSecond) {
            this.lastRefreshEpochSecond = lastRefreshEpochSecond;
            return this;
        }

        public Builder withUpdateFrequencySeconds(long updateFrequencySeconds) {
            this.updateFrequencySeconds = updateFrequencySeconds;
            return this;
        }

        public WebHeader build() {
            return new WebHeader(contentType, eTag, expirationEpochSecond, lastRefreshEpochSecond, updateFrequencySeconds, replacementPolicy);
        }
    }

    /**
     * This is the only constructor that sets all six values, and it is the one build calls.
     */
    public WebHeader(String contentType, String eTag, long expirationEpochSecond, long lastRefreshEpochSecond, long updateFrequencySeconds, String replacementPolicy) {
        this.contentType = contentType;
        this.eTag = eTag;
        this.webUpdateHeader = new WebUpdateHeader.Builder().withUpdateFrequencySeconds(updateFrequencySeconds)
                .withExpirationEpochSecond(expirationEpochSecond)
                .withLastRefreshEpochSecond(lastRefreshEpochSecond)
                .build();
        this.replacementPolicy = replacementPolicy;
    }

    /**
     * Only the last-refresh time is set here: content type, ETag and policy stay null, and the
     * other two times stay 0.
     */
    public WebHeader(long lastRefreshEpochSecond){
        this.webUpdateHeader = new WebUpdateHeader.Builder().withLastRefreshEpochSecond(lastRefreshEpochSecond).build();
    }

    public WebHeader(){
        this.webUpdateHeader = new WebUpdateHeader.Builder().build();
    }

    /**
     * It starts from an all-zero WebUpdateHeader, so any timing header missing from the response
     * leaves that time at 0.
     */
    public WebHeader(URLConnection urlConnection, long lastRefreshEpochSecond){
        this.webUpdateHeader = new WebUpdateHeader.Builder().build();
        updateWithConnection(urlConnection, lastRefreshEpochSecond);
    }


    /**
     * Each reader leaves its value untouched when the header is missing, except the replacement
     * policy. The last-refresh time comes from the caller, not from the connection.
     */
    private void updateWithConnection(URLConnection urlConnection, long lastRefreshEpochSecond){
        setContentType(urlConnection);
        setETag(urlConnection);
        setExpirationDate(urlConnection);
        setUpdateFrequencySeconds(urlConnection);
        setReplacementPolicy(urlConnection);
        setLastRefreshTimeEpochSecond(lastRefreshEpochSecond);
    }

    /**
     * All six values are copied unconditionally, so a null ETag or content type in the response
     * replaces the stored value instead of keeping the old one.
     */
    public void updateFromResponseHeader( WebHeader responseHeader){
        setContentType(responseHeader.getContentType());
        setETag(responseHeader.getETag());
        setExpirationTimeEpochSecond(responseHeader.getExpirationTimeEpochSecond());
        setUpdateFrequencySeconds(responseHeader.getUpdateFrequencySeconds());
        setReplacementPolicy(responseHeader.getReplacementPolicy());
        setLastRefreshTimeEpochSecond(responseHeader.getLastRefreshTimeEpochSecond());
    }

    private void setContentType(URLConnection urlConnection) {
        String contentType = urlConnection.getHeaderField(CONTENT_TYPE_KEY);
        if( contentType != null ) {
            this.contentType = contentType;
        }
    }

     private void setETag(URLConnection urlConnection) {
        String eTag = urlConnection.getHeaderField(ETAG_KEY);
        if( eTag != null ) {
            this.eTag = eTag;
        }
    }

     private void setExpirationDate(URLConnection urlConnection) {
        String expirationDate = urlConnection.getHeaderField(EXPIRATION_DATE_KEY);
        if( expirationDate != null ) {
            try {
                // For example, a header value of "86400" is stored as 86400. A value like
                // "tomorrow" throws, is logged, and leaves the expiry as it was.
                long        expirationEpochSecond = Long.parseLong(expirationDate);
                setExpirationTimeEpochSecond(expirationEpochSecond);
            }
            catch( NumberFormatException e ) {
                LOGGER.error("failed to parse expiration date {} from server", expirationDate, e);
            }
        }
    }

    private void setUpdateFrequencySeconds(URLConnection urlConnection) {
        String updateFrequencySeconds = urlConnection.getHeaderField(UPDATE_FREQUENCY_KEY);
        if( updateFrequencySeconds != null ) {
            setUpdateFrequencySeconds(updateFrequencySeconds);
        }
    }

    private void setReplacementPolicy(URLConnection urlConnection) {
        // The value is assigned as read, so a response without this header leaves the policy null
        // and shouldReplace false.
        this.replacementPolicy = urlConnection.getHeaderField(REPLACEMENT_POLICY_KEY);
    }

	public String getContentType() {
		return contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getETag() {
		return eTag;
	}
	
	public void setETag(String eTag) {
		this.eTag = eTag;
	}

    @Override
	public long getExpirationTimeEpochSecond() {

        return this.webUpdateHeader.getExpirationTimeEpochSecond();
    }

	/**
	 * The write goes through to the embedded WebUpdateHeader, which is the only place the time
	 * values are kept.
	 */
	public void setExpirationTimeEpochSecond(long expirationTimeEpochSecond) {

        this.webUpdateHeader.setExpirationTimeEpochSecond(expirationTimeEpochSecond);
    }

    @Override
    public long getLastRefreshTimeEpochSecond() {

        return this.webUpdateHeader.getLastRefreshTimeEpochSecond();
    }

    public void setLastRefreshTimeEpochSecond(long lastRefreshTimeEpochSecond) {
        this.webUpdateHeader.setLastRefreshTimeEpochSecond(lastRefreshTimeEpochSecond);
    }

	@Override
	public long getUpdateFrequencySeconds() {

        return this.webUpdateHeader.getUpdateFrequencySeconds();
	}
	
	public void setUpdateFrequencySeconds(long updateFrequencySeconds) {

        this.webUpdateHeader.setUpdateFrequencySeconds(updateFrequencySeconds);
	}

    /**
     * Null input is ignored. For example, "3600" sets 3600, while unparseable text such as "1h" is
     * logged and leaves the previous frequency unchanged.
     */
    public void setUpdateFrequencySeconds(String updateFrequencySeconds ) {

        if (updateFrequencySeconds != null) {

            try {
                this.webUpdateHeader.setUpdateFrequencySeconds(Long.parseLong(updateFrequencySeconds));
            }
            catch (NumberFormatException e) {
                LOGGER.error("failed to parse updateFrequencySeconds {} from server", updateFrequencySeconds, e);
            }
        }
    }

    public String getReplacementPolicy() {
        return replacementPolicy;
    }

    public void setReplacementPolicy(String replacementPolicy) {
        this.replacementPolicy = replacementPolicy;
    }

    /**
     * Requires an exact, case-sensitive match with REPLACEMENT_POLICY_IMMEDIATE_REFRESH. A null
     * policy, REPLACEMENT_POLICY_NO_REFRESH or any other text gives false.
     */
    public boolean shouldReplace() {
        return (replacementPolicy != null) && replacementPolicy.equals(REPLACEMENT_POLICY_IMMEDIATE_REFRESH);
    }


    @Override
	public String toString() {

        HashMap<String, Object> contentHeaderMap = asMap();

        JSONObject contentHeaderAsJSONObject = new JSONObject(contentHeaderMap);

        String returnValue = contentHeaderAsJSONObject.toString();
        return returnValue;
    }

    /**
     * The keys are the header-name constants plus one extra key for the last-refresh time. That
     * entry is text, while expiry and frequency are stored as longs.
     */
    private HashMap<String, Object> asMap( ) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(CONTENT_TYPE_KEY, this.contentType);
        map.put(ETAG_KEY, this.eTag);
        map.put(EXPIRATION_DATE_KEY, this.webUpdateHeader.getExpirationTimeEpochSecond());
        map.put(UPDATE_FREQUENCY_KEY, this.webUpdateHeader.getUpdateFrequencySeconds());
        map.put(REPLACEMENT_POLICY_KEY, this.replacementPolicy);
        // The epoch-second count is written as text, followed directly by a Date built from it.
        // The count is multiplied by 1000 because Date takes milliseconds, so 5 seconds becomes
        // 5000 ms.
        map.put("LAST-REFRESH-EPOCH-SECONDS", String.valueOf(this.webUpdateHeader.getLastRefreshTimeEpochSecond()) + new Date(this.webUpdateHeader.getLastRefreshTimeEpochSecond()*1000));
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebHeader)) return false;

        WebHeader that = (WebHeader) o;

        // The three times are compared first, then the three nullable strings, where null equals
        // only null.
        if (this.webUpdateHeader.getExpirationTimeEpochSecond() != that.webUpdateHeader.getExpirationTimeEpochSecond()) return false;
        if (this.webUpdateHeader.getLastRefreshTimeEpochSecond() != that.webUpdateHeader.getLastRefreshTimeEpochSecond()) return false;
        if (this.webUpdateHeader.getUpdateFrequencySeconds() != that.webUpdateHeader.getUpdateFrequencySeconds()) return false;
        if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null) return false;
        if (eTag != null ? !eTag.equals(that.eTag) : that.eTag != null) return false;
        if (replacementPolicy != null ? !replacementPolicy.equals(that.replacementPolicy) : that.replacementPolicy != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same six values as equals, folding each long into an int with v ^ (v >>> 32),
        // so headers that are equal always hash the same.
        int result = contentType != null ? contentType.hashCode() : 0;
        result = 31 * result + (eTag != null ? eTag.hashCode() : 0);
        result = 31 * result + (int) (this.webUpdateHeader.getExpirationTimeEpochSecond() ^ (this.webUpdateHeader.getExpirationTimeEpochSecond() >>> 32));
        result = 31 * result + (int) (this.webUpdateHeader.getLastRefreshTimeEpochSecond() ^ (this.webUpdateHeader.getLastRefreshTimeEpochSecond() >>> 32));
        result = 31 * result + (int) (this.webUpdateHeader.getUpdateFrequencySeconds() ^ (this.webUpdateHeader.getUpdateFrequencySeconds() >>> 32));
        result = 31 * result + (replacementPolicy != null ? replacementPolicy.hashCode() : 0);
        return result;
    }

}
