/*
 * Sets up the app's Cordova-backed web view by applying fixed web settings and seeding a set of
 * cookies for one domain. The context-only constructor does this at once, and init applies it
 * again after the Cordova setup. The view builds its own Cordova engine from a config parser that
 * is parsed once and shared by all instances. It sends plugin manager creation back to this class.
 * After destroy, URL loads and posts are dropped without error, so late callbacks cannot drive a
 * torn-down view.
 */
package com.landeza.wholefoodsmarket;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amazon.mobile.mash.MASHCordovaWebViewImpl;
import com.amazon.mobile.mash.MASHWebView;
import com.amazon.mobile.mash.appcontext.AppContextCookie;
import com.amazon.mobile.mash.appcontext.CapabilityManager;
import com.landeza.wholefoodsmarket.context.WFMAppContext;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WFMWebView {@link MASHWebView} that applies the default web settings
 * and sets the app cookies.
 */
public class WFMWebView extends MASHWebView {
  private static final Logger LOGGER = LoggerFactory.getLogger(WFMWebView.class);

  private WFMAppContext wfmAppContext;
  /**
   * Static, so config.xml is parsed at most once per process and its preferences are shared by
   * every instance.
   */
  private static ConfigXmlParser sConfigXmlParser;

  /**
   * Set only by destroy; loadUrl and postUrl check it to drop calls made after teardown.
   */
  private boolean webViewDestroyed = false;
  /**
   * Set by WFMWebViewClient.onUrlIntercepted when the base client intercepts a navigation from
   * this view.
   */
  private boolean requestIntercepted = false;

  private long pageLoadStartTime;
  private long pageLoadFinishTime;

  public WFMWebView(final Context context) {
    super(context);

    initWebView();
  }

  /**
   * Unlike the context-only constructor, this one applies no settings or cookies until init is
   * called.
   */
  public WFMWebView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Settings and cookies are applied again after the base Cordova setup.
   */
  @Override
  public void init(CordovaInterface cordova)
  {
    super.init(cordova);
    initWebView();
  }

  /**
   * Sets default webview settings.
   *
   * @param view The {@link WebView} on which to set global web settings
   */
  public static void initializeGlobalWebSettings(final WebView view, final Context context) {
    LOGGER.debug("Initializing Global Web Setting for webview");
    final WebSettings settings = view.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setUserAgentString(AndroidUtils.getUserAgent(context));
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    settings.setAppCacheEnabled(false);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    settings.setNeedInitialFocus(false);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
  }

  public void setRequestIntercepted(final boolean flag) {
    requestIntercepted = flag;
  }

  public boolean isRequestIntercepted() {
    return requestIntercepted;
  }

  private void initWebView() {
    initializeGlobalWebSettings(this, getContext());
    initializeWebViewCookies();
  }

  /**
   * Created lazily on first use and then reused, so each view holds one app context.
   */
  private WFMAppContext getAppContext() {
    if (wfmAppContext == null) {
      CapabilityManager capabilityManager = new CapabilityManager(getContext());
      wfmAppContext = new WFMAppContext(capabilityManager);
    }
    return wfmAppContext;
  }

  @Override
  public void loadUrl(String url) {
    if(webViewDestroyed) {
      return;
    }
    super.loadUrl(url);
  }

  @Override
  public void postUrl(String url, byte[] postData) {
    if(webViewDestroyed) {
      return;
    }
    super.postUrl(url, postData);
  }

  @Override
  public void destroy()
  {
    super.destroy();
    webViewDestroyed = true;
  }

  /**
   * Ignores the engine it is passed and builds one through createWebViewEngine. The anonymous
   * implementation sends plugin manager creation to this view's createPluginManager, with the
   * interface and view arguments given in the reverse order.
   */
  @Override
  protected CordovaWebView createCordovaWebview(CordovaWebViewEngine engine)
  {
    CordovaWebViewEngine webViewEngine = createWebViewEngine();
    return new MASHCordovaWebViewImpl(webViewEngine)
    {
      @Override
      protected PluginManager createPluginManager(CordovaWebView cordovaWebView, CordovaInterface ci, List<PluginEntry> pluginEntries)
      {
        return WFMWebView.this.createPluginManager(ci, cordovaWebView, pluginEntries);
      }
    };
  }

  protected CordovaWebViewEngine createWebViewEngine()
  {
    if (sConfigXmlParser == null)
    {
      sConfigXmlParser = new ConfigXmlParser();
      sConfigXmlParser.parse(getContext().getApplicationContext());
    }
    WFMWebViewEngine engine = new WFMWebViewEngine(this, sConfigXmlParser.getPreferences());
    return engine;
  }


  private void initializeWebViewCookies() {
    setCookiesForDomain("www.amazon.com");
  }

  /**
   * Builds four cookie strings scoped to the domain and sets them together. The device info joins
   * DPI, width and height; for example, 420 DPI on a 1080x2280 display gives
   * "dpi:420|w:1080|h:2280".
   */
  private void setCookiesForDomain(final String domain) {
    LOGGER.debug("Setting cookies for {}", domain);
    final Context context = getContext();
    final Point displaySize = AndroidUtils.getDisplaySize(context);
    final List<String> cookieList = new ArrayList<String>();
    final String deviceInfo = "dpi:" + AndroidUtils.getDeviceLogicalDPI(context)
                                + "|w:" + displaySize.x + "|h:" + displaySize.y;
    final String appIdCookie = AndroidUtils.getAppIdCookie(context);

    final String deviceIdCookieEntry = "mobile-device-info=" + deviceInfo + "; Domain=" + domain;
    final String appIdCookieEntry = "amzn-app-id=" + appIdCookie + "; Domain=" + domain;
    final String landeZaCookieEntry="landeza=1; Domain=" + domain;
    final String appContextCookie = "amzn-app-ctxt=" + new AppContextCookie(getAppContext()).getCookieValue(context) + "; Domain=" + domain;
    cookieList.add(deviceIdCookieEntry);
    cookieList.add(appIdCookieEntry);
    cookieList.add(landeZaCookieEntry);
    cookieList.add(appContextCookie);

    AndroidUtils.setCookies(domain, cookieList.toArray(new String[cookieList.size()]));
  }
}
