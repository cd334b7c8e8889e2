/*
 * Walks the app from its start along a fixed path of screens, each reached by a touch at a view's
 * centre, and after every touch checks the topmost window. The Launcher runs the app and settles
 * it after each step. assertUsable walks the view tree, skipping children wholly covered by a
 * later sibling, and for each control uses touched to repeat the window's hit test at its centre.
 * Each test starts its own local services and stops them afterwards.
 */
package com.landeza.wholefoodsmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.landeza.wholefoodsmarket.directship.DSCartWebViewFragment;
import com.landeza.wholefoodsmarket.directship.DSMainWebViewFragment;
import com.landeza.wholefoodsmarket.order.OrderFragment;
import com.landeza.wholefoodsmarket.shoppinglist.ASLWebViewFragment;
import com.landeza.wholefoodsmarket.tabs.AccountActivity;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.tabs.ProductsActivity;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;
import com.landeza.wholefoodsmarket.tabs.UnauthenticatedFragment;

import java.util.List;

import launcher.Launcher;
import localservices.LocalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp, reached by touches on
 * the screen: each control and text shown has a size, lies on the screen, and a control takes the
 * touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class})
public class ScreenWalkTest {
    // One Launcher per test. Its output directory is never set here, so the walk prints screens
    // but writes no PNGs.
    private final Launcher device = new Launcher();
    private List<LocalService> services;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Kept so that tearDown can stop each service.
        services = Launcher.startServices();
    }

    @After
    public void tearDown() {
        services.forEach(LocalService::stop);
        // The account is set part way through the walk. Clearing it keeps it out of the next
        // test's start.
        System.clearProperty("map.signin.account");
    }

    @Test
    public void eachScreenNearTheStartShowsItsControlsWhereATouchReachesThem() throws Exception {
        // An empty step list only starts the app from its launcher intent. perform prints a
        // failing step instead of throwing, so the assertions after each step are what fail the
        // test.
        device.runSteps("");
        assertUsable();
        device.perform("smash WfmSMASH.dismissWelcomeScreen {\"signIn\":false}");
        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertUsable();

        touch("Home");
        assertEquals(PrimeCodeActivity.class, device.front().getClass());
        touch("account_button");
        assertEquals(AccountActivity.class, device.front().getClass());
        touch("Order");
        assertEquals(OrderFragment.class, shownFragment());
        touch("Shop shipped items");
        assertEquals(DSMainWebViewFragment.class, shownFragment());
        // Hands the app, through its page bridge, shipping info named Home before the text naming
        // it is touched.
        device.perform("js WfmAndroid.updateShippingInfo ['{\"callbackId\":\"2\",\"params\":{\"name\":\"Home\",\"city\":\"Austin\",\"zipcode\":\"78701\"}}']");
        touch("Shipping to Home");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        touch("Got it");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        touch("cartButton");
        assertEquals(DSCartWebViewFragment.class, shownFragment());
        touch("List");
        assertEquals(UnauthenticatedFragment.class, shownFragment());
        // Set before the sign-in touch, so that the sign-in flow finds an account.
        System.setProperty("map.signin.account", "amzn1.account.TEST|Jane Doe");
        touch("Sign in");
        assertEquals(ASLWebViewFragment.class, shownFragment());
        touch("Products");
        assertEquals(ProductsActivity.class, device.front().getClass());
    }

    /** Touches the view's centre, then checks the screen it leads to. */
    private void touch(String textOrId) throws Exception {
        device.perform("touch " + textOrId);
        assertUsable();
    }

    /**
     * Each control and text shown in the window on top has a size, lies on the screen, and (a control)
     * takes a touch at its centre. Robolectric lays out no WebView, so a WebView's measured size counts.
     */
    private void assertUsable() {
        // roots() lists the topmost window first, so while a dialog shows, only the dialog is
        // checked.
        View window = device.roots().get(0);
        assertUsable(window, window);
    }

    private void assertUsable(View view, View window) {
        if (!view.isShown()) {
            return;
        }
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (view.isClickable() || text || view instanceof WebView) {
            String name = device.front().getClass().getSimpleName() + ": " + (text ? ((TextView) view).getText()
                    : view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId()));
            // A WebView is measured but not laid out here, so its width and height read 0.
            int width = view instanceof WebView ? view.getMeasuredWidth() : view.getWidth();
            int height = view instanceof WebView ? view.getMeasuredHeight() : view.getHeight();
            assertTrue(name + " is 0 px", width > 0 && height > 0);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            // Screen pixels are compared with the decor view. At xhdpi the phone is 720 by 1480
            // px, so a view 200 px wide at x 600 ends at 800 and fails.
            assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + width <= window.getWidth()
                    && at[1] + height <= window.getHeight());
            if (view.isClickable()) {
                // Integer halves: a view at (40, 100) of 201 by 48 px is touched at (140, 124).
                View reached = touched(window, at[0] + width / 2, at[1] + height / 2);
                // A hit on a clickable child of this view climbs back to it and counts. A hit
                // elsewhere climbs to the root and fails the check.
                while (reached != null && reached != view && reached.getParent() instanceof View) {
                    reached = (View) reached.getParent();
                }
                assertEquals(name + " is covered", view, reached);
            }
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A child hidden under a later full-size sibling, such as a fragment under
                // another, cannot be seen, so it is not checked.
                if (!coveredBySibling(group, i)) {
                    assertUsable(group.getChildAt(i), window);
                }
            }
        }
    }

    /** Whether a later child with a background lies over the whole of this one, as a fragment added on top of another. */
    private static boolean coveredBySibling(ViewGroup group, int index) {
        View child = group.getChildAt(index);
        for (int i = index + 1; i < group.getChildCount(); i++) {
            View above = group.getChildAt(i);
            // Later children are drawn on top. A sibling without a background hides nothing.
            // Bounds are in the parent's coordinates, so equal bounds count as covering.
            if (above.isShown() && above.getBackground() != null && above.getLeft() <= child.getLeft() && above.getTop() <= child.getTop()
                    && above.getRight() >= child.getRight() && above.getBottom() >= child.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /** The view that takes a touch at that point: the topmost clickable view under it, as the window hands touches on. */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Right and bottom edges are exclusive. A view that is not VISIBLE takes no touch, and
        // neither do its children.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            // Children are tried from the last drawn to the first, so the one on top wins where
            // siblings overlap.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = touched(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // With no clickable child at the point, the view itself takes the touch if it is
        // clickable. Otherwise null lets the caller try the next sibling.
        return view.isClickable() ? view : null;
    }

    private Class<?> shownFragment() {
        // Throws if the front activity is not a FragmentActivity or its container holds no
        // fragment.
        return ((FragmentActivity) device.front()).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }
}
