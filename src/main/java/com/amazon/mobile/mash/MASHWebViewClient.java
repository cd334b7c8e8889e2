/*
 * Extends Cordova's system web view client to classify each navigation as an initial load, user
 * navigation or redirect, wrap it in a NavigationRequest and offer it first to a pluggable
 * NavigationDelegate, which may intercept it. mLoadingUrl tracks a load in flight: onPageStarted
 * sets it and onPageFinished clears it, and shouldOverrideUrlLoading and onPageStarted use it to
 * tell redirects from new navigations. The navigation start time comes from a constructor, the
 * setter, onGoBack or a user navigation, and travels in every request. Page start, redirect,
 * finish, timeout and error events are each sent as metric events, and an optional
 * NavigationListener receives the page lifecycle callbacks.
 */
package com.amazon.mobile.mash;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.amazon.mobile.mash.metrics.MetricEvent;
import com.amazon.mobile.mash.metrics.MetricSender;
import com.amazon.mobile.mash.metrics.MetricSenderProvider;
import com.amazon.mobile.mash.metrics.WebViewError;
import com.amazon.mobile.mash.urlrules.NavigationDelegate;
import com.amazon.mobile.mash.urlrules.NavigationRequest;
import com.amazon.mobile.mash.urlrules.NavigationType;
import com.amazon.mobile.mash.util.MASHLog;
import com.amazon.mobile.mash.util.NetworkUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Preprocesses URL (logging metrics, delegating navigation) before they are actually loaded into
 * WebView.
 */
public class MASHWebViewClient extends SystemWebViewClient {

  /* Chrome versions with known bugs. The key is the bug number, and the value is a set of
  user agent substrings that signify that the bug exists. */
  private static final int CHROMIUM_BUG_CERTIFICATE_TRANSPARANCY_REQUIRED = 664177;

  /**
   * Lookups match when the user agent contains any substring in the set for a bug number.
   */
  private static final SparseArray<Set<String>> CHROMIUM_BUG_USER_AGENTS = new SparseArray<>();

  static {
    CHROMIUM_BUG_USER_AGENTS.append(
        CHROMIUM_BUG_CERTIFICATE_TRANSPARANCY_REQUIRED,
        new HashSet<String>(Arrays.asList("Chrome/53.", "Chrome/54.")));
  }

  private static final String DEFAULT_PAGETYPE = "All";
  /**
   * These names become the metric value of events sent under the service name MASH.WebView.
   */
  private static final String ON_PAGE_STARTED = "onPageStarted";
  private static final String ON_REDIRECT_PAGE_STARTED = "onRedirectPageStarted";
  private static final String ON_PAGE_FINISHED = "onPageFinished";
  private static final String ON_PAGE_TIMEOUT = "onPageTimeout";
  private static final String TAG = "MASHWebViewClient";
  /**
   * URL of the page in flight; null before the first start and after each finish.
   */
  private String mLoadingUrl;
  /**
   * Epoch milliseconds carried into every NavigationRequest.
   */
  private long mNavStartTime;
  private NavigationType mNavType;
  /**
   * Starts as the no-op delegate so handle can always be called; the setter rejects null.
   */
  private NavigationDelegate mNavDelegate = NavigationDelegate.NOP;
  private NavigationListener mNavListener;
  private MetricSender mMetricSender;

  public MASHWebViewClient(final MASHWebViewEngine mashWebViewEngine) {
    super(mashWebViewEngine);
    mLoadingUrl = null;
    final Context context = mashWebViewEngine.getView().getContext();
    createMetricSender(context);
  }

  public MASHWebViewClient(
      final CordovaInterface cordovaInterface, final MASHWebView mashWebView) {
    // Reads the engine from the view's Cordova web view, so the view's Cordova setup must have run
    // first.
    super((SystemWebViewEngine) mashWebView.getCordovaWebView().getEngine());
    mLoadingUrl = null;
    final Context context = mashWebView.getContext();
    createMetricSender(context);
  }

  public MASHWebViewClient(
      final MASHWebViewEngine mashWebViewEngine, final long realClickTime) {
    this(mashWebViewEngine);
    // The chained constructor leaves this at zero; the given click time replaces it.
    mNavStartTime = realClickTime;
  }

  public MASHWebViewClient(
      final CordovaInterface cordovaInterface,
      final MASHWebView mashWebView,
      final long realClickTime) {
    this(cordovaInterface, mashWebView);
    mNavStartTime = realClickTime;
  }

  private void createMetricSender(final Context context) {
    mMetricSender = new MetricSenderProvider().get(context);
  }

  protected void logMetric(
      final String url, final String callbackName, final String metadata) {
    final MetricEvent metricEvent = getMetricEvent(url, callbackName);
    // Metadata is attached only when non-empty.
    if (!TextUtils.isEmpty(metadata)) {
      metricEvent.addMetadata("Metadata", metadata);
    }
    mMetricSender.sendEvent(metricEvent);
  }

  private MetricEvent getMetricEvent(final String url, final String callbackName) {
    final MetricEvent metricEvent;
    // A null or empty URL yields an event with no URI attached.
    if (TextUtils.isEmpty(url)) {
      metricEvent = mMetricSender.obtainEvent();
    } else {
      metricEvent = mMetricSender.obtainEvent(Uri.parse(url));
    }

    metricEvent.setServiceName("MASH.WebView").setMetricValue(callbackName);
    return metricEvent;
  }

  protected void logMetric(final String url, final String callbackName) {
    logMetric(url, callbackName, null);
  }

  /**
   * Reached from MASHWebView's load observer when a load has not started within its timeout.
   */
  void logPageTimeout(final String url) {
    logMetric(url, ON_PAGE_TIMEOUT);
  }

  protected boolean isDestroyed(final WebView view) {
    // Every view passed to these callbacks must be a MASHWebView or this cast throws.
    return ((MASHWebView) view).isDestroyed();
  }

  String getLoadingUrl() {
    return mLoadingUrl;
  }

  long getNavigationStartTime() {
    return mNavStartTime;
  }

  NavigationType getNavigationType() {
    return mNavType;
  }

  public void setNavigationStartTime(long navigationStartTime) {
    mNavStartTime = navigationStartTime;
  }

  public NavigationDelegate getNavigationDelegate() {
    return mNavDelegate;
  }

  public void setNavigationDelegate(final NavigationDelegate navDelegate) {
    if (navDelegate == null) {
      throw new NullPointerException("navigationDelegate");
    }
    mNavDelegate = navDelegate;
  }

  void setNavigationListener(final NavigationListener listener) {
    mNavListener = listener;
  }

  protected boolean shouldInterceptLoadRequest(final MASHWebView view, final String url) {
    // Called from MASHWebView.loadUrl and postUrl; true means the delegate took the request and
    // the view loads nothing.
    mNavType = NavigationType.INITIAL_LOAD;
    final NavigationRequest request =
        new NavigationRequest(Uri.parse(url), mNavType, mNavStartTime, view);
    return mNavDelegate.handle(request);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // The connectivity state goes into WebViewError, which supplies the event's metric value.
    final boolean isOnline = NetworkUtil.isConnected(view.getContext());
    final Map<String, String> errorMap = new HashMap<>();
    errorMap.put("Description", description);
    errorMap.put("Network info", NetworkUtil.getNetworkInformation(view.getContext()));
    errorMap.put("Operator", NetworkUtil.getNetworkOperatorName(view.getContext()));
    final WebViewError webViewErrorCode = new WebViewError(errorCode, isOnline);
    final MetricEvent metricEvent = getMetricEvent(failingUrl, webViewErrorCode.getMetricValue());
    metricEvent.addMetadata("OsVersion", Build.VERSION.RELEASE);
    metricEvent.addMetadata("FailingUrl", failingUrl);
    metricEvent.addMetadata("Error info", errorMap.toString());
    mMetricSender.sendEvent(metricEvent);
    // The metric is sent before Cordova's own error handling runs.
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  private String getTopUrl(final WebView view) {
    final WebBackForwardList backList = view.copyBackForwardList();
    // Returns the current history entry's URL, or null when there is no history.
    return (backList != null && backList.getCurrentItem() != null) ?
      backList.getCurrentItem().getUrl() :
      null;
  }

  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    if (isDestroyed(view)) {
      return false;
    }
    final String topUrl = getTopUrl(view);
    // Navigating to the page already shown is never classified or intercepted; the view is cleared
    // and WebView loads it.
    if (url.equals(topUrl)) {
      view.clearView();
      return false;
    }

    // Idle, or the loading page is already the current entry, means a user navigation with a fresh
    // start time; otherwise, e.g. A started over history page P and now B arrives, it is a
    // redirect that keeps A's start time.
    if (mLoadingUrl == null || mLoadingUrl.equals(topUrl)) {
      mNavType = NavigationType.USER_NAV;
      mNavStartTime = System.currentTimeMillis();
    } else {
      // redirect
      mNavType = NavigationType.REDIRECT;
    }
    MASHLog.v(TAG, "shouldOverrideUrlLoading realClickTime:" + mNavStartTime + " url:" + url);

    final NavigationRequest request =
        new NavigationRequest(Uri.parse(url), mNavType, mNavStartTime, (MASHWebView) view);
    // The delegate gets first refusal; handling it consumes the navigation.
    if (mNavDelegate.handle(request)) {
      onUrlIntercepted(request);
      return true;
    }

    // Cordova's own overriding rules run next.
    if (super.shouldOverrideUrlLoading(view, url)) {
      return true;
    }
    // Only user navigations reach the listener, which decides whether to take them over.
    if (mNavType == NavigationType.USER_NAV && mNavListener != null) {
      return mNavListener.shouldOverrideForwardNavigation(request);
    }

    return false;
  }

  /**
   * Called when go back (back button pressed or history navigation) has been initiated.
   *
   * @param view
   *     The WebView.
   *
   * @return true if the subclass has handled it; false otherwise.
   */
  public boolean onGoBack(final WebView view) {
    // Returning false lets MASHWebView fall through to WebView.goBack with the new start time in
    // place.
    mNavStartTime = System.currentTimeMillis();
    return false;
  }

  /**
   * Intercepts URL being loaded.
   *
   * @param view
   *     Webview to load URL into.
   * @param url
   *     URL that is being loaded.
   * @param favicon
   *     Favicon for URL being loaded. Unused.
   */
  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    if (isDestroyed(view)) {
      return;
    }
    if (view instanceof MASHWebView) {
      ((MASHWebView) view).clearTimeout();
    }

    super.onPageStarted(view, url, favicon);

    if (mNavListener != null) {
      mNavListener.onPageStarted(view, url);
    }
    logMetric(url, ON_PAGE_STARTED);
    // A start while a page is already loading is treated as a redirect.
    if (mLoadingUrl == null) {
      onFirstPageStarted(view, url);
    } else {
      // A redirect therefore sends two events: onPageStarted and onRedirectPageStarted.
      logMetric(url, ON_REDIRECT_PAGE_STARTED);
      onRedirectPageStarted(view, url);
    }
    // Set after the check, so another start before a finish counts as a redirect.
    mLoadingUrl = url;
  }

  public void onFirstPageStarted(final WebView view, final String url) {
    if (mNavListener != null) {
      mNavListener.onFirstPageStarted(view, url);
    }
  }

  public void onRedirectPageStarted(final WebView view, final String url) {
  }

  protected void onUrlIntercepted(final NavigationRequest request) {
  }

  @Override
  public void onPageFinished(final WebView view, final String url) {
    if (isDestroyed(view)) {
      return;
    }

    super.onPageFinished(view, url);

    // Checked again because the view can be destroyed while super.onPageFinished runs; then no
    // metric is sent and mLoadingUrl keeps its value.
    if (isDestroyed(view)) {
      return;
    }

    logMetric(url, ON_PAGE_FINISHED);
    mLoadingUrl = null;
    // Read once so the null check and the call use the same listener.
    NavigationListener listener = mNavListener;
    if (listener != null) {
      listener.onPageFinished(view, url);
    }
  }

  @Override
  public void onFormResubmission(
      final WebView view, final Message dontResend, final Message resend) {
    if (!isDestroyed(view)) {
      // Forms are resubmitted without asking unless the view is destroyed.
      resend.sendToTarget();
    }
  }

  private static boolean doesChromVersionHaveKnownBug(
      final String userAgent, final int bugNumber) {
    final Set<String> whitelistedUserAgentsForBug = CHROMIUM_BUG_USER_AGENTS.get(bugNumber);
    // A null user agent or an unknown bug number gives false.
    if (userAgent == null || whitelistedUserAgentsForBug == null) {
      return false;
    }
    for (final String bugAgent : whitelistedUserAgentsForBug) {
      // For example "Chrome/54.0.2840.85" contains "Chrome/54." and matches, while "Chrome/55.0"
      // matches nothing.
      if (userAgent.contains(bugAgent)) {
        return true;
      }
    }
    return false;
  }

  protected boolean shouldRetryFailedCertificates(final MASHWebView view) {
    // Uses the user agent captured when the view was built, so later user agent changes do not
    // affect the check.
    return doesChromVersionHaveKnownBug(
        view.getOriginalUserAgent(), CHROMIUM_BUG_CERTIFICATE_TRANSPARANCY_REQUIRED);
  }

  /**
   * Receives page lifecycle callbacks and may take over user navigations; set through
   * setNavigationListener.
   */
  interface NavigationListener {

    void onFirstPageStarted(WebView view, String url);

    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    boolean shouldOverrideForwardNavigation(NavigationRequest request);
  }
}
