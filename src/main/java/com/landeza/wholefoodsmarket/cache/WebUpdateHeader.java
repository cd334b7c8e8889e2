/*
 * Holds the three timing values of a cached entry, all counted in seconds: expiry and last refresh
 * as epoch seconds, plus the update interval. Instances are made only through the nested Builder,
 * either directly or through fromWithHeaders. They stay mutable through the setters, which
 * WebHeader uses when forwarding its own time setters. equals and hashCode compare just these
 * three numbers.
 */
package com.landeza.wholefoodsmarket.cache;

import com.google.common.base.Joiner;
import com.landeza.wholefoodsmarket.client.HasWebUpdateInfo;

import java.util.Date;

public class WebUpdateHeader implements HasWebUpdateInfo{

    private long expirationTimeEpochSecond;
    private long lastRefreshTimeEpochSecond;
    private long updateFrequencySeconds;


    /**
     * The constructor is private so that instances come from the Builder, where any value not
     * supplied defaults to 0.
     */
    private WebUpdateHeader(long expirationTimeEpochSecond, long lastRefreshTimeEpochSecond, long updateFrequencySeconds) {
        this.expirationTimeEpochSecond = expirationTimeEpochSecond;
        this.lastRefreshTimeEpochSecond = lastRefreshTimeEpochSecond;
        this.updateFrequencySeconds = updateFrequencySeconds;
    }

    @Override
    public long getExpirationTimeEpochSecond() {
        return expirationTimeEpochSecond;
    }

    @Override
    public long getLastRefreshTimeEpochSecond() {
        return lastRefreshTimeEpochSecond;
    }

    @Override
    public long getUpdateFrequencySeconds() {
        return updateFrequencySeconds;
    }

    public void setExpirationTimeEpochSecond(long expirationTimeEpochSecond) {
        this.expirationTimeEpochSecond = expirationTimeEpochSecond;
    }

    public void setLastRefreshTimeEpochSecond(long lastRefreshTimeEpochSecond) {
        this.lastRefreshTimeEpochSecond = lastRefreshTimeEpochSecond;
    }

    public void setUpdateFrequencySeconds(long updateFrequencySeconds) {
        this.updateFrequencySeconds = updateFrequencySeconds;
    }

    @Override
    public String toString() {

        String nullString = "null";

        // Joiner puts one space between the pieces. With values 100, 0 and 60 the text reads
        // "expirationTimeEpochSecond= 100 lastRefreshTimeEpochSecond= ", then the Date for epoch
        // 0, then " updateFrequencySeconds= 60". The refresh time is multiplied by 1000 because
        // Date takes milliseconds.
        return Joiner.on(" ").useForNull(nullString).join("expirationTimeEpochSecond=", this.expirationTimeEpochSecond,
                "lastRefreshTimeEpochSecond=", new Date(this.lastRefreshTimeEpochSecond*1000),
                "updateFrequencySeconds=", this.updateFrequencySeconds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebUpdateHeader)) return false;

        WebUpdateHeader that = (WebUpdateHeader) o;

        if (this.expirationTimeEpochSecond != that.expirationTimeEpochSecond) return false;
        if (this.lastRefreshTimeEpochSecond != that.lastRefreshTimeEpochSecond) return false;
        if (this.updateFrequencySeconds != that.updateFrequencySeconds) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int with v ^ (v >>> 32) and combines the results with a factor
        // of 31, using the same three fields that equals compares.
        int result = (int) (this.expirationTimeEpochSecond ^ (this.expirationTimeEpochSecond >>> 32));
        result = 31 * result + (int) (this.lastRefreshTimeEpochSecond ^ (this.lastRefreshTimeEpochSecond >>> 32));
        result = 31 * result + (int) (this.updateFrequencySeconds ^ (this.updateFrequencySeconds >>> 32));
        return result;
    }

    public static class Builder{

        private long expirationTimeEpochSecond;
        private long lastRefreshTimeEpochSecond;
        private long updateFrequencySeconds;

        public WebUpdateHeader.Builder withExpirationEpochSecond(long expirationTimeEpochSecond){
            this.expirationTimeEpochSecond = expirationTimeEpochSecond;

            return this;
        }

        public WebUpdateHeader.Builder withLastRefreshEpochSecond(long lastRefreshTimeEpochSecond){
            this.lastRefreshTimeEpochSecond = lastRefreshTimeEpochSecond;

            return this;
        }

        public WebUpdateHeader.Builder withUpdateFrequencySeconds(long updateFrequencySeconds){
            this.updateFrequencySeconds = updateFrequencySeconds;

            return this;
        }

        /**
         * Any with-method that was not called leaves its value at 0.
         */
        public WebUpdateHeader build(){
            return new WebUpdateHeader(this.expirationTimeEpochSecond, this.lastRefreshTimeEpochSecond, this.updateFrequencySeconds);
        }
    }

    /**
     * Copies the three values from any HasWebUpdateInfo into a new instance, so later setter calls
     * on the result leave the source unchanged.
     */
    public static WebUpdateHeader fromWithHeaders(HasWebUpdateInfo hasWebUpdateHeaders){

        return new WebUpdateHeader.Builder()
                .withUpdateFrequencySeconds(hasWebUpdateHeaders.getUpdateFrequencySeconds())
                .withExpirationEpochSecond(hasWebUpdateHeaders.getExpirationTimeEpochSecond())
                .withLastRefreshEpochSecond(hasWebUpdateHeaders.getLastRefreshTimeEpochSecond())
                .build();

    }
}
