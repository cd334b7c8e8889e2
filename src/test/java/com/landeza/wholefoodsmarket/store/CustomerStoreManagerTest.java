/*
 * Checks that the customer store manager starts with no store. Setting the same store BU twice
 * must post a single all-routes DataChangeEvent, because the second set counts as no change. The
 * test subscribes itself to the app's event bus right after resetting singletons, so it sees only
 * this run's events.
 */
package com.landeza.wholefoodsmarket.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.Singletons;
import com.landeza.wholefoodsmarket.WFMApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerStoreManagerTest {
    private final List<Events.DataChangeEvent> changes = new ArrayList<>();

    @Subscribe
    public void onDataChange(Events.DataChangeEvent event) {
        changes.add(event);
    }

    @Test
    public void postsOneChangeForTheSameStoreChosenTwice() throws Exception {
        Singletons.reset();
        final WFMApplication application = (WFMApplication) RuntimeEnvironment.getApplication();
        // Registering after Singletons.reset puts the subscription on the bus of the current
        // application state.
        application.getEventBus().register(this);
        final CustomerStoreManager storeManager = application.getCustomerStoreManager();
        assertFalse(storeManager.getCustomerStoreBu().isPresent());

        storeManager.setCustomerStoreBu(10001);
        storeManager.setCustomerStoreBu(10001);

        assertEquals(1, changes.size());
        assertTrue(changes.get(0).isAllRoutes());
    }
}
