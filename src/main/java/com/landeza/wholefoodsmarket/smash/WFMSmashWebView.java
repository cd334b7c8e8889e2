/*
 * Web view that applies fixed WebView settings and seeds four cookies for one domain when
 * initialized, builds its Cordova engine from a Cordova config parsed once and shared by all
 * instances, and ignores load and post calls after destroy(). Setup runs from the single-Context
 * constructor or, for the constructor taking attributes, from init(cordova), so settings and
 * cookies exist only after one of those has run. The web view client in this package sets the
 * intercepted flag through setRequestIntercepted when a navigation is intercepted.
 */
package com.landeza.wholefoodsmarket.smash;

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

public class WFMSmashWebView extends MASHWebView {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMSmashWebView.class);

    private WFMAppContext wfmAppContext;
    private boolean webViewDestroyed = false;
    private long pageLoadStartTime;
    private long pageLoadFinishTime;
    private boolean requestIntercepted = false;
    /**
     * Static, so it is shared by every instance: it is parsed on the first createWebViewEngine
     * call and its preferences are reused by every later engine.
     */
    private static ConfigXmlParser sConfigXmlParser;

    public WFMSmashWebView(Context context){
        super(context);
        initWebView();
    }

    /**
     * Does no setup, so settings and cookies wait for init(cordova); a view built with the
     * single-Context constructor and then passed to init runs initWebView twice.
     */
    public WFMSmashWebView(final Context context, AttributeSet attrs){
        super(context, attrs);
        //not initializing global web settings here, rely on init method of CordovaWebView instead
    }

    @Override
    public void init(CordovaInterface cordova){
        super.init(cordova);
        initWebView();
    }

    /**
     * Static, so the same settings can be applied to any WebView, not only this one.
     */
    public static void initializeGlobalWebSettings(WebView webView, Context context){
        LOGGER.debug("Initializing Global Web Setting for webview");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(AndroidUtils.getUserAgent(context));
        // An HTTPS page in this view may not load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Every load goes to the network rather than to the WebView's HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setNeedInitialFocus(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    public void setRequestIntercepted(boolean requestIntercepted){
        this.requestIntercepted = requestIntercepted;
    }

    public boolean isRequestIntercepted(){
        return requestIntercepted;
    }

    private void initWebView(){
        initializeGlobalWebSettings(this, getContext());
        initializeWebViewCookies();
    }

    /**
     * Created on first use and kept, so repeated cookie setup reuses one app context and one
     * capability manager.
     */
    private WFMAppContext getAppContext(){
        if(wfmAppContext == null){
            wfmAppContext = new WFMAppContext(new CapabilityManager(getContext()));
        }
        return wfmAppContext;
    }

    @Override
    public void loadUrl(String url){
        // After destroy() the request is dropped instead of being passed to the parent view.
        if(webViewDestroyed) {
            // TODO: we should find the place we are calling this after destroy
            return;
        }
        super.loadUrl(url);
    }

    @Override
    public void postUrl(String url, byte[] postData){
        if(webViewDestroyed) {
            // TODO: we should find the place we are calling this after destroy
            return;
        }
        super.postUrl(url, postData);
    }

    @Override
    public void destroy(){
        super.destroy();
        // Set only after super.destroy() returns, so the flag guards every later loadUrl and
        // postUrl call.
        webViewDestroyed = true;
    }

    @Override
    protected CordovaWebView createCordovaWebview(CordovaWebViewEngine cordovaWebViewEngine){
        CordovaWebViewEngine engine = createWebViewEngine();
        return new MASHCordovaWebViewImpl(engine){
            @Override
            protected PluginManager createPluginManager(CordovaWebView cwv, CordovaInterface cdva, List<PluginEntry> pluginEntries){
                return WFMSmashWebView.this.createPluginManager(cdva, cwv, pluginEntries);
            }
        };
    }

    protected CordovaWebViewEngine createWebViewEngine() {
        if (sConfigXmlParser == null) {
            sConfigXmlParser = new ConfigXmlParser();
            sConfigXmlParser.parse(getContext().getApplicationContext());
        }
        return new WFMSmashWebViewEngine(this, sConfigXmlParser.getPreferences());
    }


    /**
     * initialise cookies for webview
     */
    private void initializeWebViewCookies() {
        // Only this one domain gets the cookies.
        setCookiesForDomain("www.amazon.com");
        //todo set cookies for other domain
    }

    /**
     * set cookies for given domain
     */
    private void setCookiesForDomain(String domain) {
        LOGGER.debug("Setting cookies for {}", domain);
        Context context = this.getContext();
        Point screenSize = AndroidUtils.getDisplaySize(context);

        List<String> cookies = new ArrayList<String>();

        // For example, a 1080x1920 display gives "dpi:<dpi>|w:1080|h:1920", with the dpi value
        // supplied by AndroidUtils.
        String mobileDeviceInfo = "dpi:" + AndroidUtils.getDeviceLogicalDPI(context) + "|"
                                        + "w:" + screenSize.x + "|"
                                        + "h:" + screenSize.y;

        String amznAppId = AndroidUtils.getAppIdCookie(context);

        String mobileDeviceInfoCookie = "mobile-device-info=" + mobileDeviceInfo
                                            + "; " + "Domain=" + domain;

        String amznAppIdCookie = "amzn-app-id=" + amznAppId
                                    + "; " + "Domain=" + domain;

        String landezaCookie = "landeza=" + "1"
                                      + "; " + "Domain=" + domain;

        // The value comes from AppContextCookie built over the lazily created app context.
        String appContextCookie = "amzn-app-ctxt="
                                        + new AppContextCookie(getAppContext())
                                                .getCookieValue(context)
                                        + "; " + "Domain=" + domain;

        cookies.add(mobileDeviceInfoCookie);
        cookies.add(amznAppIdCookie);
        cookies.add(landezaCookie);
        cookies.add(appContextCookie);

        // All four cookies are handed over together, each scoped with the same Domain attribute.
        AndroidUtils.setCookies(domain, cookies.toArray(new String[cookies.size()]));
    }

}
