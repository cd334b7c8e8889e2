package com.landeza.wholefoodsmarket.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMErrorFragment;
import com.landeza.wholefoodsmarket.WFMTabActivity;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.TabNavigationListener;
import com.landeza.wholefoodsmarket.util.TabNavigationListenerDelegate;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

/**
 * Base class for tab activities which house a single WfmWebViewFragment,
 * navigated using a {@link BottomNavigationView}.
 */
public abstract class WfmWebViewTabActivity extends WFMTabActivity
        implements TabNavigationListenerDelegate {

    /**
     * Hidden layout inflated behind the web view.
     */
    private RelativeLayout invisibleListLayout;
    private ProgressBar spinner;
    private boolean isErrorViewFragmentShown;
    private boolean isErrorViewFragmentTransactionPending;
    /**
     * True only between onPostResume and onSaveInstanceState; fragment commits outside that window
     * would throw after state is saved.
     */
    private boolean isFragmentTransactionSafe;
    private WfmWebViewFragment webViewFragment;
    private TabNavigationListener tabNavigationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede the findViewById calls below, which read from this layout.
        setContentView(getContentViewId());

        startShoppingListJSUI();

        spinner = (ProgressBar) findViewById(getSpinnerId());

        initWebViewFragment();

        // metricsFactory and clickstreamMetricsHelper are inherited fields and must be set by the
        // superclass onCreate.
        initBottomNavigationView(metricsFactory, clickstreamMetricsHelper);
    }

    /**
     * Initialize the shopping list JSUI that is hidden behind the WebView. Hide
     * it until the WebView is showing.
     */
    private void startShoppingListJSUI() {
        this.invisibleListLayout = (RelativeLayout) findViewById(R.id.shopping_list_layout);
        // GONE until onResume changes it to INVISIBLE, so it takes layout space but still isn't
        // drawn.
        this.invisibleListLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refresh the bottom navigation bar state.
        tabNavigationListener.updateNavigationBarState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.invisibleListLayout.setVisibility(View.INVISIBLE);

        // The Welcome Screen should not be visible after the User has reached a tab.
        DataStore.putBoolean("welcomeScreenCompleted", true);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isFragmentTransactionSafe = true;
        // If a request was made to show the error view fragment but it couldn't be done because
        // we weren't safe to commit a transaction, make the fragment visible now.
        if (isErrorViewFragmentTransactionPending) {
            commitErrorViewFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isFragmentTransactionSafe = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // If the fragment contains a web view, check whether that
        // web view has anywhere it can go back to and go there before
        // allowing the super to exit the activity
        final Fragment fragment = getActivityFragment();
        if (fragment instanceof WfmWebViewFragment) {
            final WfmWebViewFragment webViewFragment = ((WfmWebViewFragment) fragment);
            if (webViewFragment.getWebView().canGoBack()) {
                webViewFragment.getWebView().goBack();
                return;
            }
        }
        // Back pops the error screen when it is shown, so a new error can show it again.
        isErrorViewFragmentShown = false;
        super.onBackPressed();
    }

    @Override
    public void navigateToSameTab() {
        final Fragment fragment = getActivityFragment();
        if (fragment instanceof WfmWebViewFragment) {
            ((WfmWebViewFragment) fragment).loadWfmPage();
        }
    }

    @Override
    public void navigateToDifferentTab(final Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Prevent re-instantiating the activity if it's already running.
        startActivityIfNeeded(intent, 0);

        // Disable animations when switching tabs.
        overridePendingTransition(0, 0);
    }

    public ProgressBar getSpinner() {
        return spinner;
    }

    /**
     * Set a flag to tell the WebView fragment that the next time it starts it should
     * reload the WFM page, and show a view letting the user know there was an error.
     */
    public void showErrorView() {
        commitErrorViewFragment();
    }

    private void commitErrorViewFragment() {
        // Guards against stacking several error screens for repeated failures.
        if (isErrorViewFragmentShown) {
            return;
        }

        if (isFragmentTransactionSafe) {
            // Marks the web view to reload when it comes back after the error screen is popped.
            final Fragment currentFragment = getActivityFragment();
            if (currentFragment instanceof WfmWebViewFragment) {
                webViewFragment = (WfmWebViewFragment) currentFragment;
            }
            if (webViewFragment != null) {
                webViewFragment.setReloadWfmPageOnNextStart(true);
            }

            final WFMErrorFragment errorFragment = new WFMErrorFragment();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(0, 0, 0, 0);
            transaction.replace(R.id.fragment_container, errorFragment);
            // Added to the back stack so refreshErrorView or Back can restore the web view.
            transaction.addToBackStack(null);
            transaction.commit();
            this.recordPageViewClickstreamMetric("ErrorScreenShown");
            isErrorViewFragmentShown = true;
            isErrorViewFragmentTransactionPending = false;
        } else {
            isErrorViewFragmentTransactionPending = true;
        }
    }

    /**
     * Dismiss the error view by popping it off the back stack and record the refresh.
     */
    public void refreshErrorView(View view) {
        // Cleared before popping so a new error can show once the reload fails again.
        isErrorViewFragmentShown = false;
        // Pops synchronously; if nothing is on the back stack this does nothing, yet the refresh
        // metric is still recorded.
        getSupportFragmentManager().popBackStackImmediate();
        this.recordPageViewClickstreamMetric("ErrorScreenRefresh");
    }

    protected int getContentViewId() {
        return R.layout.activity_wfm_webview;
    }

    protected abstract WfmWebViewFragment getWebViewFragment();

    private void initWebViewFragment() {
        // Skips setup when a subclass layout has no container, leaving webViewFragment null so a
        // later error view would fail.
        if (findViewById(R.id.fragment_container) != null) {
            final Fragment restoredFragment = getActivityFragment();
            if (restoredFragment != null) {
                if (restoredFragment instanceof WfmWebViewFragment) {
                    webViewFragment = (WfmWebViewFragment) restoredFragment;
                }
                return;
            }
            webViewFragment = this.getWebViewFragment();

            final FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(0, 0, 0, 0);
            // Uses add, not replace, so it relies on the container being empty at creation.
            transaction.add(R.id.fragment_container, webViewFragment);
            transaction.commit();
        }
    }

    private void initBottomNavigationView(
          final MetricsFactory metricsFactory, final ClickstreamMetricsHelper clickstreamMetricsHelper) {
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        tabNavigationListener = new TabNavigationListener(this, this, bottomNavigationView, metricsFactory, clickstreamMetricsHelper);
        bottomNavigationView.setOnNavigationItemSelectedListener(tabNavigationListener);
        tabNavigationListener.configureTabs();
    }

    @IdRes
    private int getSpinnerId() {
        return R.id.spinner;
    }

    private Fragment getActivityFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(R.id.fragment_container);
    }
}
