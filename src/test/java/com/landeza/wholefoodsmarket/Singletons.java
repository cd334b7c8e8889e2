/*
 * Gives each test a fresh, process-like state. reset walks a fixed list of holder classes and
 * reflectively nulls every static, non-final reference field in them. It then drops Firebase's
 * registered apps and empties the metrics helper's in-memory record of fired one-time events.
 * Tests call reset first in their setUp, before starting services or screens, so nothing a
 * previous test built is seen by the next one.
 */
package com.landeza.wholefoodsmarket;

import com.amazon.amazonbundlestoreandroid.AmazonBundleStore;
import com.amazon.amazonbundlestoreandroid.AmazonBundleStoreUpdateManager;
import com.amazon.amazonbundlestoreandroid.Retrofit.RetrofitFactory;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.mobile.mash.util.WebViewStateCacheManager;
import com.google.firebase.FirebaseApp;
import com.landeza.wholefoodsmarket.applinks.BranchManager;
import com.landeza.wholefoodsmarket.cache.CacheProvider;
import com.landeza.wholefoodsmarket.cache.DownloadContentTaskMaster;
import com.landeza.wholefoodsmarket.cache.WFMSQLiteHelper;
import com.landeza.wholefoodsmarket.client.CharlieClient;
import com.landeza.wholefoodsmarket.client.mas.Configuration;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.qr.QRScanCodeProvider;
import com.landeza.wholefoodsmarket.service.CachedDataManager;
import com.landeza.wholefoodsmarket.util.TabNavigationHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Clears the app's singletons, which outlive a test's Application under Robolectric (a process
 * starts without them).
 */
public final class Singletons {
    /**
     * Only these classes are cleared; a singleton held in a class missing from this list survives
     * into the next test.
     */
    private static final Class<?>[] HOLDERS = {CacheProvider.class, WFMSQLiteHelper.class,
            DownloadContentTaskMaster.class, CharlieClient.class, CachedDataManager.class,
            TabNavigationHelper.class, QRScanCodeProvider.class, WebViewStateCacheManager.class,
            AmazonBundleStore.class, AmazonBundleStoreUpdateManager.class, SessionSharedPrefs.class, RetrofitFactory.class,
            Configuration.class, BranchManager.class};

    private Singletons() {
    }

    public static void reset() throws ReflectiveOperationException {
        for (Class<?> holder : HOLDERS) {
            for (Field field : holder.getDeclaredFields()) {
                // Final fields are skipped because Field.set rejects a static final field.
                // Primitive ones are skipped because setting null on a primitive field throws.
                // Either case would abort the whole loop with an exception.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    // Needed for private fields; without it set throws IllegalAccessException.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Firebase keeps its own static registry of apps outside the holders above, so it is
        // cleared through its test hook.
        FirebaseApp.clearInstancesForTest();
        // The one-time events a process has fired (their flags stay in the DataStore)
        Field fired = MetricsHelper.class.getDeclaredField("FIRST_TIME_EVENT_IN_MEMORY_CACHE");
        // The map is emptied in place rather than nulled, and the cast means the field must hold a
        // Map or reset fails.
        fired.setAccessible(true);
        ((Map<?, ?>) fired.get(null)).clear();
    }
}
