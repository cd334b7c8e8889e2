/*
 * Extends Cordova's system web view so a MASH page view builds its own Cordova web view, engine
 * and plugin manager, guards its loading and settings calls once destroyed, and hands URL loads to
 * the attached MASHWebViewClient's navigation delegate first. A load that is not intercepted goes
 * to the Cordova web view, whose engine (MASHWebViewEngine) calls back into letSuperLoadUrl to
 * reach WebView.loadUrl. For secure URLs with the timeout enabled, a main-looper handler arms a 4
 * second message that the client cancels in onPageStarted and otherwise turns into a timeout
 * metric. The config parser, test interfaces and previously-loaded flag are static and shared by
 * every instance. init, or the constructor taking a CordovaInterface, must run before URLs are
 * loaded.
 */
package com.amazon.mobile.mash;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.amazon.mobile.mash.api.MASHPluginManager;
import com.amazon.mobile.mash.handlers.UrlMASHWebviewPackage;
import com.amazon.mobile.mash.jungo.MessageDispatcher;
import com.amazon.mobile.mash.scheduling.SchedulerKey;
import com.amazon.mobile.mash.util.MASHLog;
import com.amazon.mobile.mash.util.MASHUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;

/**
 * A wrapper around Android WebView.
 *
 * <p>This class makes adjustments to the Cordova system web view for MASH.
 */
public class MASHWebView extends SystemWebView {

  private static final String TAG = "MASHWebView";
  /**
   * Process-wide flag that stays set across instances once any URL starting with "http" is loaded.
   */
  private static boolean sPreviouslyLoadedUrl;
  /**
   * Pairs of (object, JavaScript name) added to each view that runs init after this is set.
   */
  private static List<Pair> sTestOnlyJavascriptInterfaceObjects;
  /**
   * Parsed lazily by the first init and reused by every later instance.
   */
  private static ConfigXmlParser sConfigXmlParser;
  /**
   * The observer holds the view only weakly, so a pending timeout message does not keep the view
   * alive.
   */
  private final LoadObserver mObserver = new LoadObserver(this);
  /**
   * Captured in each constructor before later user agent changes; the client matches it against
   * known browser bug substrings.
   */
  private final String mOriginalUserAgent;
  /**
   * Only updated when a MASHWebViewClient is set; setting any other client leaves the previous
   * value here.
   */
  private MASHWebViewClient mWebViewClient;
  private SmashBootstrapper mCoreBridge;
  private CordovaInterface mCordovaInterface;
  /**
   * Held from setEarlyConnectionKey until initPackage hands it over once and clears it.
   */
  private SchedulerKey mEarlyConnectionKey;
  /**
   * Millisecond click time, set by setRealClickTime and by reload.
   */
  private long mNavigationStartTime;
  private boolean mTimeoutEnabled;
  private boolean mIsAttachedToWindow;
  /**
   * Set once by destroy; loads and several settings overrides check it and do nothing afterwards.
   */
  private boolean mIsWebViewDestroyed;

  public MASHWebView(Context context) {
    super(context);
    mOriginalUserAgent = getSettings().getUserAgentString();
    // Fills its parent; the XML constructor below keeps the layout params from the attributes
    // instead.
    setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * Neither this nor the single-argument constructor runs init, so the caller must call init
   * before loading.
   */
  public MASHWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mOriginalUserAgent = getSettings().getUserAgentString();
  }

  /**
   * Create a MASH WebView wrapper for Android WebView and initialize it.
   *
   * @param cordovaInterface
   *     Cordova interface.
   */
  public MASHWebView(Context context, CordovaInterface cordovaInterface) {
    super(context);
    mOriginalUserAgent = getSettings().getUserAgentString();
    // Runs the full Cordova setup immediately.
    init(cordovaInterface);
  }

  /**
   * Allow tests to provide custom Javascript interfaces.
   *
   * @param javascriptInterfaceObjects
   *     List of Javascript interface object to be added by name.
   */
  public static void setTestOnlyJavascriptInterface(final List<Pair> javascriptInterfaceObjects) {
    sTestOnlyJavascriptInterfaceObjects = javascriptInterfaceObjects;
  }

  /** @see #setPreviouslyLoadedUrl(boolean) */
  public static boolean hasPreviouslyLoadedUrl() {
    return sPreviouslyLoadedUrl;
  }

  /**
   * Set if a page has once loaded into a SMASH webview.
   *
   * <p>This is not reset between WebVies are created or destroyed.
   *
   * @param previouslyLoadedUrl
   *     If a page has loaded into SMASH before.
   */
  public static void setPreviouslyLoadedUrl(final boolean previouslyLoadedUrl) {
    sPreviouslyLoadedUrl = previouslyLoadedUrl;
  }

  public boolean isCoreBridgeEnabled() {
    return mCoreBridge != null;
  }

  /**
   * Disabling also removes any pending timeout; enabling arms nothing until the next qualifying
   * loadUrl.
   */
  public void enableTimeout(final boolean enabled) {
    mTimeoutEnabled = enabled;
    if (!enabled) {
      mObserver.clearTimeout();
    }
  }

  public void enableCoreBridge(MessageDispatcher messageDispatcher) {
    // Registers at most once; later calls are ignored even with a different dispatcher.
    if (mCoreBridge == null) {
      mCoreBridge = SmashBootstrapper.register(this, messageDispatcher);
    }
  }

  public void enableCoreBridge(MessageDispatcher messageDispatcher, String packageName) {
    if (mCoreBridge == null) {
      mCoreBridge = SmashBootstrapper.register(this, messageDispatcher, packageName);
    }
  }

  /**
   * Stores the interface without running the Cordova setup that init does.
   */
  void setCordovaInterface(final CordovaInterface cordovaInterface) {
    mCordovaInterface = cordovaInterface;
  }

  public void init(final CordovaInterface cordovaInterface) {
    mCordovaInterface = cordovaInterface;
    // Parsed with the application context so the cached parser does not hold this view's context.
    if (sConfigXmlParser == null) {
      sConfigXmlParser = new ConfigXmlParser();
      sConfigXmlParser.parse(getContext().getApplicationContext());
    }
    final MASHWebViewEngine mashWebViewEngine =
        new MASHWebViewEngine(this, sConfigXmlParser.getPreferences());
    // The Cordova web view's plugin manager factory calls back into createPluginManager so
    // subclasses can supply their own manager.
    final CordovaWebView cordovaWebView = createCordovaWebview(mashWebViewEngine);
    // Cordova setup here gives the engine its parent web view, which loadUrl later reaches through
    // getCordovaWebView.
    cordovaWebView.init(
        cordovaInterface, sConfigXmlParser.getPluginEntries(), sConfigXmlParser.getPreferences());
    setDownloadListener(new MASHContentDownloadHandler(this));
    enableMediaAutoplay();
    disableUniversalAccessFromFileURLs();
    if (sTestOnlyJavascriptInterfaceObjects != null) {
      for (final Pair javascriptInterfaceObject : sTestOnlyJavascriptInterfaceObjects) {
        // The second element of each pair is cast to String as the JavaScript name; a non-String
        // value throws ClassCastException.
        addJavascriptInterface(javascriptInterfaceObject.first, (String) javascriptInterfaceObject.second);
      }
    }
  }

  /**
   * Disable file:/// accessing of other file://
   */
  private void disableUniversalAccessFromFileURLs() {
    getSettings().setAllowFileAccessFromFileURLs(false);
    getSettings().setAllowUniversalAccessFromFileURLs(false);
  }

  protected PluginManager createPluginManager(
      final CordovaInterface cordova,
      final CordovaWebView cordovaWebView,
      final List<PluginEntry> pluginEntries) {
    return new MASHPluginManager(this, cordova, cordovaWebView, pluginEntries);
  }

  protected CordovaWebView createCordovaWebview(final CordovaWebViewEngine mashWebViewEngine) {
    return new MASHCordovaWebViewImpl(mashWebViewEngine) {
      @Override
      protected PluginManager createPluginManager(
          final CordovaWebView cordovaWebView,
          final CordovaInterface cordovaInterface,
          final List<PluginEntry> pluginEntries) {
        // The Cordova factory takes the web view first and the interface second; the arguments are
        // swapped to match this class's method.
        return MASHWebView.this.createPluginManager(cordovaInterface, cordovaWebView, pluginEntries);
      }
    };
  }

  @Override
  public void setWebViewClient(final WebViewClient client) {
    // Only a MASHWebViewClient can cancel timeouts in onPageStarted and log them.
    if (client instanceof MASHWebViewClient) {
      mWebViewClient = (MASHWebViewClient) client;
    } else {
      // Only a MASH web view client handles load timeouts.
      mObserver.clearTimeout();
    }
    super.setWebViewClient(client);
  }

  public String getOriginalUserAgent() {
    return mOriginalUserAgent;
  }

  public MASHWebViewClient getWebViewClient() {
    return mWebViewClient;
  }

  /**
   * Called by MASHWebViewEngine.loadUrl, so a load coming back from the Cordova layer reaches
   * WebView.loadUrl directly instead of going through this class's loadUrl override again.
   */
  final void letSuperLoadUrl(final String url) {
    if (!isDestroyed()) {
      super.loadUrl(url);
    }
  }

  @Override
  public void loadUrl(final String url) {
    // No loading calls are made once this is destroyed.
    if (!isDestroyed()) {
      if (!sPreviouslyLoadedUrl && url.startsWith("http")) {
        setPreviouslyLoadedUrl(true);
      }
      // If the client's delegate handles the URL, nothing is loaded and no timeout is armed.
      if (mWebViewClient == null || !mWebViewClient.shouldInterceptLoadRequest(this, url)) {
        // Timeouts are armed only for URLs that MASHUtil treats as secure connections.
        if (mTimeoutEnabled && MASHUtil.isSecureConnection(Uri.parse(url))) {
          mObserver.notifyLoad(url);
        }
        // Goes through Cordova, which ends in letSuperLoadUrl via the engine.
        getCordovaWebView().loadUrl(url);
      }
    }
  }

  @Override
  public void loadData(final String data, final String mimeType, final String encoding) {
    if (isDestroyed()) {
      return;
    }
    super.loadData(data, mimeType, encoding);
  }

  @Override
  public void postUrl(final String url, final byte[] postData) {
    if (isDestroyed()) {
      return;
    }
    // Posts get the same interception as loadUrl but never arm a timeout and skip the Cordova
    // layer.
    if (mWebViewClient == null || !mWebViewClient.shouldInterceptLoadRequest(this, url)) {
      super.postUrl(url, postData);
    }
  }

  @Override
  public boolean dispatchKeyEvent(final KeyEvent event) {
    final int keyCode = event.getKeyCode();
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_SEARCH:
        // Back and search key presses are not dispatched to the web view.
        return false;
      default:
        return super.dispatchKeyEvent(event);
    }
  }

  @Override
  public void goBack() {
    // The client consumes the back navigation by returning true; the base client only resets its
    // start time and returns false.
    if (mWebViewClient == null || !mWebViewClient.onGoBack(this)) {
      super.goBack();
    }
  }

  @Override
  public void destroy() {
    // Repeated calls do nothing after the first.
    if (!isDestroyed()) {
      mIsWebViewDestroyed = true;
      super.destroy();
    }
  }

  protected void shutdown() {
    // Tears down the Cordova side only; it does not set the destroyed flag.
    getCordovaWebView().handleDestroy();
  }

  @Override
  public void setNetworkAvailable(final boolean networkUp) {
    if (isDestroyed()) {
      return;
    }
    super.setNetworkAvailable(networkUp);
  }

  @Override
  public void clearHistory() {
    if (isDestroyed()) {
      return;
    }
    super.clearHistory();
  }

  public boolean isDestroyed() {
    return mIsWebViewDestroyed;
  }

  private void enableMediaAutoplay() {
    getSettings().setMediaPlaybackRequiresUserGesture(false);
  }

  /** @return the context (or its base context) as an activity if it is one. */
  public Activity getActivity() {
    Context ctx = getContext();
    // Unwraps a single level: an Activity inside one wrapper is found, but one nested two wrappers
    // deep yields null.
    if (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
      ctx = ((ContextWrapper) ctx).getBaseContext();
    }
    return (ctx instanceof Activity) ? (Activity) ctx : null;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setIsAttachedToWindow(true);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    setIsAttachedToWindow(false);
  }

  /**
   * Synchronized with the getter so the attach state can be read from threads other than the one
   * running the window callbacks.
   */
  private synchronized void setIsAttachedToWindow(boolean isAttachedToWindow) {
    mIsAttachedToWindow = isAttachedToWindow;
  }

  public synchronized boolean isCurrentlyAttachedToWindow() {
    return mIsAttachedToWindow;
  }

  /**
   * Sets the navigation start time.
   *
   * @param realClickTime The logical time at which the click which initiated this navigation
   * occurred.
   */
  public void setRealClickTime(long realClickTime) {
    mNavigationStartTime = realClickTime;
    MASHLog.v(TAG, "set realClickTime:" + mNavigationStartTime + " " + this);
  }

  /**
   * Gets the navigation start time.
   *
   * @return The logical time at which the click which initiated this navigation
   * occurred.
   */
  public long getRealClickTime() {
    MASHLog.v(TAG, "get realClickTime:" + mNavigationStartTime + " " + this);
    return mNavigationStartTime;
  }

  @Override
  public void reload() {
    // A reload counts as a new navigation starting now, in epoch milliseconds.
    long nowInMillis = System.currentTimeMillis();
    MASHLog.v(TAG, "realClickTime at reload: " + nowInMillis);
    setRealClickTime(nowInMillis);
    super.reload();
  }

  void clearTimeout() {
    // Called from the client's onPageStarted, so a page that starts loading cancels the pending
    // timeout.
    Log.d(TAG, "Clearing timeout");
    mObserver.clearTimeout();
  }

  public boolean isPluginActionEnabled(final String serviceName, final String action) {
    // Every service and action is allowed here.
    return true;
  }

  public String getMASHAsset() throws IOException {
    // Requires enableCoreBridge to have been called, since the bridge is used without a null
    // check.
    return mCoreBridge.loadAsset();
  }

  public void setEarlyConnectionKey(SchedulerKey earlyConnectionKey) {
    // Null is rejected, so only initPackage clears the key.
    if (earlyConnectionKey == null) {
      throw new IllegalArgumentException("earlyConnectionKey must not be null");
    }
    mEarlyConnectionKey = earlyConnectionKey;
  }

  void initPackage(final UrlMASHWebviewPackage source) {
    source.withMASHWebview(this);
    if (mEarlyConnectionKey != null) {
      source.withConnectionKey(mEarlyConnectionKey);
    }
    // Cleared after handing over, so the key is given to one package only.
    mEarlyConnectionKey = null;
  }

  /**
   * A {@code Handler} which handles webview load timeout.
   */
  private static final class LoadObserver extends Handler {
    /** Message sent when the load was timed out. */
    private static final int TIMEOUT_ELAPSED = 1;

    /** 4 seconds timeout. */
    private static final int TIMEOUT_MILLIS = 4000;

    /** Prevent leaking webview */
    private WeakReference<MASHWebView> mWebView;

    /**
     * Bound to the main looper, so timeout messages are handled on the UI thread whichever thread
     * armed them.
     */
    LoadObserver(final MASHWebView webView) {
      super(Looper.getMainLooper());
      mWebView = new WeakReference<>(webView);
    }

    public void notifyLoad(final String url) {
      // Any earlier pending timeout is dropped, so only the latest URL is timed: loads of A at 0 s
      // and B at 1 s give a single timeout for B at 5 s.
      clearTimeout();
      Message msg = obtainMessage(TIMEOUT_ELAPSED, url);
      sendMessageDelayed(msg, TIMEOUT_MILLIS);
    }

    public void clearTimeout() {
      // Removes every pending timeout message from this handler's queue.
      removeMessages(TIMEOUT_ELAPSED);
    }

    @Override
    public void handleMessage(final Message msg) {
      switch (msg.what) {
        case TIMEOUT_ELAPSED:
          // String.valueOf turns a null URL into "null" for the log.
          String url = String.valueOf(msg.obj);
          Log.e(TAG, "Timeout when loading web view URL " + url);

          MASHWebView webView = mWebView.get();
          // If the view has been collected or has no MASH client, only the log line above is
          // written.
          if (webView == null) {
            break;
          }

          MASHWebViewClient webViewClient = webView.getWebViewClient();
          if (webViewClient == null) {
            break;
          }

          // Sends the onPageTimeout metric through the client's metric sender.
          webViewClient.logPageTimeout(url);
          break;
        default:
          super.handleMessage(msg);
          break;
      }
    }
  }
}
