package com.landeza.wholefoodsmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.landeza.wholefoodsmarket.order.OrderFragment;
import com.landeza.wholefoodsmarket.tabs.OrderActivity;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.tabs.ProductsActivity;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;
import com.landeza.wholefoodsmarket.tabs.ShoppingListActivity;
import com.landeza.wholefoodsmarket.tabs.UnauthenticatedFragment;
import com.landeza.wholefoodsmarket.util.DataStore;

import java.util.List;

import androidx.fragment.app.FragmentActivity;

import launcher.Launcher;
import localservices.LocalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start as the manifest makes it (StartupActivity, from the launcher icon), run through
 * the start command's host with the local services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class})
public class StartTest {
    private static final String CONTENT = "https://www.amazon.com:443/wholefoodsapp/app/v1/content/";
    private static final String SALES_FLYER = "https://www.grocer.example/sales-flyer?source=webApp&authenticated=no&store-id=10145";
    private static final String DISMISS = "smash WfmSMASH.dismissWelcomeScreen {\"signIn\":false}";

    private final Launcher device = new Launcher();
    private List<LocalService> services;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        services = Launcher.startServices();
    }

    @After
    public void tearDown() {
        services.forEach(LocalService::stop);
    }

    @Test
    public void aNewUserGetsTheWelcomePage() throws Exception {
        device.runSteps("");

        assertEquals(DefaultWelcomeActivity.class, device.front().getClass());
        assertEquals(CONTENT + "welcome/welcome.html", device.webUrl());
    }

    @Test
    public void dismissingTheWelcomeWithoutSignInOpensTheSavingsTabOfTheDefaultStore() throws Exception {
        device.runSteps(DISMISS);

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals(SALES_FLYER, device.webUrl());
    }

    @Test
    public void backLeavesTheAppFromATopTabAndTheNextStartGoesStraightToIt() throws Exception {
        device.runSteps(DISMISS + ";;back");
        assertNull(device.front());

        device.runSteps("");

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals(SALES_FLYER, device.webUrl());
    }

    @Test
    public void eachTabOfTheBottomBarOpensItsScreenAndPage() throws Exception {
        device.runSteps(DISMISS);

        device.perform("tap Home");
        assertEquals(PrimeCodeActivity.class, device.front().getClass());
        assertEquals(CONTENT + "prime-code/prime-code.html", device.webUrl());
        device.perform("tap Order");
        assertEquals(OrderFragment.class, shownFragment(OrderActivity.class));
        device.perform("tap Products");
        assertEquals(ProductsActivity.class, device.front().getClass());
        assertEquals("https://www.shop.example/products?source=webApp&authenticated=no&store=10145", device.webUrl());
        device.perform("tap List");
        assertEquals(UnauthenticatedFragment.class, shownFragment(ShoppingListActivity.class));
        device.perform("tap Savings");
        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals(SALES_FLYER, device.webUrl());
    }

    @Test
    public void thePickerShowsTheWelcomeOnlyToANewSignedOutUser() throws Exception {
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

    private Class<?> shownFragment(Class<? extends Activity> screen) {
        assertEquals(screen, device.front().getClass());
        FragmentActivity front = (FragmentActivity) device.front();
        return front.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    private static Class<?> picked() throws ClassNotFoundException {
        final Intent[] picked = new Intent[1];
        StartupActivityPicker.determineAndHandleStartupIntent(RuntimeEnvironment.getApplication(), intent -> picked[0] = intent);
        return Class.forName(picked[0].getComponent().getClassName());
    }
}
