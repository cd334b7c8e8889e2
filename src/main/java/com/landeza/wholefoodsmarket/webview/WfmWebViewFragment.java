/*
 * An abstract fragment that hosts a WfmWebView and loads the web app page for a subclass's route
 * and page type. onCreateView builds the WebView, attaches WfmWebViewClient and two JavaScript
 * bridge objects, and registers for EventBus events. onActivityCreated then performs the first
 * load. Each load shows the store bar, records LoadStart and loads the URL through the SSO cookie
 * callback. The client later reports completion back through isLoadStarted, setLoadStarted and
 * finishedLoadingWfmPage. A DataChangeEvent for all routes schedules a reload that runs on the
 * next onResume.
 */
package com.landeza.wholefoodsmarket.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.WFMTabActivity;
import com.landeza.wholefoodsmarket.appheader.AppHeader;
import com.landeza.wholefoodsmarket.appheader.DSStoreBar;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.client.mas.stores.model.StoreModel;
import com.landeza.wholefoodsmarket.concurrency.NoOpCallback;
import com.landeza.wholefoodsmarket.react.WFMReactArguments;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.util.StoreSelectorHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class WfmWebViewFragment extends Fragment {

    /**
     * Page scripts reach the two bridge objects as window.Android and window.WfmAndroid.
     */
    private static final String WFM_LEGACY_JS_INTERFACE_KEY = "Android";
    private static final String WFM_AWI_JS_INTERFACE_KEY = "WfmAndroid";
    private WfmWebView webView;

    private WfmWebViewClient webViewClient;
    private WfmWebViewJavascriptInterface legacyJavascriptInterface;
    private WfmAWIJavascriptInterface wfmAWIJavascriptInterface;

    private MetricsFactory metricsFactory;
    private EventBus eventBus;
    private WFMApplication application;
    private CustomerStoreManager customerStoreManager;
    private final AuthenticationManager authenticationManager;
    /**
     * Set by an all-routes DataChangeEvent and consumed, then cleared, by reloadWfmPageIfNecessary
     * in onResume.
     */
    private boolean reloadWfmPageOnNextStart;
    /**
     * Set by loadWebPage and cleared by the client once it records LoadEnd, so each LoadStart gets
     * at most one LoadEnd.
     */
    private boolean loadStarted;
    /**
     * A one-shot override: the next loadWfmPage loads this link instead of getRoute() and then
     * clears it.
     */
    private String redirectPageLink;
    protected AppHeader appHeader;
    /**
     * True only between onResume and onPause. It keeps a hidden fragment from opening the store
     * selector.
     */
    private boolean activityIsVisible;

    /**
     * All dependencies come from the static WFMApplication instance, so that instance must exist
     * whenever the system creates this fragment, including on re-creation.
     */
    public WfmWebViewFragment() {
        super();
        this.application = WFMApplication.wfmInstance;
        this.metricsFactory = this.application.getMetricsFactory();
        this.eventBus = this.application.getEventBus();
        this.customerStoreManager = this.application.getCustomerStoreManager();
        this.authenticationManager = this.application.getAuthenticationManager();
        this.reloadWfmPageOnNextStart = false;
        this.loadStarted = false;
        this.redirectPageLink = null;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wfm_webview,
            container, false);

        this.appHeader = view.findViewById(R.id.header);
        this.appHeader.handleClickEvent(getActivity());

        this.webView = view.findViewById(R.id.webView);

        // The client reads getPageType() in its constructor, so the subclass's page type must be
        // available when the view is created.
        this.webViewClient = new WfmWebViewClient(this, this.metricsFactory, this.application.appComponent.getMinervaManager());
        this.webView.setWebViewClient(this.webViewClient);

        this.legacyJavascriptInterface = new WfmWebViewJavascriptInterface(
            this.webView, this.eventBus, new WFMReactArguments(), this.application,
            this.customerStoreManager, this.getPageType(), this.application.appComponent.getMinervaManager());

        this.webView.addJavascriptInterface(
            this.legacyJavascriptInterface, WFM_LEGACY_JS_INTERFACE_KEY);

        this.wfmAWIJavascriptInterface = new WfmAWIJavascriptInterface(this.webView, this.application, this.getPageType(),
                this.application.getMetricsFactory(), this.application.getAuthenticationManager(), this, this.application.appComponent.getMinervaManager());

        this.webView.addJavascriptInterface(this.wfmAWIJavascriptInterface, WFM_AWI_JS_INTERFACE_KEY);

        // Registering an already registered subscriber makes greenrobot EventBus throw, and
        // onCreateView can run again for the same fragment instance.
        if (!this.eventBus.isRegistered(this)) {
            this.eventBus.register(this);
        }

        return view;
    }

    public boolean canGoback() {
        return this.webView != null && this.webView.canGoBack();
    }

    public void goBack() {
        if (this.webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadWfmPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs before the visibility flag is set. A reload requested while the fragment was
        // paused happens as soon as it resumes.
        this.reloadWfmPageIfNecessary();
        this.activityIsVisible = true;
    }

    @Override
    public void onPause() {
        this.activityIsVisible = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // This undoes the registration made in onCreateView, so events are not delivered to a
        // fragment without a view.
        if (this.eventBus.isRegistered(this)) {
            this.eventBus.unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onDataChangeEvent(Events.DataChangeEvent e) {
        // Other change events are ignored. The reload is deferred: if the fragment is already
        // resumed, it waits until the fragment is paused and resumed again.
        if (e.isAllRoutes()) {
            this.setReloadWfmPageOnNextStart(true);
        }
    }

    @Subscribe
    public void onLaunchStoreSelectorEvent(Events.LaunchStoreSelectorEvent e) {
        // The event is dropped when the fragment is not visible, so only the visible fragment
        // opens the selector.
        if (this.activityIsVisible) {
            StoreSelectorHelper.launchStoreSelector(this.getActivity());
        }
    }

    protected abstract String getRoute();
    protected abstract String getPageType();

    public WfmWebView getWebView() {
        return this.webView;
    }

    public WfmWebViewClient getWebViewClient() {
        return this.webViewClient;
    }

    public void setReloadWfmPageOnNextStart(boolean reloadWfmPageOnNextStart) {
        this.reloadWfmPageOnNextStart = reloadWfmPageOnNextStart;
    }

    public void setRedirectPageLink(String redirectPageLink) {
        this.redirectPageLink = redirectPageLink;
    }

    public void reloadWfmPageIfNecessary() {
        if (this.reloadWfmPageOnNextStart) {
            this.loadWfmPage();
            this.reloadWfmPageOnNextStart = false;
        }
    }

    public void loadWfmPage() {
        this.showStoreBar();
        // For example, after setRedirectPageLink(link), one loadWfmPage opens link and every later
        // call opens getRoute() again.
        if (this.redirectPageLink != null) {
            this.loadWebPage(this.redirectPageLink);
            this.redirectPageLink = null;
        } else {
            this.loadWebPage(this.getRoute());
        }
    }

    /**
     * Shows the chosen store in the header's store bar.
     */
    private void showStoreBar() {
        // Only success is handled. On failure the header keeps whatever store bar it had. A new
        // store bar is built on every load.
        this.customerStoreManager.getCustomerStoreAsync(new NoOpCallback<StoreModel>() {
            @Override
            public void onSuccess(StoreModel store) {
                final DSStoreBar storeBar = new DSStoreBar(appHeader.getContext(), null);
                storeBar.updateStoreBar(store.getName(), store.getAddress());
                appHeader.setStoreBar(storeBar);
            }
        });
    }

    public void loadWebPage(String url) {
        // LoadStart and the flag are recorded before the cookie step. The WebView loads the URL
        // only when the authentication manager runs the callback.
        this.recordClickstreamMetric("LoadStart");
        this.loadStarted = true;

        Runnable loadUrlCallback = () -> {
            this.webView.loadUrl(url);
        };

        // The SSO cookie is set on the WFM domain before the page is loaded.
        this.authenticationManager.setSsoCookieToWFMDomain(loadUrlCallback);
    }

    public void finishedLoadingWfmPage() {
        // This empties the back/forward list after each finished load, so canGoback() reports
        // false until the user navigates within the page again.
        this.webView.clearHistory();
    }

    public boolean isLoadStarted() {
        return this.loadStarted;
    }

    public void setLoadStarted(boolean loadStarted) {
        this.loadStarted = loadStarted;
    }

    public void recordClickstreamMetric(String metric) {
        // The metric is recorded only when the host is a WFMTabActivity. In any other host it is
        // silently dropped.
        if (WfmWebViewFragment.this.getActivity() instanceof WFMTabActivity) {
            ((WFMTabActivity)WfmWebViewFragment.this.getActivity()).recordPageViewClickstreamMetric(metric);
        }
    }

}
