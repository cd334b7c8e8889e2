/*
 * Normalizes and sorts the links the app opens. Relative paths get a fixed Amazon host and port,
 * and app paths get a versioned content prefix. Simple prefix and substring checks tell phone,
 * email, redirect and in-app links apart. For links flagged to open in a browser,
 * getNewUriForBrowser drops the flag and swaps in the stored store id, then passes the result to
 * getMShopSmartAppLink, which wraps Amazon links in a deep-link redirect. pojoToQueryString
 * separately flattens an object into a form-encoded query string.
 */
package com.landeza.wholefoodsmarket.util;

import android.net.Uri;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UrlBuilderUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(UrlBuilderUtil.class);

    private static final String HOSTED_URL_FORMAT = "https://%s:%s%s";

    private static final String URL_PARAM_KEY_BROWSER = "browser";
    private static final String URL_PARAM_KEY_STORE_ID = "store-id";
    private static final String AMAZON_REDIRECT_URL = "https://www.amazon.com/gp/redirect.html";

    public static String buildUrl(final String originalUrl) {
        if (shouldBuildUrl(originalUrl)) {
            return String.format(HOSTED_URL_FORMAT, "www.amazon.com", "443", originalUrl);
        } else {
            return originalUrl;
        }
    }

    public static String pojoToQueryString(final Object pojo) {
        // Properties become map entries through the lax Jackson mapper, so the keys are the
        // serialized property names.
        Map<String, Object> map = ObjectMappers.LAX_OBJECT_MAPPER.convertValue(pojo, new TypeReference<Map<String, Object>>() {});
        StringBuilder sb = new StringBuilder();
        Escaper escaper = UrlEscapers.urlFormParameterEscaper();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                // Null values are skipped, and keys and values are form-escaped, so a space
                // becomes "+".
                sb.append(String.format("%s=%s&", escaper.escape(entry.getKey()), escaper.escape(value.toString())));
            }
        }
        // Drops the trailing "&"; for example {q:"a b", page:2, x:null} yields the pairs q=a+b and
        // page=2 in map order. If no value is non-null, the result is null rather than an empty
        // string.
        return sb.length() == 0 ? null : sb.replace(sb.length() - 1, sb.length(), "").toString();
    }

    private static boolean shouldBuildUrl(final String originalUrl) {
        // This is a plain prefix check, so both http and https links pass through unchanged, and a
        // null argument throws.
        return !originalUrl.startsWith("http");
    }

    public static boolean isCharlieUrl(final String url) {
        return url.matches("^https://[\\w-.]+\\.amazon\\.com/wholefoodsapp/app/.*");
    }

    public static String injectNativeVersionStringIfNecessary(final String url) {
        // Paths under wholefoodsapp/app/, with or without a leading slash, are rewritten unless
        // they already start with /wholefoodsapp/app/v1/content/. A slash-prefixed path that was
        // already rewritten is left alone.
        if (url.matches("^[/]?wholefoodsapp/app/.*") && !url.matches("^/wholefoodsapp/app/v1/content/.*")) {
            return injectNativeVersionString(url);
        } else {
            return url;
        }
    }

    private static String injectNativeVersionString(final String url) {
        // Example: "wholefoodsapp/app/cart" becomes "/wholefoodsapp/app/v1/content/cart".
        return url.replaceAll("^[/]?wholefoodsapp/app/", "/wholefoodsapp/app/v1/content/");
    }

    public static boolean isPhoneNumberUrl(final String url) {
        // The value is lowercased first, so "TEL:" matches as well.
        return url.toLowerCase().startsWith("tel:");
    }

    public static boolean isEmailUrl(final String url) {
        return url.toLowerCase().startsWith("mailto:");
    }

    public static boolean shouldOpenInBrowser(final Uri uri) {
        // Null and opaque URIs such as mailto: links return false. parseBoolean counts "true" in
        // any case as true, and any other value or a missing parameter as false.
        if (uri != null && uri.isHierarchical()) {
            String browserParam = uri.getQueryParameter(URL_PARAM_KEY_BROWSER);
            return Boolean.parseBoolean(browserParam);
        }
        return false;
    }

    public static boolean isAmazonRedirectLink(final String url) {
        if (Strings.isNullOrEmpty(url)) {
            return false;
        }
        return url.contains(AMAZON_REDIRECT_URL);
    }

    public static Uri getNewUriForBrowser(final Uri uri) {
        if (uri != null && uri.isHierarchical()) {
            // Names are read before the query is cleared. Because they form a set, a repeated key
            // is added back once, with its first value.
            Set<String> keys = uri.getQueryParameterNames();

            String storeId = DataStore.getString("customerStore");
            Uri.Builder uriBuilder = uri.buildUpon().clearQuery();
            for (final String key : keys) {
                if (key.equals(URL_PARAM_KEY_BROWSER)) {
                    continue;
                }
                // The store-id parameter always takes the stored customerStore value, whatever the
                // link carried. The browser flag is left out so the rebuilt link does not ask for
                // a browser again.
                String value = key.equals(URL_PARAM_KEY_STORE_ID) ? storeId : uri.getQueryParameter(key);
                uriBuilder.appendQueryParameter(key, value);
            }

            Uri amazonSmartAppLink = getMShopSmartAppLink(uriBuilder.build());
            return amazonSmartAppLink;
        }

        return uri;
    }

    public static Uri getMShopSmartAppLink(Uri appUri) {
        if (appUri == null || !appUri.isHierarchical()) {
            // invalid URI, return as is
        } else {
            String appUriString = appUri.toString();
            // This is a substring check, so any URI whose text contains "amazon.com" anywhere gets
            // wrapped.
            if (!appUriString.contains("amazon.com")) {
                // this is a non-amazon URI. Return as is
                return appUri;
            }
            appUri.getQueryParameterNames();
            String smartBaseUrl = "https://dl.amazon.com/redirect";
            Uri redirectUrl = Uri.parse(smartBaseUrl + "?" + "campaignId=Pll5" + "&" + "failureMode=AppStore");
            Uri.Builder smartBuilder = redirectUrl.buildUpon();
            // The whole original URI becomes the encoded url parameter of the fixed redirect,
            // after the campaign and failure-mode parameters.
            Uri smartAppUri = smartBuilder
                    .appendQueryParameter("url", appUri.toString())
                    .build();
            appUri = smartAppUri;
        }
        return appUri;
    }

}
