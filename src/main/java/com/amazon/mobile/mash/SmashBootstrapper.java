/*
 * Connects one web view to MASH. register adds an instance under the JavaScript name smash, the
 * page pulls the MASH script through bootstrap, and messages then flow both ways. Messages from
 * the page are parsed from JSON and dispatched on the web view's thread. Messages from the app
 * wait in mPendingMessages until initialize marks the page ready; they then become jungo.receive
 * calls evaluated on that thread. The JavascriptInterface methods run on a WebView background
 * thread, not the UI thread, so this object's lock guards the ready flag and the queue.
 */
package com.amazon.mobile.mash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.amazon.mobile.mash.jungo.MessageDispatcher;
import com.amazon.mobile.mash.jungo.MessageEvent;
import com.amazon.mobile.mash.util.MASHLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The core bridge of a web view, the page's "smash" object: the page evaluates
 * smash.bootstrap(null), the MASH script, calls smash.initialize() once it can receive messages,
 * and sends its messages with smash.postMessage(json). Messages from the app reach the page
 * through jungo.receive(message), and wait until the page is initialized.
 */
public final class SmashBootstrapper {
    private static final String TAG = SmashBootstrapper.class.getSimpleName();
    /**
     * The name the page reaches this bridge by, as window.smash.
     */
    private static final String INTERFACE_NAME = "smash";
    /**
     * The asset, in this app or in the package given to register, whose text bootstrap returns.
     */
    private static final String ASSET = "mash-full.js";

    private final WebView mWebView;
    private final MessageDispatcher mMessageDispatcher;
    private final String mPackageName;
    /**
     * Messages sent before initialize, kept in send order; guarded by this object's lock.
     */
    private final List<MessageEvent> mPendingMessages = new ArrayList<MessageEvent>();
    /**
     * Set once by initialize and never cleared; read and written only under the lock.
     */
    private boolean mInitialized;

    private SmashBootstrapper(final WebView webView, final MessageDispatcher messageDispatcher,
            final String packageName) {
        mWebView = webView;
        mMessageDispatcher = messageDispatcher;
        mPackageName = packageName;
    }

    /** Adds the core bridge to the web view; the MASH script comes from the app's own assets. */
    public static SmashBootstrapper register(final WebView webView,
            final MessageDispatcher messageDispatcher) {
        return register(webView, messageDispatcher, null);
    }

    /**
     * Adds the core bridge to the web view.
     *
     * @param packageName the app whose assets hold the MASH script, or null for this app
     */
    public static SmashBootstrapper register(final WebView webView,
            final MessageDispatcher messageDispatcher, final String packageName) {
        final SmashBootstrapper bridge = new SmashBootstrapper(webView, messageDispatcher, packageName);
        // From now on the web view exposes this object's @JavascriptInterface methods to its
        // pages; a page sees smash only after its next load.
        webView.addJavascriptInterface(bridge, INTERFACE_NAME);
        return bridge;
    }

    /**
     * @return the MASH script
     * @throws IOException if the script cannot be read
     */
    public String loadAsset() throws IOException {
        Context context = mWebView.getContext();
        // With a package name, the asset is read through that app's package context. A missing
        // package surfaces as an IOException, so callers handle a single failure type.
        if (mPackageName != null) {
            try {
                context = context.createPackageContext(mPackageName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                throw new IOException("No package " + mPackageName, e);
            }
        }
        final InputStream in = context.getAssets().open(ASSET);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream. The 8192-byte buffer is copied chunk by
            // chunk, so a script of any size is read whole.
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8 only after all of them are read, so a multi-byte
            // character split across two reads stays intact.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed on every path, including a failed read.
            in.close();
        }
    }

    /** @return the MASH script for the page to evaluate, or an empty script if it is missing */
    @JavascriptInterface
    public String bootstrap(final String configuration) {
        try {
            return loadAsset();
        } catch (final IOException e) {
            MASHLog.e(TAG, "Cannot load the MASH script: " + e.getMessage());
            // A failed load is logged, and the page gets an empty script instead of an exception
            // thrown into JavaScript.
            return "";
        }
    }

    /** The page can receive messages now; those waiting are sent. */
    @JavascriptInterface
    public void initialize() {
        final List<MessageEvent> pending;
        // The flag is set and the queue drained in one locked step. A concurrent sendMessage
        // therefore either queues before the copy is taken or delivers by itself, and no message
        // is lost.
        synchronized (this) {
            mInitialized = true;
            pending = new ArrayList<MessageEvent>(mPendingMessages);
            mPendingMessages.clear();
        }
        // Delivery happens outside the lock, since deliver only posts to the web view and touches
        // no shared state.
        for (final MessageEvent message : pending) {
            deliver(message);
        }
    }

    /** A message from the page, dispatched on the web view's thread. */
    @JavascriptInterface
    public void postMessage(final String json) {
        try {
            // JSON is parsed on the calling background thread. Only the dispatch is posted, so
            // handlers run on the web view's thread in posting order.
            final MessageEvent message = MessageEvent.fromJSON(json);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mMessageDispatcher.dispatch(message);
                }
            });
        } catch (final JSONException e) {
            // Malformed JSON is logged and dropped; nothing goes back to the page.
            MASHLog.e(TAG, "Not a message: " + json);
        }
    }

    /** Sends the message to the page, once the page is initialized. */
    public void sendMessage(final MessageEvent message) {
        synchronized (this) {
            // The check is made under the lock so that a message cannot slip in between initialize
            // setting the flag and copying the queue.
            if (!mInitialized) {
                mPendingMessages.add(message);
                return;
            }
        }
        deliver(message);
    }

    private void deliver(final MessageEvent message) {
        // The message's JSON object text is a valid JavaScript literal, so it is spliced into the
        // script directly. The window.jungo guard makes the call do nothing when the page has no
        // jungo.
        final String script = "window.jungo && jungo.receive(" + message.toJSONObject() + ");";
        // evaluateJavascript must run on the web view's thread, hence the post; the null callback
        // discards the script's result.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(script, null);
            }
        });
    }
}
