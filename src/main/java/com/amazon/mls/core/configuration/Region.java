/*
 * Maps a marketplace id or a region name to one of four regions: NA, EU, FE or CN. Marketplace ids
 * are matched exactly against fixed lists. An unknown id either throws on debug builds or falls
 * back to NA while counting the miss. Region names are matched case-insensitively, and anything
 * unmatched, including null, yields NA with an error counter.
 */
package com.amazon.mls.core.configuration;

import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.exceptions.ConfigurationException;
import com.amazon.mls.core.metrics.InternalMetrics;

import java.util.Locale;

public enum Region {
    NA, EU, FE, CN;

    private static final String TAG = Region.class.getSimpleName();
    /**
     * Fallback for unmatched input in both lookups, and the region named in the debug-build error
     * message.
     */
    private static final Region DEFAULT_REGION = Region.NA;

    public static Region getRegionFromMarketplace(final String marketplaceId) {
        // Each comparison calls equals on the literal, so a null id matches no list and falls
        // through to the unrecognised case instead of throwing NullPointerException.
        if ("ATVPDKIKX0DER".equals(marketplaceId)
                || "A2EUQ1WTGCTBG2".equals(marketplaceId)
                || "A2Q3Y263D00KWC".equals(marketplaceId)
                || "AZXD3QD5B39HD".equals(marketplaceId)
                || "A1AM78C64UM0Y8".equals(marketplaceId)
                || "A3P3J5A7D2ZVXI".equals(marketplaceId)
        ) {
            return NA;
        } else if ("A1F83G8C2ARO7P".equals(marketplaceId)
                || "A1PA6795UKMFR9".equals(marketplaceId)
                || "A13V1IB3VIYZZH".equals(marketplaceId)
                || "APJ6JRA9NG5V4".equals(marketplaceId)
                || "A3HOBANJMCMD83".equals(marketplaceId)
                || "A1RKKUPIHCS9HS".equals(marketplaceId)
                || "AJZF8LZ1EJVJN".equals(marketplaceId)
                || "A1805IZSGTT6HS".equals(marketplaceId)
                || "A1M3WC0SJ3A38T".equals(marketplaceId)
                || "A21TJRUUN4KGV".equals(marketplaceId)
                || "A2XZLSVIQ0F4JT".equals(marketplaceId)
                || "ARBP9OOSHTCHU".equals(marketplaceId)
                || "AUJPM9XGFJRC7".equals(marketplaceId)
                || "A2VIGQ35RCS4UG".equals(marketplaceId)
                || "A34GYYCZVDBSIK".equals(marketplaceId)
                || "A17E79C6D8DWNP".equals(marketplaceId)
                || "A1MQPSGJ6U9Q54".equals(marketplaceId)
                || "A33AVAJ2PDY3EV".equals(marketplaceId)
                || "A3CQBQD3RGPJR8".equals(marketplaceId)
        ) {
            return EU;
        } else if ("A1VC38T7YXB528".equals(marketplaceId)
                || "A39IBJ37TRP1C6".equals(marketplaceId)
                || "A1RNPCQ4K8U27I".equals(marketplaceId)
                || "AD2EMQ3L3PG8S".equals(marketplaceId)
                || "A38NPJYVS5YHNH".equals(marketplaceId)
                || "A1DQ6JV7I20JSG".equals(marketplaceId)
                || "A19VAU5U5O7RUS".equals(marketplaceId)
        ) {
            return FE;
        } else if ("AAHKV2X7AFYLW".equals(marketplaceId)){
            return CN;
        }

        // if we get here, we don't recognize the value passed.
        if (MlsLogger.getMlsConfig().getRunSettings().isDebugBuild()) {
            throw new ConfigurationException(
                    String.format(Locale.US,
                            "Mls was configured with an unrecognized marketplace id: %s. In prod we'd use the default region: %s.",
                            marketplaceId, DEFAULT_REGION));
        } else {
            // On non-debug builds the miss is counted and the default region is returned instead
            // of failing.
            InternalMetrics.logCounter("core_unrecognized_marketplace_w", 1);
            return NA;
        }
    }

    public static Region getRegionFromString(final String regionValue) {
        Region region = DEFAULT_REGION;
        if (regionValue != null) {
            // Uppercasing with Locale.US makes matching case-insensitive regardless of the device
            // locale; for example, "eu" becomes "EU" and returns EU.
            final String upperRegionValue = regionValue.toUpperCase(Locale.US);
            if ("NA".equals(upperRegionValue)) {
                region = NA;
            } else if ("EU".equals(upperRegionValue)) {
                region = EU;
            } else if ("FE".equals(upperRegionValue)) {
                region = FE;
            } else if ("CN".equals(upperRegionValue)) {
                region = CN;
            } else {
                // Unknown names such as "XX" keep the NA default but still increment the same
                // counter as null input.
                InternalMetrics.logCounter("core_deserialize_default_region_e", 1);
            }
        } else {
            InternalMetrics.logCounter("core_deserialize_default_region_e", 1);
        }
        return region;
    }
}
