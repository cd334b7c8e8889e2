/*
 * Hosts one web page inside the app's fragment navigation stack and keeps that page in step with
 * the rest of the app. The fragment builds its own WFMWebView and WFMWebViewClient and keeps both
 * in fields, so later reloads and error handling can reach them. It subscribes to the application
 * event bus from create to destroy. Data-change and load-error events for its own target URI only
 * set a reload flag, and the reload itself runs on the next start. Flushing trims or pads the
 * navigation child stack so its depth matches how far the WebView history has gone.
 */
package com.landeza.wholefoodsmarket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.smash.SMASHTabbedActivity;
import com.landeza.wholefoodsmarket.smash.WFMSmashActivity;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom {@link MASHWebFragment}.
 */
public class WFMWebFragment extends MASHWebFragment {
  private static final Logger LOGGER = LoggerFactory.getLogger(WFMWebFragment.class);

  private EventBus eventBus;
  private WFMWebView wfmWebView;
  private WFMWebViewClient wfmWebViewClient;
  private FragmentStackItem navigationItem;
  private boolean reloadWebContentOnNextStart;

  /**
   * Builds a fragment for a single URL; the reload flag starts cleared, so the first start does
   * not force a reload.
   */
  public static WFMWebFragment newInstance(final String targetUrl) {
    final WFMWebFragment fragment = new WFMWebFragment();
    fragment.setShouldReload(false);
    fragment.setArguments(NavigationParameters.get(targetUrl));
    return fragment;
  }

  /**
   * Used through createFragmentStateHandler, so every handler the navigation layer asks for is a
   * fresh fragment carrying the given parameters.
   */
  public static MASHWebFragment newInstance(final NavigationParameters params) {
    final WFMWebFragment fragment = new WFMWebFragment();
    fragment.setShouldReload(false);
    fragment.setArguments(params);
    return fragment;
  }

  public WFMWebView getWfmWebView() {
    return wfmWebView;
  }
  
  /**
   * Makes the child stack hold exactly one entry per page up to the current history index, so back
   * navigation through the stack matches the WebView. For example, a current index of 2 gives 3
   * visited pages; a stack of 5 then pops 2, and a stack of 1 gets 2 placeholder entries pushed
   * with no transition. A null or empty history counts as one page, and no WebView at all empties
   * the stack.
   */
  @Override
  public void flush(FragmentStackItem state) {
    final NavigationStack<WebViewNavigationState> childStack = state.getChildStack();
    if (wfmWebView == null) {
      childStack.clear();
    } else {
      final WebBackForwardList history = wfmWebView.copyBackForwardList();

      int visitedCount = 1;
      if (history != null && history.getSize() != 0) {
        visitedCount = history.getCurrentIndex() + 1;
      }

      final int stackCount = childStack.size();
      if (stackCount > visitedCount) {
        childStack.pop(stackCount - visitedCount);
      } else if (stackCount < visitedCount) {
        for (int i = stackCount; i < visitedCount; i++) {
          childStack.push(new WebViewNavigationState(TransitionType.NONE));
        }
      }
    }
  }

  /**
   * Only records the request; reloadIfNecessary acts on it at the next onStart.
   */
  protected void setShouldReload(final boolean reload) {
    reloadWebContentOnNextStart = reload;
  }

  @Override
  protected void setArguments(final NavigationParameters params) {
    super.setArguments(params);
  }

  @Override
  public FragmentStateHandler createFragmentStateHandler(final NavigationParameters params) {
    return newInstance(params);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    eventBus = WFMApplication.fromContext(getContext()).getEventBus();
    eventBus.register(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs after the base start, so a reload requested while the fragment was stopped happens each
    // time the fragment comes back.
    reloadIfNecessary();
  }

  @Override
  public void onDestroy() {
    // Unregistering before the base teardown stops events from reaching a fragment that is half
    // destroyed.
    eventBus.unregister(this);
    super.onDestroy();
  }

  /**
   * Called by the base class; the field set here is what the client, the event handlers and
   * reloadIfNecessary later use.
   */
  @Override
  protected MASHWebView createWebView() {
    this.wfmWebView = new WFMWebView(getActivity());
    this.wfmWebView.init(getCordovaInterface());
    // navigationItem is set only once setNavigationState has run, so the bookmark is set to the
    // activity's home route just when the state arrived before the view was built.
    if (getContext() instanceof WFMSmashActivity && navigationItem != null) {
      setBookmark(((WFMSmashActivity) getContext()).getHomeRoute());
    }
    return wfmWebView;
  }

  @Override
  protected MASHWebViewClient createWebViewClient() {
    this.wfmWebViewClient = new WFMWebViewClient(getCordovaInterface(), wfmWebView);
    return wfmWebViewClient;
  }
  
  @Override
  public void setNavigationState(final FragmentStackItem state) {
    super.setNavigationState(state);
    this.navigationItem = state;
  }

  /**
   * Packs the target URL, a metric name derived from it and, for tabbed hosts, the home route into
   * extras for ModalActivity.
   */
  @Override
  public Intent getModalLaunchIntent(NavigationParameters params) {
    Uri uri = params.getTargetUri();
    final Intent intent = new Intent(getActivity(), ModalActivity.class);
    intent.putExtra(WebConstants.getWebViewUrlKey(), uri.toString());
    intent.putExtra("ModalMetric", MetricsHelper.getModalMetricFromUrl(uri.toString()));
    
    // Remember which tab the modal was opened from.
    if(getActivity() instanceof SMASHTabbedActivity) {
      intent.putExtra("navigationTab", 
          ((SMASHTabbedActivity) getActivity()).getHomeRoute());
    }
    return intent;
  }

  /**
   * Only flags the reload; it does not reload at once, so pages that are not visible wait until
   * their next start.
   */
  @Subscribe
  public void onDataChangeEvent(final Events.DataChangeEvent event) {
    final NavigationParameters params = getNavigationParameters();
    if (params != null) {
      final Uri targetUri = params.getTargetUri();
      if (targetUri != null && event.matchRoute(targetUri.toString())) {
        LOGGER.debug("setting  with targetUri {} to reload on NextStart", targetUri);
        this.reloadWebContentOnNextStart = true;
      }
    }
  }

  /**
   * Matches the failing URL against the target URI by exact string equality, so a redirected or
   * changed URL does not trigger the error view.
   */
  @Subscribe
  public void onWebViewLoadErrorEvent(final Events.WebViewLoadErrorEvent event) {
    final NavigationParameters params = getNavigationParameters();
    if (params != null) {
      final Uri targetUri = params.getTargetUri();
      if (targetUri != null && event.url.equals(targetUri.toString())) {
      	showErrorView();
      }
    }
  }
  
  /**
   * Sets the reload flag so the page loads again on the next start after the error screen, and
   * makes the stack visible again in case reloadIfNecessary had hidden it.
   */
  private void showErrorView() {
    reloadWebContentOnNextStart = true;
    wfmWebViewClient.setFragmentStackVisibility(View.VISIBLE);
    if (getActivity() instanceof WFMSmashActivity) {
      ((WFMSmashActivity) getActivity()).showErrorView(wfmWebView.getUrl());
    }
  }

  /**
   * Reads the parameters stored under "pendingLoad" in the arguments bundle; returns null when
   * there are no arguments.
   */
  private NavigationParameters getNavigationParameters() {
    final Bundle arguments = getArguments();
    if (arguments != null) {
      return (NavigationParameters)arguments.getParcelable("pendingLoad");
    }
    return null;
  }

  /**
   * Hides the fragment stack while the page reloads; onPageFinished in the client makes it visible
   * again. The flag is cleared even when the view or parameters are null, so a failed attempt is
   * logged once and not retried on later starts. Relies on createWebViewClient having already run.
   */
  protected void reloadIfNecessary() {
    if (this.reloadWebContentOnNextStart) {
      LOGGER.debug("wfmWebView {} reloading now", getNavigationParameters());
      wfmWebViewClient.setFragmentStackVisibility(View.INVISIBLE);
      final NavigationParameters params = getNavigationParameters();
      if (wfmWebView != null && params != null) {
        params.loadInto(wfmWebView);
      } else {
        LOGGER.error("tried to reload but something was null wfmWebView {} params {}",
            wfmWebView, params);
      }
      this.reloadWebContentOnNextStart = false;
    }
  }

  @SuppressWarnings("unused")
  public class WebClient
  {
    /**
     * Prefix of a JavaScript URL that calls the page's success callback; navigate appends the
     * callback id and a keepCallback:false options object.
     */
    public static final String JS_SUCCESS_CALLBACK = "javascript:mashCallbackMgt.callbackSuccess";

    /**
     * Callback for when javascript wants us to navigate to a new view
     *
     * @param context    The context from the bridge
     * @param url        The url for the new view
     * @param callbackId The id for the callback
     */
    @JavascriptInterface
    public void navigate(final String context, final String url, final String callbackId)
    {
      // The JavaScript bridge calls in on a background thread, so the WebView is touched only from
      // the UI thread.
      getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          LOGGER.info("FragmentStack", "navigate");
          wfmWebView.loadUrl(JS_SUCCESS_CALLBACK + '(' + callbackId + ",{keepCallback:false});");
        }
      });
    }

    @JavascriptInterface
    public void hi(final String s){
       LOG.v("FragmentStack", "hi " + s);
    }

    @JavascriptInterface
    public void hia(final String data){
      // Expects a JSON array of at least two strings; a parse failure or a short array is caught
      // and printed, not thrown.
      try {
        JSONArray a = new JSONArray(data);
        String p1 = a.getString(0);
        String p2 = a.getString(1);
        LOGGER.info("FragmentStack", "p1="+p1+"p2="+p2);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @SuppressWarnings("unused")
  public class WebApp
  {
    @JavascriptInterface
    public void willReappear()
    {
      LOGGER.info("FragmentStack", "app.willReappear is called!");
    }
  }
}
