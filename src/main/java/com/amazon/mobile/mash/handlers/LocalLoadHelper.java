/*
 * Holds the URL tests and response builders shared by the interception handlers. The force and
 * stale-variant checks decide when the default bootstrap script replaces a request. The
 * static-asset check matches one fixed URL. Every built response is JavaScript with no-cache and
 * wildcard CORS headers.
 */
package com.amazon.mobile.mash.handlers;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for deciding which web resource requests to intercept and for building local responses.
 */
final class LocalLoadHelper {
    private static final boolean FORCE_LOCAL_LOADING = false;
    private static final String STALE_VERSION = "gte2_7_0";
    private static final String ASSET_INTERCEPTION_URL = "res://local/assets/mash-full.js";
    public static final String SMASH_INITIALIZE = "eval(smash.bootstrap(null)); smash.initialize()";

    private LocalLoadHelper() {
    }

    /**
     * The URL argument is ignored; the result is the compile-time constant.
     */
    public static boolean shouldForceLocalLoading(String url) {
        return FORCE_LOCAL_LOADING;
    }

    public static boolean shouldInterceptStaticAssetUrl(String url) {
        // An exact string match, so a query string or fragment on the URL prevents interception.
        return url.equals(ASSET_INTERCEPTION_URL);
    }

    private static boolean isMASHAsset(String url) {
        // The CordovaLib exclusion is needed because "/AmazonMobileMASH_AUI_CordovaLib" also
        // contains "/AmazonMobileMASH_AUI".
        return url.contains("/AmazonMobileMASH_AUI") && !isMASHCordovaAsset(url);
    }

    private static boolean isMASHCordovaAsset(String url) {
        return url.contains("/AmazonMobileMASH_AUI_CordovaLib");
    }

    public static boolean shouldFixStaleVariant(String url) {
        // True only for non-Cordova MASH asset URLs that also contain the stale version marker.
        return isMASHAsset(url) && url.contains(STALE_VERSION);
    }

    public static WebResourceResponse creatWebResourceResponseFromCode(String code) {
        InputStream inStream = new ByteArrayInputStream(code.getBytes(Charset.defaultCharset()));
        WebResourceResponse result = new WebResourceResponse(
                "application/javascript",
                "utf-8",
                inStream);
        // A fresh header map is attached to each response, so one response cannot change the
        // headers of another.
        result.setResponseHeaders(getHeaders());
        return result;
    }

    public static WebResourceResponse getDefaulAssetResource() {
        return creatWebResourceResponseFromCode(SMASH_INITIALIZE);
    }

    private static Map<String, String> getHeaders() {
        Map<String, String> result = new HashMap<>();
        result.put("Access-Control-Allow-Origin", "*");
        result.put("Pragma", "no-cache");
        result.put("Cache-Control", "no-cache");
        return result;
    }
}
