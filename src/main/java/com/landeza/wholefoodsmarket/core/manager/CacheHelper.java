/*
 * Tracks store times per key in a database table, so callers can decide whether to fetch again.
 * After storing data they call putToCache, and before reading they call isCacheExpired with their
 * own limit.
 */
package com.landeza.wholefoodsmarket.core.manager;

import com.landeza.wholefoodsmarket.core.database.WFMCacheEntryDO;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When data kept in the database was last fetched, by cache key (e.g. "WFMStoreFlyerDO_ABC"):
 * an entry holds the time it was stored.
 */
public class CacheHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheHelper.class);

    /**
     * @return true when the key has no entry or its entry is older than maxAgeMillis
     */
    public boolean isCacheExpired(String cacheKey, long maxAgeMillis) {
        try {
            WFMCacheEntryDO entry = WFMDbHelper.getWfmDbHelper().getCacheEntryDAO().queryForId(cacheKey);
            // The entry must be strictly older than the limit. With a one-hour limit of 3,600,000
            // ms, an entry stored exactly that long ago is still fresh; one millisecond later it
            // has expired.
            return entry == null || System.currentTimeMillis() - entry.getTimestamp() > maxAgeMillis;
        } catch (SQLException e) {
            LOGGER.warn("Cache entry {} not read", cacheKey, e);
            // A read failure counts as expired, so the caller fetches again.
            return true;
        }
    }

    /** Records that the key's data was stored now. */
    public void putToCache(String cacheKey) {
        updateCacheTime(cacheKey);
    }

    /** Sets the key's time to now, adding its entry when there is none. */
    public void updateCacheTime(String cacheKey) {
        WFMCacheEntryDO entry = new WFMCacheEntryDO();
        entry.setCacheKey(cacheKey);
        entry.setTimestamp(System.currentTimeMillis());
        try {
            // Inserts or overwrites the row for this key. If this fails, the old time or no entry
            // remains, and the key reads as expired sooner.
            WFMDbHelper.getWfmDbHelper().getCacheEntryDAO().createOrUpdate(entry);
        } catch (SQLException e) {
            LOGGER.warn("Cache entry {} not stored", cacheKey, e);
        }
    }
}
