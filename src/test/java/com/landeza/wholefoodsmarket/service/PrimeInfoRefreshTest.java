/*
 * Checks how the cached data manager fetches, stores and guards the signed-in customer's prime
 * info against a local CharlieService. setUp points the REST client at the service, signs the
 * account in and subscribes the test to data change events. One test shows a burst of refreshes
 * giving one request, one stored result and one change event. The others show the stored info
 * surviving a refused account and a read timeout.
 */
package com.landeza.wholefoodsmarket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.amazon.identity.auth.device.api.RegistrationType;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.Singletons;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.client.NetworkTimeout;
import com.landeza.wholefoodsmarket.client.PrimeInfo;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.util.DataStore;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import localservices.CharlieService;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in customer's prime info, fetched from the REST service replacement through the
 * cached data manager, as the app does on coming to the foreground and on sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrimeInfoRefreshTest {
    private static final String ACCOUNT = "amzn1.account.PRIME";
    private static final String PRIME_INFO_PATH = "/wholefoodsapp/app/v1/api/primeInfo";

    private final CharlieService service = new CharlieService();
    private final List<Events.DataChangeEvent> changes = new ArrayList<>();
    private WFMApplication application;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // start is given the property name; tearDown clears that property and the timeout test
        // overwrites it, which is how the REST client is aimed at a server.
        service.start(CharlieRESTClient.URL_PROPERTY);
        System.setProperty("map.signin.account", ACCOUNT + "|Jane Doe");
        application = (WFMApplication) RuntimeEnvironment.getApplication();
        // The property set just above must come first, since registration reads the account from
        // it; writing the directed id then marks that account as signed in.
        application.getAuthenticationManager().getMapAccountManager()
                .registerAccount(RegistrationType.WITH_SSO_CODE, new Bundle(), null);
        DataStore.putString(DataStore.SIGNED_IN_DIRECTED_ID, ACCOUNT);
        // Once the test is registered, onDataChange collects every DataChangeEvent the app posts
        // on this bus.
        application.getEventBus().register(this);
    }

    @After
    public void tearDown() {
        service.stop();
        System.clearProperty("map.signin.account");
        System.clearProperty(CharlieRESTClient.URL_PROPERTY);
    }

    @Subscribe
    public void onDataChange(Events.DataChangeEvent event) {
        changes.add(event);
    }

    @Test
    public void aBurstOfRefreshesFetchesThePrimeInfoOnceStoresItAndPostsTheChange() throws Exception {
        service.setPrimeMembership(ACCOUNT, "PRIME");
        final CachedDataManager manager = application.getCachedDataManager();
        manager.refreshUserData();
        manager.refreshUserData();
        manager.refreshUserData();

        // Polls for up to 10 seconds, idling the main looper every 20 ms so that work posted back
        // to it can run and store the result.
        final long deadline = System.currentTimeMillis() + 10000;
        while (!PrimeInfoDao.getInstance().getPrimeInfo().getHasWfmBenefits() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final PrimeInfo stored = PrimeInfoDao.getInstance().getPrimeInfo();
        assertTrue(stored.getHasWfmBenefits());
        assertEquals("PRIME", stored.getPrimeMembershipType());
        assertEquals(3600, stored.getUpdateFrequencySeconds());
        // Three calls to refreshUserData cause a single request to the prime info path.
        assertEquals(1, service.requestCount(PRIME_INFO_PATH));
        assertEquals(1, changes.size());
        assertTrue(changes.get(0).isAllRoutes());

        // fresh now, so a later refresh asks nothing
        manager.refreshUserData();
        assertEquals(1, service.requestCount(PRIME_INFO_PATH));
    }

    @Test
    public void theStoredPrimeInfoStaysWhenTheServiceRefusesTheAccount() {
        storePrime();
        // With the sign-in property cleared, the service refuses the account; the request is still
        // made once, and the stored info is left in place.
        System.clearProperty("map.signin.account");

        application.getCachedDataManager().fetchDataOnSignIn();

        assertEquals(1, service.requestCount(PRIME_INFO_PATH));
        assertTrue(PrimeInfoDao.getInstance().getPrimeInfo().getHasWfmBenefits());
    }

    @Test(timeout = 30000)
    public void theStoredPrimeInfoStaysWhenTheServiceTimesOut() throws Exception {
        storePrime();
        // Port 0 binds any free local port. Nothing ever accepts or answers on it, so the
        // connection opens but no response arrives and the client's read times out.
        try (ServerSocket silentService = new ServerSocket(0)) {
            System.setProperty(CharlieRESTClient.URL_PROPERTY, "http://127.0.0.1:" + silentService.getLocalPort());
            final long start = System.currentTimeMillis();

            application.getCachedDataManager().fetchDataOnSignIn();

            final long elapsed = System.currentTimeMillis() - start;
            final int readTimeout = NetworkTimeout.DEFAULT_TIMEOUT.getReadTimeoutMs();
            // The call blocks for one read timeout and no more: with a timeout of N ms, elapsed
            // must fall in [N, 2N), which rules out a second full attempt.
            assertTrue(elapsed >= readTimeout && elapsed < 2 * readTimeout);
        }
        assertTrue(PrimeInfoDao.getInstance().getPrimeInfo().getHasWfmBenefits());
    }

    private static void storePrime() {
        // Stores info with WFM benefits, PRIME membership and a default-built update header, which
        // the failure tests expect to survive.
        PrimeInfoDao.getInstance().putPrimeInfo(new PrimeInfo(true, "PRIME", new WebUpdateHeader.Builder().build()));
    }
}
