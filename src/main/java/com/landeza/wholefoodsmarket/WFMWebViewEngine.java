/*
 * Routes each web view load either through a cache or to the parent MASH engine. loadUrl parses
 * the url and asks the CacheProvider whether it should be cached. Cached urls go to
 * loadUrlFromCache, which asks the provider for content asynchronously; the callback built by
 * getCacheLoadingCallback then writes the result into the engine's web view with
 * loadDataWithBaseURL. Other urls pass through loadUrlFromSource and superLoadUrl to
 * MASHWebViewEngine.loadUrl.
 */
package com.landeza.wholefoodsmarket;

import android.net.Uri;

import com.amazon.mobile.mash.MASHWebViewEngine;
import com.landeza.wholefoodsmarket.cache.CacheProvider;
import com.landeza.wholefoodsmarket.cache.CacheableContent;
import com.landeza.wholefoodsmarket.cache.WebHeader;
import com.landeza.wholefoodsmarket.smash.WebContentCacheLoadingCallback;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the MASH engine to intercept loadUrl calls and load the content from a cache when the
 * url should be cached. Cached content is loaded into the web view with loadDataWithBaseURL.
 */
public class WFMWebViewEngine extends MASHWebViewEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMWebViewEngine.class);

    /**
     * Decides per Uri whether a load is served from cache, and supplies the cached content; it is
     * set once in a constructor.
     */
    private CacheProvider cacheProvider;

    public WFMWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
        this.cacheProvider = CacheProvider.getInstance();
    }

    /**
     * Same as the other constructor, but uses the given provider in place of
     * CacheProvider.getInstance().
     */
    public WFMWebViewEngine(SystemWebView webView, CordovaPreferences preferences, CacheProvider cacheProvider) {
        super(webView, preferences);
        this.cacheProvider = cacheProvider;
    }

    @Override
    public void loadUrl(String loadUrl, boolean clearNavigationStack) {
        // A null url is dropped silently: nothing loads and nothing is logged.
        if(loadUrl == null){
            return;
        }

        Uri uri = Uri.parse(loadUrl);
        if(cacheProvider.shouldBeCached(uri)){
            loadUrlFromCache(loadUrl);
        } else {
            loadUrlFromSource(loadUrl, clearNavigationStack);
        }
    }

    /**
     * Starts with a CacheableContent holding only the url, null content and an empty WebHeader.
     * The callback keeps it so that onException still knows which url failed. The cache path takes
     * only the url; clearNavigationStack is not passed on.
     */
    public void loadUrlFromCache(String url) {
        CacheableContent contentToLoad = new CacheableContent(url, null, new WebHeader());
        cacheProvider.getContent(url, getCacheLoadingCallback(contentToLoad));
    }

    public void loadUrlFromSource(String url, boolean clearNavigationStack) {
        superLoadUrl(url, clearNavigationStack);
    }

    /**
     * Kept as its own protected method, so the call into the parent engine can be overridden by a
     * subclass.
     */
    protected void superLoadUrl(String url, boolean clearNavigationStack) {
        super.loadUrl(url, clearNavigationStack);
    }

    private WebContentCacheLoadingCallback getCacheLoadingCallback(CacheableContent contentToLoad) {
        return new WebContentCacheLoadingCallback(contentToLoad) {

            @Override
            public void onCancel() {
                LOGGER.debug(String.format("Canceled loading web content %s", getContentToLoad()));
            }

            @Override
            public void onSuccess(CacheableContent cacheableContent) {
                LOGGER.debug("Success loading web content" + cacheableContent.getUrl());
                // Null content is only logged; the load below still runs with it.
                if(cacheableContent.getContent() == null){
                    LOGGER.error(String.format("web view loaded web content %s with null content", cacheableContent));
                }
                // Passes the url as both base url and history url, so relative links resolve
                // against it and the history entry shows that url.
                webView.loadDataWithBaseURL(cacheableContent.getUrl(), cacheableContent.getContent(), "text/html", "utf-8", cacheableContent.getUrl());
            }

            @Override
            public void onException(Exception e) {
                LOGGER.error("Failure loading web content", e);
                // Loads an empty page under the failed url before posting the error event, so the
                // web view still reflects the requested address.
                webView.loadDataWithBaseURL(getContentToLoad().getUrl(), "", "text/html", "utf-8", getContentToLoad().getUrl());
                WFMApplication.wfmInstance.getEventBus().post(new Events.WebViewLoadErrorEvent(getContentToLoad().getUrl()));
            }
        };
    }
}
