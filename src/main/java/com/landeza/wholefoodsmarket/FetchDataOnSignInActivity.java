/*
 * Shows a spinner while post-sign-in work runs, then moves the user on once the cache refresh
 * finishes. onResume runs the sign-in hooks and the cached-data fetch, always records sign-in
 * metrics afterwards, and finishes at once when a stored flag asks to skip navigation. The
 * activity stays registered on the application event bus from onCreate to onDestroy. It starts a
 * next screen only when a ForceCacheRefreshComplete event reaches it: either the activity named in
 * the launching intent or the startup tabbed activity.
 */
package com.landeza.wholefoodsmarket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.service.CachedDataManager;
import com.landeza.wholefoodsmarket.util.DataStore;

import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for fetching cached data after a sign in. Will trigger a navigation to the actual activity when ready
 */

public class FetchDataOnSignInActivity extends WFMActivity {
    public static final String INTENT_DATA = "wholefoodsmarket://FetchDataOnSignInActivity";

    private static final Logger LOGGER = LoggerFactory.getLogger(FetchDataOnSignInActivity.class);

    protected ProgressBar spinner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_data_on_sign_in);

        spinner = (ProgressBar) findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        WFMApplication wfmInstance = WFMApplication.wfmInstance;
        wfmInstance.getEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        WFMApplication application = WFMApplication.wfmInstance;
        CachedDataManager manager = application.getCachedDataManager();

        // The three calls run in this order; the finally block records success metrics even if one
        // of them throws, though the exception still propagates and skips the flag check below.
        try {
            WFMApplication.fromContext(this).onSignInEvent();
            manager.fetchDataOnSignIn();
            WFMApplication.fromContext(this).onPrimeStatusDeterminedAfterSignIn();
        } finally {
            recordSignInSuccessMetrics();
        }

        // A true flag finishes the activity straight away; it stays subscribed to the event bus
        // until onDestroy unregisters it.
        boolean preventNavigationSignInSuccess = DataStore.getBoolean("preventNavigateOnSignInSuccess");
        if (preventNavigationSignInSuccess) {
            LOGGER.debug("preventing navigation after sign in");
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WFMApplication wfmInstance = WFMApplication.wfmInstance;
        wfmInstance.getEventBus().unregister(this);
    }

    @Subscribe
    public void onForceCacheRefreshCompleteEvent(Events.ForceCacheRefreshComplete e) {
        startActivity(determineNextIntent());
    }

    private Intent determineNextIntent() {
        Intent intent = new Intent();
        Class nextActivityClass = null;

        try {
            Bundle data = getIntent().getExtras();

            if (data != null) {
                String originatingParentClass = data.getString("OriginatingParentClass");

                if (originatingParentClass != null) {
                    // A class name that cannot be loaded is logged and leaves nextActivityClass
                    // null, so the startup fallback below is used with only its own flags.
                    nextActivityClass = Class.forName(originatingParentClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
        } catch (ClassNotFoundException e) {
            LOGGER.warn("Caught exception when attempting to get Bundle info or create class", e);
        }

        // Fallback when no originating class was loaded: the startup tabbed activity opens in a
        // new task, and CLEAR_TASK removes whatever that task already held.
        if (nextActivityClass == null) {
            nextActivityClass = StartupActivityPicker.getStartupTabbedActivityClass();
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.setAction(nextActivityClass.getName());
        intent.setClass(this, nextActivityClass);
        intent.setAction(nextActivityClass.getName());

        return intent;
    }

    private void recordSignInSuccessMetrics() {
        WFMApplication.wfmInstance.getClickstreamMetricsHelper();
        WfmMinervaManager minervaManager = WFMApplication.wfmInstance.appComponent.getMinervaManager();

        minervaManager.recordClickStreamMetric("SignIn", "Success");

        // Each call records the generic SignIn success, then exactly one of the prime or non-prime
        // variants, chosen by whether the stored prime info has WFM benefits.
        if (PrimeInfoDao.getInstance().getPrimeInfo().getHasWfmBenefits()) {
            minervaManager.recordClickStreamMetric("SignInPrime", "Success");
        } else {
            minervaManager.recordClickStreamMetric("SignInNonPrime", "Success");
        }
    }
}
