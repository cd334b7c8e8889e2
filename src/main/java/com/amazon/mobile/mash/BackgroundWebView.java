package com.amazon.mobile.mash;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.mobile.mash.handlers.ForceLocalLoadHandler;
import com.amazon.mobile.mash.handlers.HandlerChain;
import com.amazon.mobile.mash.handlers.LocalAssetHandler;
import com.amazon.mobile.mash.handlers.StaleVariantHandler;
import com.amazon.mobile.mash.handlers.UrlWebviewPackage;
import com.amazon.mobile.mash.jungo.MessageDispatcher;
import com.amazon.mobile.mash.jungo.MessageEvent;

/**
 * A background web view that serves requests through a handler chain and can
 * exchange messages over a core bridge.
 */
public final class BackgroundWebView extends WebView {
    private SmashBootstrapper mCoreBridge;

    public BackgroundWebView(final Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {
            private HandlerChain<WebResourceResponse, UrlWebviewPackage> mHandlerChain = createHandlerChain();

            /**
             * Routes the request through the handler chain and falls back to the
             * default behaviour when no handler produces a response.
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // A fresh package is built per request because shouldInterceptRequest may run on a
                // background thread for many requests at once.
                final UrlWebviewPackage uwp = UrlWebviewPackage.get().withUrl(url).withWebview(view);
                
                // A null result means no handler in the chain claimed this URL.
                final WebResourceResponse webResponse = mHandlerChain.handle(uwp);

                if (webResponse == null) {
                    // Falling back to the default lets the web view load the URL from the network
                    // as usual.
                    return super.shouldInterceptRequest(view, url);
                }

                return webResponse;
            }

            private HandlerChain<WebResourceResponse, UrlWebviewPackage> createHandlerChain() {
                final LocalAssetHandler localAssetHandler = new LocalAssetHandler();
                final ForceLocalLoadHandler forceLocalLoadHandler = new ForceLocalLoadHandler();
                final StaleVariantHandler staleVariantHandler = new StaleVariantHandler();

                // Handlers are tried in the order added, so the local asset lookup runs before the
                // stale variant check, and forced local loading comes last.
                return new HandlerChain<WebResourceResponse, UrlWebviewPackage>()
                        .addHandler(localAssetHandler)
                        .addHandler(staleVariantHandler)
                        .addHandler(forceLocalLoadHandler);
            }
        });
    }

    /**
     * Enables the core bridge with the JSON message dispatcher that will be used for all messages
     *
     * @param messageDispatcher the jungo dispatcher used for routing messages.
     */
    public void enableCoreBridge(final MessageDispatcher messageDispatcher) {
        // Registering only once keeps repeat calls from creating a second bridge; later
        // dispatchers are ignored.
        if (mCoreBridge == null) {
            mCoreBridge = SmashBootstrapper.register(this, messageDispatcher);
        }
    }

    /**
     * Enqueues the message to dispatch when the core bridge is ready
     *
     * @param message message queued to send to web view
     */
    public void sendMessage(final MessageEvent message) {
        // Messages sent before enableCoreBridge are dropped silently, not queued.
        if (mCoreBridge != null) {
            mCoreBridge.sendMessage(message);
        }
    }
}
