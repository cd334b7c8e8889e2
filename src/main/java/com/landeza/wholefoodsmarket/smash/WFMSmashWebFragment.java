/*
 * MASH web fragment that hosts this app's web view and client and keeps the framework's child
 * navigation stack in step with the WebView's own history. It registers on the application event
 * bus in onCreate and unregisters in onDestroy. Between those calls, a matching data change event
 * marks the page for reload, and a matching load error event asks the activity to push its error
 * view. The pending reload is carried out in onStart by loading the stored "pendingLoad"
 * parameters into the existing web view.
 */
package com.landeza.wholefoodsmarket.smash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.amazon.mobile.mash.MASHWebFragment;
import com.amazon.mobile.mash.MASHWebView;
import com.amazon.mobile.mash.MASHWebViewClient;
import com.amazon.mobile.mash.api.NavigationParameters;
import com.amazon.mobile.mash.constants.WebConstants;
import com.amazon.mobile.mash.navigate.FragmentStackItem;
import com.amazon.mobile.mash.navigate.FragmentStateHandler;
import com.amazon.mobile.mash.navigate.NavigationStack;
import com.amazon.mobile.mash.navigate.WebViewNavigationState;
import com.amazon.mobile.mash.transition.TransitionType;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.ModalActivity;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WFMSmashWebFragment extends MASHWebFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMSmashWebFragment.class);

    private FragmentStackItem navigationItem;
    private EventBus eventBus;

    private WFMSmashWebView wfmSmashWebView;
    private WFMSmashWebViewClient wfmSmashWebViewClient;

    /**
     * Set by a matching data change event, by showErrorView, or by the activity through
     * setShouldReload. reloadIfNecessary consumes it and clears it.
     */
    private boolean reloadWebContentOnNextStart;

    public static WFMSmashWebFragment newInstance(String url) {
        WFMSmashWebFragment fragment = new WFMSmashWebFragment();
        fragment.setShouldReload(false);
        // The URL is wrapped into NavigationParameters that become the fragment arguments, and
        // reload starts off.
        NavigationParameters navigationParameters = NavigationParameters.get(url);
        fragment.setArguments(navigationParameters);
        return fragment;
    }

    public static MASHWebFragment newInstance(NavigationParameters navigationParameters) {
        WFMSmashWebFragment fragment = new WFMSmashWebFragment();
        fragment.setShouldReload(false);
        fragment.setArguments(navigationParameters);
        return fragment;
    }

    public WFMSmashWebView getWfmWebView() {
        return wfmSmashWebView;
    }

    @Override
    public void flush(FragmentStackItem stackItem) {
        // Resizes the child stack to the WebView's current index plus one. For example, size 5
        // with index 2 pops 2 entries to reach 3. Size 1 with index 3 pushes 3 NONE states to
        // reach 4. A null or empty history counts as index 0, which leaves one entry, and a
        // missing web view clears the stack.
        NavigationStack<WebViewNavigationState> childStack = stackItem.getChildStack();
        int size = childStack.size();
        if (wfmSmashWebView == null) {
            childStack.clear();
        } else {
            WebBackForwardList webBackForwardList = wfmSmashWebView.copyBackForwardList();
            int currentIndex;
            if (webBackForwardList == null || webBackForwardList.getSize() == 0) {
                currentIndex = 0;
            } else {
                currentIndex = webBackForwardList.getCurrentIndex();
            }
            // Convert the index into the number of items the child stack should hold
            currentIndex++;
            if (size > currentIndex) {
                childStack.pop(size - currentIndex);
            } else if (size < currentIndex) {
                for (int i = size; i < currentIndex; i++) {
                    childStack.push(new WebViewNavigationState(TransitionType.NONE));
                }
            }
        }
    }

    protected void setShouldReload(boolean shouldReload) {
        reloadWebContentOnNextStart = shouldReload;
    }

    @Override
    protected void setArguments(NavigationParameters arguments) {
        super.setArguments(arguments);
    }

    @Override
    public FragmentStateHandler createFragmentStateHandler(NavigationParameters args) {
        // Builds a fresh fragment of this type from the saved arguments.
        return newInstance(args);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // subscribe to data change and web view load error events until the fragment is destroyed
        WFMApplication instance = WFMApplication.fromContext(getContext());
        eventBus = instance.getEventBus();
        // Registration makes onDataChangeEvent and onWebViewLoadErrorEvent receive events.
        eventBus.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // reload the page if an event asked for it while this fragment was not in the foreground
        reloadIfNecessary();
    }

    @Override
    public void onDestroy() {
        // goes with the registration in onCreate
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected MASHWebView createWebView() {
        // The web view is kept for flush, reloads and the error URL. The home route becomes the
        // bookmark only when the host is a WFMSmashActivity and setNavigationState has already
        // run.
        wfmSmashWebView = new WFMSmashWebView(getActivity());
        wfmSmashWebView.init(getCordovaInterface());
        Context context = getContext();
        if (context instanceof WFMSmashActivity && navigationItem != null) {
            String bookmark = ((WFMSmashActivity) context).getHomeRoute();
            setBookmark(bookmark);
        }
        return wfmSmashWebView;
    }

    @Override
    protected MASHWebViewClient createWebViewClient() {
        // The client wraps the same web view and is later used to show or hide the fragment stack.
        wfmSmashWebViewClient = new WFMSmashWebViewClient(getCordovaInterface(), wfmSmashWebView);
        return wfmSmashWebViewClient;
    }

    @Override
    public void setNavigationState(FragmentStackItem navigationItem) {
        super.setNavigationState(navigationItem);
        // Kept so that createWebView can tell whether navigation state was assigned before the
        // view existed.
        this.navigationItem = navigationItem;
    }

    @Override
    public Intent getModalLaunchIntent(NavigationParameters params) {
        Uri uri = params.getTargetUri();
        Intent intent = new Intent(getActivity(), ModalActivity.class);
        intent.putExtra(WebConstants.getWebViewUrlKey(), uri.toString());
        // The modal gets the target URL and a metric derived from it. When the host is a
        // SMASHTabbedActivity, it also gets the current tab's home route.
        intent.putExtra("ModalMetric", MetricsHelper.getModalMetricFromUrl(uri.toString()));
        if (getActivity() instanceof SMASHTabbedActivity) {
            intent.putExtra("navigationTab", ((SMASHTabbedActivity) getActivity()).getHomeRoute());
        }
        return intent;
    }

    /**
     * Receive a data change event. If this fragment's URL matches, mark it for reload on the next start.
     */
    @Subscribe
    public void onDataChangeEvent(Events.DataChangeEvent event) {
        NavigationParameters navigationParameters = getNavigationParameters();
        if (navigationParameters != null) {
            Uri uri = navigationParameters.getTargetUri();
            // Only marks the page for reload. The reload itself waits for the next onStart.
            if (uri != null && event.matchRoute(uri.toString())) {
                reloadWebContentOnNextStart = true;
            }
        }
    }

    /**
     * When a page fails to load, the fragment whose URL matches the event shows the error view.
     */
    @Subscribe
    public void onWebViewLoadErrorEvent(Events.WebViewLoadErrorEvent event) {
        NavigationParameters navigationParameters = getNavigationParameters();
        if (navigationParameters != null) {
            Uri uri = navigationParameters.getTargetUri();
            // Matches only when the event URL equals this fragment's target URI string exactly.
            if (uri != null && event.url.equals(uri.toString())) {
                showErrorView();
            }
        }
    }

    private void showErrorView() {
        reloadWebContentOnNextStart = true;
        // Makes the fragment stack visible again, since reloadIfNecessary hides it while a page
        // loads. The activity then pushes the error fragment and records a metric using the web
        // view's current URL.
        wfmSmashWebViewClient.setFragmentStackVisibility(View.VISIBLE);
        if (getActivity() instanceof WFMSmashActivity) {
            ((WFMSmashActivity) getActivity()).showErrorView(wfmSmashWebView.getUrl());
        }
    }

    /**
     * Reads the pending navigation parameters from the fragment arguments.
     */
    private NavigationParameters getNavigationParameters() {
        Bundle arguments = getArguments();
        NavigationParameters params = null;
        if (arguments != null) {
            // Returns null when there are no arguments or no "pendingLoad" entry.
            params = arguments.getParcelable("pendingLoad");
        }
        return params;
    }

    /**
     * Use this to initiate reloading as defined using either onDataChangeEvent or onWebViewLoadErrorEvent
     */
    protected void reloadIfNecessary() {
        if (reloadWebContentOnNextStart) {
            LOGGER.debug("wfmWebView {} reloading now", getNavigationParameters());

            // Hides the fragment stack while the page reloads. The error path makes it visible
            // again if the load fails.
            wfmSmashWebViewClient.setFragmentStackVisibility(View.INVISIBLE);

            NavigationParameters navigationParameters = getNavigationParameters();

            if (wfmSmashWebView != null && navigationParameters != null) {
                navigationParameters.loadInto(wfmSmashWebView);
            } else {
                LOGGER.error("tried to reload but something was null wfmWebView {} params {}", wfmSmashWebView,
                        navigationParameters);
            }

            // Cleared even when the reload was skipped because something was null, so the next
            // start does not try again.
            reloadWebContentOnNextStart = false;
        }
    }
}
