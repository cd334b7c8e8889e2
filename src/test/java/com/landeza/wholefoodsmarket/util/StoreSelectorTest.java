/*
 * Walks the store choice through the launcher's device host with the local services running. A
 * page asks to change store and the selector opens as a modal. A SMASH call stores the chosen BU
 * and a navigation call closes the modal. The flyer and the order header then use that BU, also
 * after the app starts again. It also covers cancelling the selector, and the store manager
 * loading stores only on request.
 */
package com.landeza.wholefoodsmarket.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.landeza.wholefoodsmarket.ModalActivity;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.Singletons;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.client.mas.stores.model.StoreModel;
import com.landeza.wholefoodsmarket.initialize.StoreManagerInitializer;
import com.landeza.wholefoodsmarket.storelocator.StoreManager;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;

import java.util.List;

import launcher.Launcher;
import localservices.CharlieService;
import localservices.LocalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Choosing the store: a page opens the store selector, the selector page keeps the choice through
 * the SMASH plugin and closes, run through the start command's host with the local services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class})
public class StoreSelectorTest {
    // The flyer URL up to its store id; the assertions append the BU they expect.
    private static final String FLYER = "https://www.grocer.example/sales-flyer?source=webApp&authenticated=no&store-id=";
    // Leaves the welcome screen without signing in, then calls the page's Android.changeStore
    // bridge to open the selector.
    private static final String TO_THE_SELECTOR = "smash WfmSMASH.dismissWelcomeScreen {\"signIn\":false};;js Android.changeStore []";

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
    public void theChosenStoreDecidesTheFlyerAndTheHeaderAndOutlivesARestart() throws Exception {
        device.runSteps(TO_THE_SELECTOR);
        assertEquals(ModalActivity.class, device.front().getClass());
        assertEquals("https://www.amazon.com:443/wholefoodsapp/app/v1/content/store-selector/index.html", device.webUrl());

        device.perform("smash WfmSMASH.setSelectedStoreBU {\"storeBU\":10001}");
        // BU 10001 is stored first; closing the modal through the navigation stack then reveals
        // the flyer tab carrying that store id.
        device.perform("smash MASHNavStack.PerformNavigationStackSequence {\"operations\":[{\"op\":\"modalClose\"}]}");
        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals(FLYER + "10001", device.webUrl());
        device.perform("back");
        // Back on the last activity leaves none in front. runSteps with no steps then starts the
        // app again, and a flyer still carrying 10001 shows the choice outlived the restart.
        assertNull(device.front());

        device.runSteps("");
        assertEquals(FLYER + "10001", device.webUrl());
        device.perform("tap Order");
        device.perform("tap ds_ingress");
        // Going through Order and ds_ingress opens a screen whose store bar shows the stored
        // store's name.
        assertEquals("Store 10001", ((TextView) device.front().findViewById(R.id.store_bar_name)).getText().toString());
    }

    @Test
    public void cancellingTheSelectorKeepsTheStore() throws Exception {
        device.runSteps(TO_THE_SELECTOR + ";;back");

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        // Cancelling stores no BU, and the flyer falls back to store 10145.
        assertEquals(FLYER + "10145", device.webUrl());
        assertFalse(WFMApplication.wfmInstance.getCustomerStoreManager().getCustomerStoreBu().isPresent());
    }

    @Test
    public void theStoreManagerLoadsTheStoresOnlyWhenAskedWhileTheLocatorIsOff() throws Exception {
        final StoreManagerInitializer initializer = new StoreManagerInitializer(WFMApplication.wfmInstance);
        initializer.initialize(null);
        final StoreManager storeManager = initializer.getStoreManager();
        // Gives any background load time to happen; the empty list and zero /stores requests show
        // none was started.
        Thread.sleep(200);
        assertTrue(storeManager.getStores().isEmpty());
        assertEquals(0, ((CharlieService) services.get(0)).requestCount("/stores"));

        // updateStores has the list ready when it returns, since the next line reads it at once;
        // selectStore then writes the BU through to the customer store manager.
        storeManager.updateStores();
        final StoreModel store = storeManager.getStores().stream().filter(s -> s.getBu() == 10001).findFirst().get();
        assertEquals("Store 10001", store.getName());
        storeManager.selectStore(store);
        assertEquals(Integer.valueOf(10001), WFMApplication.wfmInstance.getCustomerStoreManager().getCustomerStoreBu().get());
    }
}
