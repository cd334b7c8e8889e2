/*
 * Checks the app's page cache by running it on a Launcher against CharlieService, which serves
 * pages and counts requests per path. Tests dismiss the welcome and wait for pages to appear in
 * CacheProvider. They then compare request counts, stored content and what the web view loaded.
 * startWithStaleWelcomePage overwrites the stored welcome copy with an expired one, so a
 * background and foreground cycle should trigger a refetch. await polls in real time while idling
 * the main looper, since downloads run off the main thread.
 */
package com.landeza.wholefoodsmarket.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.amazon.identity.auth.device.api.RegistrationType;
import com.landeza.wholefoodsmarket.Singletons;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.service.WFMJobService;
import com.landeza.wholefoodsmarket.util.DataStore;

import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.Launcher;
import localservices.CharlieService;
import localservices.LocalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The cached pages and their background refresh, run through the start command's host with the
 * local services: the start, a page load, leaving and coming back, and the scheduled job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class})
public class CachedPagesTest {
    // Paths are kept without the host; HOST is prefixed where they serve as cache keys or loaded
    // URLs.
    private static final String CONTENT = "/wholefoodsapp/app/v1/content/";
    private static final String PRIME_CODE = CONTENT + "prime-code/prime-code.html";
    private static final String WELCOME = CONTENT + "welcome/welcome.html";
    private static final String HOST = "https://www.amazon.com:443";
    private static final String ACCOUNT = "amzn1.account.PRIME";
    private static final String DISMISS = "smash WfmSMASH.dismissWelcomeScreen {\"signIn\":false}";

    private final Launcher device = new Launcher();
    private List<LocalService> services;
    private CharlieService charlie;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        services = Launcher.startServices();
        // Assumes startServices lists CharlieService first; otherwise the cast fails.
        charlie = (CharlieService) services.get(0);
    }

    @After
    public void tearDown() {
        services.forEach(LocalService::stop);
        System.clearProperty("map.signin.account");
    }

    @Test
    public void theStartPrefetchesAPageAndItsTabShowsItFromTheCache() throws Exception {
        device.runSteps(DISMISS);
        await(() -> stored(PRIME_CODE) != null);
        // The count after the prefetch; an unchanged count after the tap shows the tab did not
        // download again.
        final int downloads = charlie.requestCount(PRIME_CODE);

        device.perform("tap Home");

        assertEquals(HOST + PRIME_CODE, device.webUrl());
        // The page comes in as data with a base URL rather than a URL load, so its stored copy is
        // what was shown.
        assertTrue(shadowOf(device.webView()).getLastLoadDataWithBaseURL().data.contains("<title>prime-code/prime-code.html"));
        assertEquals(downloads, charlie.requestCount(PRIME_CODE));
    }

    @Test
    public void comingBackToTheAppFetchesAStalePageAgain() throws Exception {
        startWithStaleWelcomePage();
        charlie.putPage(WELCOME, "<html>new</html>");

        // Leaving the app and coming back is what starts the refresh of an expired page.
        device.perform("background");
        device.perform("foreground");

        await(() -> "<html>new</html>".equals(stored(WELCOME).getContent()));
    }

    @Test
    public void aFailedDownloadKeepsTheStoredPage() throws Exception {
        startWithStaleWelcomePage();
        // With the service stopped the refetch fails, and the stored copy must survive it.
        charlie.stop();

        device.perform("background");
        device.perform("foreground");

        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Failure updating cacheable content in storage")));
        assertEquals("<html>old</html>", stored(WELCOME).getContent());
    }

    @Test
    public void theScheduledJobRefreshesThePrimeStatus() throws Exception {
        System.setProperty("map.signin.account", ACCOUNT + "|Jane Doe");
        final WFMApplication application = (WFMApplication) RuntimeEnvironment.getApplication();
        application.getAuthenticationManager().getMapAccountManager()
                .registerAccount(RegistrationType.WITH_SSO_CODE, new Bundle(), null);
        DataStore.putString(DataStore.SIGNED_IN_DIRECTED_ID, ACCOUNT);
        charlie.setPrimeMembership(ACCOUNT, "PRIME");

        // the system starts the app's process for the job: no screen, the app not initialized yet
        Robolectric.buildService(WFMJobService.class).create().get().onStartJob(null);

        // The job passes a null JobParameters; the test only waits for the stored benefits flag.
        await(() -> PrimeInfoDao.getInstance().getPrimeInfo().getHasWfmBenefits());
    }

    /** Starts the app past the welcome page, then makes the page's stored copy an old one past its expiry. */
    private void startWithStaleWelcomePage() throws Exception {
        device.runSteps(DISMISS);
        await(() -> stored(WELCOME) != null);
        final WFMApplication application = (WFMApplication) RuntimeEnvironment.getApplication();
        new CacheableContentDao(WFMSQLiteHelper.getInstance(application), application).saveOrUpdateContent(
                new CacheableContent(HOST + WELCOME, "<html>old</html>", new WebHeader.Builder().withETag("\"old\"")
                        .withExpirationEpochSeconds(1).withLastRefreshEpochSecond(1).build()));
    }

    private static CacheableContent stored(String path) {
        try {
            return CacheProvider.getInstance().getContent(HOST + path);
        } catch (CacheRetrievalException e) {
            // Rethrown unchecked so the BooleanSupplier lambdas can call this helper.
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A ten-second real-time deadline, after which the final assert reports a condition that
        // never held.
        final long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Idling lets results posted to the main thread by background work run between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
