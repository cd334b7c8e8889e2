/*
 * Immutable record of the application's run-time context: operating system name and version,
 * application name, version and flavour, marketplace id, customer id and session id. Values are
 * set through the nested Builder, which can start empty or from an existing instance, so a caller
 * can copy a context and replace selected values before building a new one. No value is checked,
 * so any of them may be null, and an empty Builder yields an instance whose eight values are all
 * null. The marketplace id also drives getRegionForMarketplaceId through Region.
 */
package com.amazon.mls.core.configuration;

/**
 * Runtime information about the current application.
 * Loggers may use selectively this information to provide context when processing the logged
 * data or when uploading the results.
 */
public final class AppContext
{
    /**
     * All fields are final and set once by the private constructor, so an instance never changes
     * after build().
     */
    private final String operatingSystemName;
    private final String operatingSystemVersion;

    private final String applicationName;
    private final String applicationVersion;
    private final String applicationFlavour;

    private final String marketplaceId;

    private final String directedCustomerId;
    private final String sessionId;

    /**
     * Private so that instances are created only through Builder.build().
     */
    private AppContext(final String operatingSystemName,
                       final String operatingSystemVersion,
                       final String applicationName,
                       final String applicationVersion,
                       final String applicationFlavour,
                       final String marketplaceId,
                       final String directedCustomerId,
                       final String sessionId) {
        this.operatingSystemName = operatingSystemName;
        this.operatingSystemVersion = operatingSystemVersion;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.applicationFlavour = applicationFlavour;
        this.marketplaceId = marketplaceId;
        this.directedCustomerId = directedCustomerId;
        this.sessionId = sessionId;
    }

    public String getOperatingSystemName() {
        return operatingSystemName;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getApplicationFlavour() {
        return applicationFlavour;
    }

    public String getMarketplaceId() {
        return marketplaceId;
    }

    public String getDirectedCustomerId() {
        return directedCustomerId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Derived on each call rather than stored. An unmatched or null marketplace id makes Region
     * throw ConfigurationException when the run settings report a debug build, and fall back to NA
     * otherwise.
     */
    public Region getRegionForMarketplaceId() {
        return Region.getRegionFromMarketplace(marketplaceId);
    }

    public static class Builder {
        private String operatingSystemName;
        private String operatingSystemVersion;

        private String applicationName;
        private String applicationVersion;
        private String applicationFlavour;

        private String marketplaceId;

        private String directedCustomerId;
        private String sessionId;

        /**
         * Leaves every value null until a with* method sets it.
         */
        public Builder() {
        }

        /**
         * Copies all eight values from other by reading its private fields directly; a null other
         * throws NullPointerException. Later with* calls change only this builder, not other.
         */
        public Builder(AppContext other) {
            this.operatingSystemName = other.operatingSystemName;
            this.operatingSystemVersion = other.operatingSystemVersion;
            this.applicationName = other.applicationName;
            this.applicationVersion = other.applicationVersion;
            this.applicationFlavour = other.applicationFlavour;
            this.marketplaceId = other.marketplaceId;
            this.directedCustomerId = other.directedCustomerId;
            this.sessionId = other.sessionId;
        }

        /**
         * Each call creates a new AppContext from the current values, so one builder can produce
         * several instances.
         */
        public AppContext build() {
            return new AppContext(operatingSystemName,
                    operatingSystemVersion,
                    applicationName,
                    applicationVersion,
                    applicationFlavour,
                    marketplaceId,
                    directedCustomerId,
                    sessionId);
        }

        /**
         * Each with* method replaces one value, accepts null, and returns this builder for
         * chaining.
         */
        public Builder withOperatingSystemName(final String operatingSystemName) {
            this.operatingSystemName = operatingSystemName;
            return this;
        }

        public Builder withOperatingSystemVersion(final String operatingSystemVersion) {
            this.operatingSystemVersion = operatingSystemVersion;
            return this;
        }

        public Builder withApplicationName(final String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public Builder withApplicationVersion(final String applicationVersion) {
            this.applicationVersion = applicationVersion;
            return this;
        }

        public Builder withApplicationFlavour(final String applicationFlavour) {
            this.applicationFlavour = applicationFlavour;
            return this;
        }

        public Builder withMarketplaceId(final String marketplaceId) {
            this.marketplaceId = marketplaceId;
            return this;
        }

        public Builder withDirectedCustomerId(final String directedCustomerId) {
            this.directedCustomerId = directedCustomerId;
            return this;
        }

        public Builder withSessionId(final String sessionId) {
            this.sessionId = sessionId;
            return this;
        }
    }
}
