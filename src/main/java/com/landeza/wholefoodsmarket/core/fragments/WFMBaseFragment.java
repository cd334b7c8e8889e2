/*
 * Base fragment that hands every navigation request to its host activity and caches one text
 * color. onAttach rejects any activity that does not implement IWFMApplicationNavigation and
 * stores the cast reference. Every forwarding method dereferences that reference, so they work
 * only once the fragment is attached. onStart and onStop report to the New Relic
 * ApplicationStateMonitor, and onResume asks the host to close the navigation drawer each time the
 * fragment resumes.
 */
package com.landeza.wholefoodsmarket.core.fragments;

import android.app.Activity;
import androidx.fragment.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.landeza.wholefoodsmarket.core.R;
import com.landeza.wholefoodsmarket.core.common.IWFMApplicationNavigation;

@Instrumented
public class WFMBaseFragment extends Fragment implements TraceFieldInterface {

    /**
     * Set in onAttach and used by every forwarding method below, so it is null before the first
     * attach.
     */
    private IWFMApplicationNavigation mApplicationNavigation;

    /**
     * Resolved color value of R.color.blacktextcolor, filled in onAttach; it stays 0 until then.
     */
    protected int black;

    public void closeGlobalMenu() {
        mApplicationNavigation.closeGlobalMenu();
    }

    public void closeNavigationDrawer() {
        mApplicationNavigation.closeNavigationDrawer();
    }

    /**
     * Needs an attached activity, because it reads resources through getActivity().
     */
    protected String extractString(int resId) {
        return getActivity().getResources().getString(resId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a wrong host fail as soon as it attaches, rather than at the first
        // navigation call.
        if (!(activity instanceof IWFMApplicationNavigation)) {
            throw new ClassCastException(activity.toString()
                    + " must implement WFMBaseFragment.IApplicationNavigation");
        }
        mApplicationNavigation = (IWFMApplicationNavigation) activity;
        // This runs after the cast succeeds, so the color is set only for a valid host.
        black = getActivity().getResources().getColor(R.color.blacktextcolor);
    }

    @Override
    public void onResume() {
        super.onStart();
        // Runs on every resume, so a fragment that comes back to the front asks the host to close
        // the drawer each time.
        closeNavigationDrawer();
    }

    @Override
    public void onStart() {
        // The start is reported before the superclass call, and onStop reports the stop after its
        // own, so the monitor's two calls bracket the fragment's handling.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    public void openNavigationDrawer() {
        mApplicationNavigation.openNavigationDrawer();
    }

    public void performPodAction(Object podData) {
        mApplicationNavigation.performPodAction(podData);
    }

    public void showCard(Fragment fragment, String tag) {
        mApplicationNavigation.showCard(fragment, tag);
    }

    /**
     * The style value is passed through unchanged; only the host decides what it means.
     */
    public void showCustomCard(Fragment fragment, String tag, int style) {
        mApplicationNavigation.showCustomCard(fragment, tag, style);
    }

    public void showFrameInContentLayout(Fragment fragment, String tag) {
        mApplicationNavigation.showFrameInContentLayout(fragment, tag);
    }

    /**
     * Both animation values go to the host as given, in this order.
     */
    public void showFrameInContentLayout(Fragment fragment, String tag,
            int animation, int animation2) {
        mApplicationNavigation.showFrameInContentLayout(fragment, tag,
                animation, animation2);
    }

    public void showGlobalMenu() {
        mApplicationNavigation.showGlobalMenu();
    }

    public void showHomeFragment() {
        mApplicationNavigation.showHomeFragment();
    }

    public void showStoreFragment() {
        mApplicationNavigation.showStoreFragment();
    }

    public void updateHeader(int imageResourceId, String title) {
        mApplicationNavigation.updateHeader(imageResourceId, title);
    }

}
