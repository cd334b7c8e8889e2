/*
 * Drives the app from launch under Robolectric through a Launcher that runs scripts of steps
 * separated by ";;" (taps, back, bridge and SMASH calls, links, network switches, waits) and
 * reports the screen in front, its web view's URL and the intent the app sent out. Each test
 * starts from reset singletons and freshly started local services, and tearDown stops those
 * services and clears the sign-in property, so a chosen store or welcome flag lasts only within
 * one test. Helpers serve an update manifest through one more local service, poll the log or the
 * front screen for results of background work, and read the fragment, text or start screen a test
 * checks.
 */
package com.landeza.wholefoodsmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.directship.DSCartWebViewFragment;
import com.landeza.wholefoodsmarket.directship.DSMainWebViewFragment;
import com.landeza.wholefoodsmarket.order.OrderFragment;
import com.landeza.wholefoodsmarket.tabs.AccountActivity;
import com.landeza.wholefoodsmarket.products.ProductsWebViewFragment;
import com.landeza.wholefoodsmarket.shoppinglist.ASLWebViewFragment;
import com.landeza.wholefoodsmarket.tabs.OrderActivity;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.tabs.ProductsActivity;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;
import com.landeza.wholefoodsmarket.tabs.ShoppingListActivity;
import com.landeza.wholefoodsmarket.tabs.UnauthenticatedFragment;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.FAUPrimeCodeActivity;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import launcher.Launcher;
import localservices.LocalService;
import localservices.MobileManifestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start as the manifest makes it (StartupActivity, from the launcher icon), run through
 * the start command's host with the local services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class})
public class StartTest {
    // Base of the app's bundled pages; tests append a page path to it.
    private static final String CONTENT = "https://www.amazon.com:443/wholefoodsapp/app/v1/content/";
    // Expected page for a signed-out user at store 10145; tests derive other states by replacing
    // "=no" or "10145".
    private static final String SALES_FLYER = "https://www.grocer.example/sales-flyer?source=webApp&authenticated=no&store-id=10145";
    // Base of the app's deep links; tests append a screen path.
    private static final String LINK = "https://www.grocer.example/app/";
    private static final String PRODUCTS = "https://www.shop.example/products?source=webApp&authenticated=no&store=10145";
    // Opening of a shipping-info bridge call; each use appends its params object and the closing
    // characters.
    private static final String SHIPPING_INFO = "js WfmAndroid.updateShippingInfo ['{\"callbackId\":\"2\",\"params\":";
    // The call the welcome page makes when the user dismisses it without signing in.
    private static final String DISMISS = "smash WfmSMASH.dismissWelcomeScreen {\"signIn\":false}";

    private final Launcher device = new Launcher();
    // A mutable copy, so serveManifest can add its service and tearDown stops that one as well.
    private List<LocalService> services;

    @Before
    public void setUp() throws Exception {
        // Clears app state held in statics, so one test's store or sign-in can't reach the next.
        Singletons.reset();
        services = new ArrayList<>(Launcher.startServices());
    }

    @After
    public void tearDown() {
        services.forEach(LocalService::stop);
        // Only one test sets this property; clearing it keeps the other tests signed out.
        System.clearProperty("map.signin.account");
    }

    @Test
    public void aNewUserGetsTheWelcomePage() throws Exception {
        // An empty script just starts the app from its launcher entry.
        device.runSteps("");

        assertEquals(DefaultWelcomeActivity.class, device.front().getClass());
        assertEquals(CONTENT + "welcome/welcome.html", device.webUrl());
        // Polled because the metric is logged in the background; with no account set its
        // Authenticated counter is 0.0.
        assertTrue(logged("DeviceClockOffset counters={Authenticated=0.0}"));
    }

    @Test
    public void dismissingTheWelcomeWithoutSignInOpensTheSavingsTabOfTheDefaultStore() throws Exception {
        device.runSteps(DISMISS);

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals(SALES_FLYER, device.webUrl());
    }

    @Test
    public void backLeavesTheAppFromATopTabAndTheNextStartGoesStraightToIt() throws Exception {
        // After back on the top tab no activity is left in front; the second start then opens that
        // tab directly.
        device.runSteps(DISMISS + ";;back");
        assertNull(device.front());

        device.runSteps("");

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals(SALES_FLYER, device.webUrl());
    }

    @Test
    public void eachTabOfTheBottomBarOpensItsScreenAndPage() throws Exception {
        device.runSteps(DISMISS);

        // Home and Products check the page URL, while Order and List check the fragment shown in
        // fragment_container.
        device.perform("tap Home");
        assertEquals(PrimeCodeActivity.class, device.front().getClass());
        assertEquals(CONTENT + "prime-code/prime-code.html", device.webUrl());
        device.perform("tap Order");
        assertEquals(OrderFragment.class, shownFragment(OrderActivity.class));
        device.perform("tap Products");
        assertEquals(ProductsActivity.class, device.front().getClass());
        assertEquals(PRODUCTS, device.webUrl());
        device.perform("tap List");
        assertEquals(UnauthenticatedFragment.class, shownFragment(ShoppingListActivity.class));
        device.perform("tap Savings");
        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals(SALES_FLYER, device.webUrl());
    }

    @Test
    public void theWebTabsLoadThePagesOfTheChosenStoreAndTheSignInState() throws Exception {
        // The value holds an account id and a name; the sign-in step below depends on it.
        System.setProperty("map.signin.account", "amzn1.account.TEST|Jane Doe");
        // The store is chosen before the welcome is dismissed, so every tab URL carries 10230 in
        // place of the default 10145.
        device.runSteps("smash WfmSMASH.setSelectedStoreBU {\"storeBU\":10230};;" + DISMISS);
        assertEquals(SALES_FLYER.replace("10145", "10230"), device.webUrl());

        device.perform("tap List");
        assertEquals(UnauthenticatedFragment.class, shownFragment(ShoppingListActivity.class));
        // With the account property set, tapping sign-in replaces the sign-in prompt with the
        // list's web page.
        device.perform("tap sign_in_button");
        assertEquals(ASLWebViewFragment.class, shownFragment(ShoppingListActivity.class));
        assertEquals("https://www.amazon.com/gp/alexa-shopping-list?ref_=list_d_wl_ys_list_1?source=webApp&authenticated=yes&store=10230",
                device.webUrl());
        device.perform("tap Savings");
        // Signing in on one tab changes the others too: the savings page now carries
        // authenticated=yes and store 10230.
        assertEquals(SALES_FLYER.replace("=no", "=yes").replace("10145", "10230"), device.webUrl());
        device.perform("tap Products");
        assertEquals("https://www.shop.example/products?source=webApp&authenticated=yes&store=10230", device.webUrl());
    }

    @Test
    public void theDirectShipPageSetsTheHeadersCartCountAndShippingBar() throws Exception {
        // Order ahead leaves the app, so the check is on the data of the intent sent out rather
        // than on a web view.
        device.runSteps(DISMISS + ";;tap Order;;tap Order ahead");
        assertEquals("https://www.grocer.example/shop/choose", device.leftWith().getDataString());
        device.perform("tap Shop shipped items");
        assertEquals("https://www.market-three.example/shipped-to-you?source=webApp&authenticated=no&store=10145", device.webUrl());

        // The cart count in the params becomes the header's label, and the app logs the call's
        // metric with Error at 0.
        device.perform("js WfmAndroid.addToCartComplete ['{\"callbackId\":\"1\",\"params\":{\"cartCount\":3}}']");
        assertEquals("3", shownText(R.id.cartCountLabel));
        assertTrue(logged("methodName=AddToCartComplete, eventName=Error, val=0"));
        device.perform(SHIPPING_INFO + "{\"name\":\"Home\",\"city\":\"Austin\",\"zipcode\":\"78701\"}}']");
        assertEquals("Shipping to Home", shownText(R.id.shipping_bar_name));
        assertEquals("Austin, 78701", shownText(R.id.shipping_bar_address));
        // These params have no value for city, so the bar keeps the earlier name.
        device.perform(SHIPPING_INFO + "{\"name\":\"Work\",\"city\":}}']");
        assertEquals("Shipping to Home", shownText(R.id.shipping_bar_name));
        device.perform("tap middleContainer");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The shipping dialog is closed before the cart button is tapped.
        device.perform("tap shipping_info_exit_button");
        device.perform("tap cartButton");
        assertEquals(DSCartWebViewFragment.class, shownFragment(OrderActivity.class));
    }

    @Test
    public void theHeadersAccountButtonOpensTheAccountPageWhichGoesToHelpAndBack() throws Exception {
        device.runSteps(DISMISS + ";;tap Order;;tap Shop shipped items;;tap accountButton");
        assertEquals(AccountActivity.class, device.front().getClass());
        assertEquals(CONTENT + "account/index.html", device.webUrl());

        // A forward operation pushes the help page, and back below pops back to the account index.
        device.perform("smash MASHNavStack.PerformNavigationStackSequence {\"operations\":[{\"op\":\"forward\",\"url\":\""
                + CONTENT + "account/help.html\"}]}");
        assertEquals(CONTENT + "account/help.html", device.webUrl());
        device.perform("back");
        assertEquals(CONTENT + "account/index.html", device.webUrl());
    }

    @Test
    public void aModalOpenedFromATabShowsThePageItLoads() throws Exception {
        // modalOpen from the Home tab opens a ModalActivity; the loadUrl call after it changes the
        // modal's page.
        device.runSteps(DISMISS + ";;tap Home;;smash MASHNavStack.PerformNavigationStackSequence {\"operations\":"
                + "[{\"op\":\"modalOpen\",\"url\":\"" + CONTENT + "help/index.html\"}]}");
        device.perform("smash WfmSMASH.loadUrl {\"url\":\"" + CONTENT + "help/faq.html\"}");

        assertEquals(ModalActivity.class, device.front().getClass());
        assertEquals(CONTENT + "help/faq.html", device.webUrl());
    }

    @Test
    public void aPagesAddToListRunsTheInjectedAddItemToShoppingListAndGetsItsStatus() throws Exception {
        device.runSteps(DISMISS + ";;tap Products;;js Android.addToList ['{\"itemASIN\":\"B01\",\"name\":\"Oat Milk\"}']");
        // The Products tab holds a WfmWebViewFragment, whose web view records the JavaScript the
        // app runs.
        WebView page = ((WfmWebViewFragment) ((FragmentActivity) device.front()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getWebView();
        assertEquals("window.addItemToShoppingList(\"Oat Milk\")", shadowOf(page).getLastEvaluatedJavascript());

        // Answering the pending call makes the app report the item back to the page as an escaped
        // JSON string with status true.
        device.perform("reply {}");
        assertEquals("Native.addToListStatus(\"{\\\"name\\\":\\\"Oat Milk\\\",\\\"status\\\":\\\"true\\\"}\");",
                shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void aLinkForTheBrowserLeavesTheWebViewAndOtherLinksStay() throws Exception {
        // The browser=true parameter sends the link out of the app with that parameter removed; a
        // link without it loads in the web view.
        device.runSteps(DISMISS + ";;tap Products;;link https://www.grocer.example/recipes?browser=true");
        assertEquals("https://www.grocer.example/recipes", device.leftWith().getDataString());

        device.perform("link https://www.shop.example/products/oat-milk");
        assertEquals("https://www.shop.example/products/oat-milk", device.webUrl());
    }

    @Test
    public void aTabWithoutNetworkShowsTheErrorPageAndTryAgainReloads() throws Exception {
        // Tapping Products again while offline replaces the page with the error fragment.
        device.runSteps(DISMISS + ";;tap Products;;network off;;tap Products");
        assertEquals(WFMErrorFragment.class, shownFragment(ProductsActivity.class));

        device.perform("network on");
        // After the network is back, the try-again button restores the page fragment and loads the
        // products page again.
        device.perform("tap no_network_button");
        assertEquals(ProductsWebViewFragment.class, shownFragment(ProductsActivity.class));
        assertEquals(PRODUCTS, device.webUrl());
    }

    @Test
    public void afterBackFromTheErrorPageTheTabShowsItAgainWhileOffline() throws Exception {
        // Back from the error page and a new tap of the tab still give the error fragment while
        // offline.
        device.runSteps(DISMISS + ";;tap Products;;network off;;tap Products;;back;;tap Products");

        assertEquals(WFMErrorFragment.class, shownFragment(ProductsActivity.class));
    }

    @Test
    public void aTabRecreatedAfterARotationHoldsOneWebView() throws Exception {
        device.runSteps(DISMISS);

        Bundle state = new Bundle();
        // The first activity is paused, its state saved, then stopped and destroyed; the saved
        // Bundle then creates a second one.
        Robolectric.buildActivity(ProductsActivity.class).setup().pause().saveInstanceState(state).stop().destroy();
        FragmentActivity products = Robolectric.buildActivity(ProductsActivity.class).setup(state).get();
        // Runs pending main-thread work, so fragment transactions from the restore finish before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();

        // A restored fragment plus a newly added one in the same container would count 2.
        assertEquals(1, products.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.fragment_container).count());
    }

    @Test
    public void thePickerShowsTheWelcomeOnlyToANewSignedOutUser() throws Exception {
        // Each check follows one stored change: completing the welcome gives savings, signing in
        // alone keeps savings, benefits give Home, and dropping the welcome flag then keeps Home.
        assertEquals(DefaultWelcomeActivity.class, picked());
        DataStore.putBoolean(DataStore.WELCOME_SCREEN_COMPLETED, true);
        assertEquals(SalesFlyerActivity.class, picked());
        DataStore.putString(DataStore.SIGNED_IN_DIRECTED_ID, "amzn1.account.TEST");
        assertEquals(SalesFlyerActivity.class, picked());
        DataStore.putBoolean(DataStore.CUSTOMER_HAS_WFM_BENEFITS, true);
        assertEquals(PrimeCodeActivity.class, picked());
        DataStore.removePreference(DataStore.WELCOME_SCREEN_COMPLETED);
        assertEquals(PrimeCodeActivity.class, picked());
    }

    @Test
    public void theSsoWelcomeWithoutItsDetailsHandsOverToTheDefaultWelcomeAndCloses() throws Exception {
        // Only created, with no intent details; it then starts the default welcome and finishes.
        final Activity sso = Robolectric.buildActivity(SsoWelcomeActivity.class).create().get();

        assertEquals(DefaultWelcomeActivity.class.getName(),
                shadowOf(sso).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sso.isFinishing());
    }

    @Test
    public void aLinkOpensTheScreenOfItsPath() throws Exception {
        // Each path under the link base opens its own screen or page.
        device.runSteps("open " + LINK + "prime-code");
        assertEquals(PrimeCodeActivity.class, device.front().getClass());
        device.perform("open " + LINK + "savings");
        assertEquals(SALES_FLYER, device.webUrl());
        device.perform("open " + LINK + "products");
        assertEquals(ProductsActivity.class, device.front().getClass());
        device.perform("open " + LINK + "order-ahead");
        assertEquals(OrderFragment.class, shownFragment(OrderActivity.class));
        device.perform("open " + LINK + "direct-ship");
        assertEquals(DSMainWebViewFragment.class, shownFragment(OrderActivity.class));
        device.perform("open " + LINK + "ds-cart");
        assertEquals(DSCartWebViewFragment.class, shownFragment(OrderActivity.class));
        device.perform("open " + LINK + "account");
        assertEquals(CONTENT + "account/index.html", device.webUrl());
        // a signed-out user's list asks for sign-in
        device.perform("open " + LINK + "list");
        assertEquals(UnauthenticatedFragment.class, shownFragment(ShoppingListActivity.class));
    }

    @Test
    public void aLinkWithARouteOpensItsPageOverItsTab() throws Exception {
        // The loaded URL gains an explicit :443 port, and the offers path loads the promotions
        // page.
        device.runSteps("open https://www.amazon.com/wholefoodsmarket/receipts?orderId=5");
        assertEquals("https://www.amazon.com:443/wholefoodsmarket/receipts?orderId=5", device.webUrl());
        device.perform("open " + LINK + "offers");
        assertEquals("https://www.amazon.com:443/wholefoodsapp/promotions", device.webUrl());

        // Back from a routed page goes to its tab, here the account index.
        device.perform("back");

        assertEquals(AccountActivity.class, device.front().getClass());
        assertEquals(CONTENT + "account/index.html", device.webUrl());
    }

    @Test
    public void anUnknownPathOpensTheStart() throws Exception {
        // A path with dot segments matches no screen, so the start screen opens.
        device.runSteps("open " + LINK + "recipes/../../app/unknown");
        assertEquals(DefaultWelcomeActivity.class, device.front().getClass());
    }

    @Test
    public void aLinkWithAPercentSignInItsPathOpensTheScreenOfItsPath() throws Exception {
        // The percent-encoded %25 in the path still routes by its first segment.
        device.runSteps("open " + LINK + "products/100%25-juice");
        assertEquals(ProductsActivity.class, device.front().getClass());
    }

    @Test
    public void aBranchLinkOpensTheScreenOfItsDeeplinkPath() throws Exception {
        // The screen comes from the percent-encoded deeplink path in the query; the handling
        // metric is logged with Error at 0.0.
        device.runSteps("open https://landeza.app.link/?%24deeplink_path=app%2Foffers&~channel=email");
        assertEquals("https://www.amazon.com:443/wholefoodsapp/promotions", device.webUrl());
        assertTrue(logged("HandleBranchLinkData counters={Error=0.0}"));
    }

    @Test
    public void aManifestAboveTheAppsVersionBlocksTheAppWithTheUpdateScreen() throws Exception {
        // Minimum and suggested patch are both 2, above the app's 1, so the app must block with
        // the update screen.
        serveManifest("2", "2");
        device.runSteps("back");
        assertEquals(AppUpdateActivity.class, waitFor(AppUpdateActivity.class).getClass());
        // With the default installer, the update button opens a market link for the app's package.
        assertEquals("market://details?id=com.landeza.wholefoodsmarket", tapUpdate(R.id.app_update_button));

        // Once the installer is set to a different store's package, the same button opens that
        // store's link.
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.landeza.wholefoodsmarket", "com.amazon.venezia");
        // The update screen still offers the Prime code, which opens its own screen; back returns
        // to the update screen.
        device.perform("tap Show Prime code");
        assertEquals(FAUPrimeCodeActivity.class, device.front().getClass());
        device.perform("back");

        assertEquals("amzn://apps/android?p=com.landeza.wholefoodsmarket", tapUpdate(R.id.app_update_button));
    }

    @Test
    public void aManifestWithASuggestedVersionAboveTheAppsShowsTheNagDialog() throws Exception {
        // The minimum equals the app's patch and only the suggested one is above it, so a dialog
        // nags instead of blocking.
        serveManifest("1", "2");
        device.runSteps("");
        waitFor(DefaultWelcomeActivity.class);
        AlertDialog nag = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals("A new version is out", shadowOf(nag).getTitle());
        // button1 is the dialog's positive button.
        assertEquals("market://details?id=com.landeza.wholefoodsmarket", tapUpdate(android.R.id.button1));
    }

    @Test
    public void aManifestAtTheAppsVersionShowsNothing() throws Exception {
        serveManifest("1", "1");
        // The wait gives the background manifest fetch time to finish before checking that no
        // dialog appeared.
        device.runSteps("wait 1000;;" + DISMISS);

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnreadableManifestLeavesTheAppUsable() throws Exception {
        // The min text closes the patch value early and adds an invalid one, so the manifest can't
        // be parsed.
        serveManifest("1, \"minor\": x", "2");
        device.runSteps("wait 1000;;" + DISMISS);

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Serves an update manifest with these minimum and suggested patch versions (the app's is 1). */
    private void serveManifest(String min, String nag) throws Exception {
        Path manifest = Files.createTempFile("update-manifest", ".json");
        // E.g. serveManifest("1", "2") serves minimum 1.0.1 and suggested 1.0.2 with the nag
        // title.
        Files.writeString(manifest, "{\"min_version\": {\"major\": 1, \"minor\": 0, \"patch\": " + min
                + "}, \"nag_version\": {\"major\": 1, \"minor\": 0, \"patch\": " + nag
                + "}, \"nag_title\": \"A new version is out\"}");
        MobileManifestService service = new MobileManifestService(manifest.toString());
        // Started with URL_PROPERTY, and added to services so that tearDown stops it.
        service.start(MobileManifestService.URL_PROPERTY);
        services.add(service);
    }

    /** The activity in front once it is of that type (the manifest comes in the background). */
    private Activity waitFor(Class<? extends Activity> screen) throws Exception {
        // Up to 50 waits of 100 ms of device time; if the type never matches, the screen in front
        // is returned anyway and the caller's assert fails.
        for (int i = 0; i < 50 && device.front().getClass() != screen; i++) {
            device.perform("wait 100");
        }
        return device.front();
    }

    /** Taps the update button of the screen or dialog in front; the link it opens. */
    private String tapUpdate(int button) {
        // A dialog, once any has been shown, is searched before the activity in front.
        View update = ShadowDialog.getLatestDialog() != null ? ShadowDialog.getLatestDialog().findViewById(button)
                : device.front().findViewById(button);
        update.performClick();
        // Lets the click's posted work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each tap is read once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    private Class<?> shownFragment(Class<? extends Activity> screen) {
        // Checks the screen first, so a wrong screen fails here rather than in the cast or lookup
        // below.
        assertEquals(screen, device.front().getClass());
        FragmentActivity front = (FragmentActivity) device.front();
        return front.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    /** Whether the app logged a line with that text (its metrics), given a moment for its background work. */
    private static boolean logged(String text) throws InterruptedException {
        // Polls up to 50 times 20 ms, about one second of real time, since background threads
        // write the log.
        for (int i = 0; i < 50 && ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(text)); i++) {
            Thread.sleep(20);
        }
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    private String shownText(int id) {
        return String.valueOf(((TextView) device.front().findViewById(id)).getText());
    }

    private static Class<?> picked() throws ClassNotFoundException {
        // A one-element array lets the lambda store the intent the picker hands over.
        final Intent[] picked = new Intent[1];
        StartupActivityPicker.determineAndHandleStartupIntent(RuntimeEnvironment.getApplication(), intent -> picked[0] = intent);
        return Class.forName(picked[0].getComponent().getClassName());
    }
}
