/*
 * Gives one view of how fresh fetched data is; WithWebHeaders and PrimeInfo implement it by
 * delegating to the header they hold.
 */
package com.landeza.wholefoodsmarket.client;

/**
 * Timing of data the service sends, in epoch seconds: when it expires, when it was last fetched and
 * how often to fetch it again.
 */
public interface HasWebUpdateInfo {

    long getExpirationTimeEpochSecond();

    long getLastRefreshTimeEpochSecond();

    long getUpdateFrequencySeconds();
}
