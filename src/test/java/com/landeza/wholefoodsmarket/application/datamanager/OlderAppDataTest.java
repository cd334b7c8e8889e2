/*
 * Tests for the older app's stored data: what the application records after its start-up copy of
 * seeded data, and how the tweet of the day renews its cache time. The tweet test puts a cache
 * entry in the database, runs the tweet manager's update, and checks the same key through
 * CacheHelper.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landeza.wholefoodsmarket.application.application.WFMApplication;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.database.WFMCacheEntryDO;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.database.WFMTweetOfTheDayDO;
import com.landeza.wholefoodsmarket.core.manager.CacheHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The older app's stored data: the seeded databases it copies at its start and the tweet of the
 * day it keeps with the time it was fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderAppDataTest {
    /**
     * The test writes and reads the cache entry under this key. The final check only passes if the
     * manager also stores its time under it.
     */
    private static final String TWEET_KEY = WFMTweetOfTheDayDO.class.getSimpleName();

    /**
     * Naming the application class makes Robolectric run WFMApplication's start-up, including the
     * seed copy. The test expects no seeded data version to be recorded afterwards.
     */
    @Test
    @Config(application = WFMApplication.class)
    public void aSeedCopyThatFailedIsNotMarkedDone() {
        // This build ships no seeded database, so the copy at the start fails.
        assertEquals("", WFMPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getWFMSeededDataVersion());
    }

    @Test
    public void aRefreshedTweetRenewsItsExpiredCacheTime() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // initialize must run before getWfmDbHelper() is used below.
        WFMDbHelper.initialize(context);
        final WFMCacheEntryDO fetchedLongAgo = new WFMCacheEntryDO();
        fetchedLongAgo.setCacheKey(TWEET_KEY);
        // A timestamp of 0 is far older than the one-day limit checked next, so the entry starts
        // out expired.
        fetchedLongAgo.setTimestamp(0);
        WFMDbHelper.getWfmDbHelper().getCacheEntryDAO().createOrUpdate(fetchedLongAgo);
        final CacheHelper cache = new CacheHelper();
        // The maximum age is one day, which is 86,400,000 ms.
        assertTrue(cache.isCacheExpired(TWEET_KEY, TimeUnit.DAYS.toMillis(1)));

        final WFMTweetOfTheDayDO tweet = new WFMTweetOfTheDayDO();
        tweet._id = "1";
        tweet.id = "3240";
        new WFMTweetOfTheDayManager(context).updateTweeOfTheDayDBAndCache(tweet);

        // Without the update, the entry would still hold timestamp 0 and count as expired.
        assertFalse(cache.isCacheExpired(TWEET_KEY, TimeUnit.DAYS.toMillis(1)));
    }
}
