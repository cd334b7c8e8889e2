package com.landeza.wholefoodsmarket.smash;

import android.net.Uri;

import com.amazon.mobile.mash.MASHWebViewEngine;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.cache.CacheProvider;
import com.landeza.wholefoodsmarket.cache.CacheableContent;
import com.landeza.wholefoodsmarket.cache.WebHeader;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * We extend this class in order to override loadUrl and provide the WebView with the contents of our content caches
 * if the URL should be cached, instead of loading it from the remote host.
 */
public class WFMSmashWebViewEngine extends MASHWebViewEngine{

    /**
     * Engine that serves cacheable URLs from CacheProvider and passes the rest to the normal MASH
     * load.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WFMSmashWebViewEngine.class);

    private CacheProvider cacheProvider;

    public WFMSmashWebViewEngine(SystemWebView webView, CordovaPreferences preferences){
        super(webView, preferences);
        this.cacheProvider = CacheProvider.getInstance();
    }

    public WFMSmashWebViewEngine(SystemWebView webView, CordovaPreferences preferences, CacheProvider cacheProvider){
        super(webView, preferences);
        this.cacheProvider = cacheProvider;
    }

    @Override
    public void loadUrl(String url, boolean recreate){
        // A null URL is ignored rather than passed to Uri.parse or the parent engine.
        if (url == null){
            return;
        }
        // Check to see if we have locally stored content for the URL they want to load
        Uri uri = Uri.parse(url);
        if(cacheProvider.shouldBeCached(uri)){
            // The recreate flag is not used on the cache path.
            loadUrlFromCache(url);
        }else{
            loadUrlFromSource(url, recreate);
        }
    }

    public void loadUrlFromCache(String url){
        // Content starts with null body and empty headers; the provider fills it in and reports
        // through the callback.
        cacheProvider.getContent(url,
                getCacheLoadingCallback(new CacheableContent(url, null, new WebHeader())));
    }

    public void loadUrlFromSource(String url, boolean recreate){
        superLoadUrl(url, recreate);
    }

    /**
     * Kept separate so subclasses can replace the real network load.
     */
    protected void superLoadUrl(String url, boolean recreate){
        super.loadUrl(url, recreate);
    }

    /**
     * private helper method that builds a WebContentCacheLoadingCallback which contains onSuccess, onException and onCancel helper methods.
     * onSuccess loads the cached content into the webview; onException loads a blank page and posts a
     * WebViewLoadErrorEvent for the url.
     * @param contentToLoad
     * @return WebContentCacheLoadingCallback
     */
    private WebContentCacheLoadingCallback getCacheLoadingCallback(CacheableContent contentToLoad){
        return new WebContentCacheLoadingCallback(contentToLoad){
            @Override
            public void onCancel(){
                LOGGER.debug(String.format("Canceled loading web content %s", getContentToLoad()));
            }

            @Override
            public void onSuccess(CacheableContent obj){
                // Null content is logged but still loaded, which shows an empty page under the
                // original URL.
                if (obj.getContent() == null){
                    LOGGER.error(String.format("web view loaded web content %s with null content", obj));
                }
                webView.loadDataWithBaseURL(obj.getUrl(), obj.getContent(), "text/html", "utf-8",
                    obj.getUrl());
            }

            @Override
            public void onException(Exception e){
                LOGGER.error("Failure loading web content", e);
                // On failure an empty page is loaded with the requested URL as base and history
                // entry, then an error event is posted for it.
                webView.loadDataWithBaseURL(getContentToLoad().getUrl(), "", "text/html", "utf-8",
                    getContentToLoad().getUrl());
                WFMApplication.wfmInstance.getEventBus()
                    .post(new Events.WebViewLoadErrorEvent(getContentToLoad().getUrl()));
            }
        };

    }

}
