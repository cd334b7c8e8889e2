/*
 * Tracks each page load in the WebView hosted by WfmWebViewFragment and decides how navigations
 * are handled. onPageStarted resets the per-load flags and the start time. onReceivedError marks
 * the load failed only when the error is for the main URL. onPageFinished then records a success
 * result (if no failure was marked), the load time and the LoadEnd clickstream metric. After that
 * it tells the fragment the load finished and injects the page scripts. shouldOverrideUrlLoading
 * sends links that UrlBuilderUtil selects to the external browser and swallows the blocked-page
 * URL.
 */
package com.landeza.wholefoodsmarket.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.minerva.ErrorValue;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaLogType;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;
import com.landeza.wholefoodsmarket.tabs.WfmWebViewTabActivity;
import com.landeza.wholefoodsmarket.util.UrlBuilderUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WfmWebViewClient extends WebViewClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(WfmWebViewClient.class);
    /**
     * An error whose description contains either of these substrings is excluded from the
     * failed-load metric and log, so offline and timeout errors are not counted as page failures.
     */
    private static final String INTERNET_DISCONNECTED = "INTERNET_DISCONNECTED";
    private static final String TIMED_OUT = "TIMED_OUT";

    /**
     * The owning fragment supplies the page type, the WebView, the hosting activity and the
     * clickstream flag.
     */
    private WfmWebViewFragment fragment;
    /**
     * Key into PageType_To_WebViewPageLoad, read once in the constructor, so it does not change
     * for the life of this client.
     */
    private String pageType;
    /**
     * True between onPageStarted and the next onPageFinished. Clearing it on finish means a
     * repeated finish callback records metrics only once per start.
     */
    private boolean pageLoadStarted;
    /**
     * Reset at every start and set only by a main-URL error. It blocks the success result but not
     * the load timer.
     */
    private boolean pageLoadFailed;
    /**
     * Taken from elapsedRealtime, a monotonic clock, so changing the wall clock during a load does
     * not distort the measured duration.
     */
    private long pageLoadStartTime;
    private MetricsFactory metricsFactory;
    private WFMApplication application;
    /**
     * The URL that errors are compared against to tell a main page failure from a failed
     * subresource. It is overwritten by every onPageStarted.
     */
    private String mainLoadUrl;
    private WfmMinervaManager minervaManager;

    /**
     * The constructor calls fragment.getPageType() immediately, so the fragment must be able to
     * answer it at this point. The application comes from the static WFMApplication instance.
     */
    public WfmWebViewClient(
        WfmWebViewFragment fragment, MetricsFactory metricsFactory, WfmMinervaManager minervaManager) {
        this.fragment = fragment;
        this.metricsFactory = metricsFactory;
        this.pageLoadStarted = false;
        this.pageType = fragment.getPageType();
        this.application = WFMApplication.wfmInstance;
        this.minervaManager = minervaManager;
    }

    /**
     * Because onPageStarted replaces this value, a URL set here only matters for errors that
     * arrive before the next page start.
     */
    public void setMainLoadUrl(String mainLoadUrl) {
        this.mainLoadUrl = mainLoadUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The flags and the start time are reset before the super call, so every later callback
        // for this load sees fresh state.
        this.pageLoadStarted = true;
        this.pageLoadFailed = false;
        this.pageLoadStartTime = SystemClock.elapsedRealtime();
        // The started URL becomes the main URL, so isMainLoadUrl compares errors against the page
        // actually being loaded rather than the one requested by the fragment.
        this.mainLoadUrl = url;

        super.onPageStarted(view, url, favicon);
        this.setSpinnerVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A success result is recorded only for a started load that reported no main-frame error.
        if (this.pageLoadStarted && !this.pageLoadFailed) {
            this.minervaManager.recordError(WfmMinervaMetrics.PageType_To_WebViewPageLoad.get(pageType),
              ErrorValue.succeeded);
        }

        // The timer and the LoadEnd metric run only when a start was seen. The flag is cleared
        // afterwards so a second finish for the same load adds nothing.
        if (this.pageLoadStarted) {
            this.recordPageLoadTime();
            this.handlePageLoadClickStreamMetric();
            this.pageLoadStarted = false;
        }
        this.setSpinnerVisibility(View.GONE);

        // The fragment clears the WebView's back/forward list here, after every finished load.
        if (this.fragment instanceof WfmWebViewFragment) {
            this.fragment.finishedLoadingWfmPage();
        }

        // Both scripts are injected after every finished load, including loads that reported a
        // main-URL error. Each injection redefines the window functions on the page that is
        // currently loaded.
        this.injectHideShopItemButtonsScript(view);
        this.injectAddItemToShoppingListFunction(view);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload receives the WebResourceRequest, so errors for images, scripts and other
        // subresources reach it as well as errors for the page itself.
        super.onReceivedError(view, request, error);
        LOGGER.debug("webView failed to load : {}", error.getDescription());
        // Metrics are evaluated before the failure flag is set. Their own main-URL and description
        // filters decide whether anything is recorded.
        this.recordNetworkErrorMetrics(request, error);

        // Only a failure of the main URL marks the load failed and replaces the page with the
        // activity's error view. Subresource errors are only logged.
        if (this.isMainLoadUrl(request)) {
            this.pageLoadFailed = true;
            this.showErrorView();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels the navigation inside the WebView. Returning false lets the
        // WebView load the URL itself.
        Uri uri = request.getUrl();
        if (UrlBuilderUtil.shouldOpenInBrowser(uri)) {
            // The external browser receives the rewritten URI from UrlBuilderUtil, not the
            // original one.
            Uri newUriForBrowser = UrlBuilderUtil.getNewUriForBrowser(uri);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, newUriForBrowser);
            this.fragment.getActivity().startActivity(launchBrowser);

            // If the current URL is an Amazon redirect link, navigate back
            // to the previous page by triggering onBackPressed().
            if (UrlBuilderUtil.isAmazonRedirectLink(this.fragment.getWebView().getUrl())) {
                this.fragment.getActivity().onBackPressed();
            }
            // The link was handed to the browser, so the WebView must not load it as well.
            return true;
        } else if (uri.toString().equals("about:blank#blocked")) {
            // This exact blocked-page URL is consumed so the WebView stays on the current page
            // instead of showing it.
            return true;
        } else {
            // The default WebViewClient implementation returns false here, so all other URLs load
            // in the WebView.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    private void recordPageLoadTime() {
        // For example, a start at 12000 ms and a finish at 14500 ms of elapsed time gives a 2500
        // ms timer value.
        long pageLoadTime = SystemClock.elapsedRealtime() - pageLoadStartTime;
        this.minervaManager.recordTimer(
            WfmMinervaMetrics.PageType_To_WebViewPageLoad.get(pageType),
            pageLoadTime
        );
    }

    /**
     * This pairs with the LoadStart that the fragment's loadWebPage records. The fragment's
     * loadStarted flag is set only there, so navigations started from inside the page finish
     * without a LoadEnd. Clearing the flag keeps it to one LoadEnd for each LoadStart.
     */
    private void handlePageLoadClickStreamMetric() {
        if (this.fragment instanceof WfmWebViewFragment && this.fragment.isLoadStarted()) {
            WfmWebViewFragment wfmFragment = this.fragment;
            wfmFragment.recordClickstreamMetric("LoadEnd");
            wfmFragment.setLoadStarted(false);
        }
    }

    private void recordNetworkErrorMetrics(WebResourceRequest request, WebResourceError error) {
        String errorUrl = request.getUrl().toString();
        // The description and the code are joined with no separator in the log message. For
        // example, description "ERR_A" with code -6 is logged as "ERR_A-6".
        String errorDescription = error.getDescription().toString();
        int errorCode = error.getErrorCode();

        // A main-URL error that is excluded here still sets pageLoadFailed in onReceivedError.
        // That load therefore gets neither a failed nor a succeeded result, though its load time
        // is still recorded.
        if (this.isMainLoadUrl(request)
            && !errorDescription.contains(INTERNET_DISCONNECTED)
            && !errorDescription.contains(TIMED_OUT)
        ) {
            this.minervaManager.recordError(WfmMinervaMetrics.PageType_To_WebViewPageLoad.get(pageType),
             ErrorValue.failed);
            this.minervaManager.log(
                    WfmMinervaMetrics.PageType_To_WebViewPageLoad.get(pageType).getMethodName(),
                    WfmMinervaLogType.error, errorDescription + String.valueOf(errorCode), errorUrl
            );
        }
    }

    /**
     * This check is null-safe at every step and uses exact string equality. A URL that differs
     * only by a trailing slash or a fragment is treated as a subresource.
     */
    private boolean isMainLoadUrl(WebResourceRequest request) {
        return mainLoadUrl != null
                && request != null
                && request.getUrl() != null
                && mainLoadUrl.equals(request.getUrl().toString());
    }

    /**
     * The error view is shown only when the fragment is hosted by a WfmWebViewTabActivity. In any
     * other activity a main-URL failure leaves the WebView's own error page showing.
     */
    private void showErrorView() {
        if (this.fragment.getActivity() instanceof WfmWebViewTabActivity) {
            ((WfmWebViewTabActivity) this.fragment.getActivity()).showErrorView();
        }
    }


    private void setSpinnerVisibility(int visibility) {
    }

    /**
     * Injects JavaScript into the WebView that automatically hides buttons with text content "Add To List".
     * This script runs as soon as the page loads and continues to monitor the DOM for changes,
     * hiding any new buttons that might be added dynamically via JavaScript or framework updates.
     * Also exposes a manual test function window.hideAddToListButtons() for testing via Chrome DevTools.
     *
     * @param view The WebView to inject the script into
     */
    private void injectHideAddToListButtonsScript(WebView view) {
        String javascript = "(function() {\n" +
                "    try {\n" +
                "        var retryCount = 0;\n" +
                "        var MAX_RETRIES = 20;\n" +
                "        var RETRY_INTERVAL = 200;\n" +
                "        \n" +
                "        // Expose function to window for manual testing\n" +
                "        window.hideAddToListButtons = function() {\n" +
                "            var result = {\n" +
                "                csaButtons: 0,\n" +
                "                testIdButtons: 0,\n" +
                "                textMatchButtons: 0,\n" +
                "                hiddenCount: 0\n" +
                "            };\n" +
                "            \n" +
                "            // Hide buttons by data-csa-c-type attribute\n" +
                "            var csaButtons = document.querySelectorAll('[data-csa-c-type=\"addToList\"]');\n" +
                "            result.csaButtons = csaButtons.length;\n" +
                "            csaButtons.forEach(function(btn) {\n" +
                "                if (btn.style.display !== 'none') {\n" +
                "                    btn.style.display = 'none';\n" +
                "                    result.hiddenCount++;\n" +
                "                }\n" +
                "            });\n" +
                "            \n" +
                "            // Hide buttons by data-testid attribute\n" +
                "            var testIdButtons = document.querySelectorAll('[data-testid=\"add-to-list-button\"]');\n" +
                "            result.testIdButtons = testIdButtons.length;\n" +
                "            testIdButtons.forEach(function(btn) {\n" +
                "                if (btn.style.display !== 'none') {\n" +
                "                    btn.style.display = 'none';\n" +
                "                    result.hiddenCount++;\n" +
                "                }\n" +
                "            });\n" +
                "            \n" +
                "            // Hide buttons by text content (fallback)\n" +
                "            var allButtons = document.querySelectorAll('button');\n" +
                "            allButtons.forEach(function(btn) {\n" +
                "                if (btn.textContent.trim().toLowerCase().indexOf('add to list') !== -1) {\n" +
                "                    result.textMatchButtons++;\n" +
                "                    if (btn.style.display !== 'none') {\n" +
                "                        btn.style.display = 'none';\n" +
                "                        result.hiddenCount++;\n" +
                "                    }\n" +
                "                }\n" +
                "            });\n" +
                "            \n" +
                "            return result;\n" +
                "        };\n" +
                "        \n" +
                "        function autoHideWithRetry() {\n" +
                "            var result = window.hideAddToListButtons();\n" +
                "            \n" +
                "            // Retry if buttons not found and haven't exceeded max retries\n" +
                "            if (result.hiddenCount === 0 && retryCount < MAX_RETRIES) {\n" +
                "                retryCount++;\n" +
                "                setTimeout(autoHideWithRetry, RETRY_INTERVAL);\n" +
                "            }\n" +
                "        }\n" +
                "        \n" +
                "        // Initial attempt to hide buttons\n" +
                "        autoHideWithRetry();\n" +
                "        \n" +
                "        // Set up MutationObserver to catch dynamically added buttons\n" +
                "        var observer = new MutationObserver(function(mutations) {\n" +
                "            window.hideAddToListButtons();\n" +
                "        });\n" +
                "        \n" +
                "        // Start observing the document for DOM changes\n" +
                "        observer.observe(document.documentElement, {\n" +
                "            childList: true,\n" +
                "            subtree: true\n" +
                "        });\n" +
                "    } catch(e) {\n" +
                "        window.hideAddToListButtonsError = e.toString();\n" +
                "    }\n" +
                "})();";

        view.evaluateJavascript(javascript, null);
        LOGGER.debug("Injected JavaScript with retry logic, MutationObserver to hide Add to List buttons (exposed as window.hideAddToListButtons for testing)");
    }

    /**
     * Injects JavaScript into the WebView that automatically hides links with text content "Shop Item".
     * This script runs as soon as the page loads and continues to monitor the DOM for changes,
     * hiding any new links that might be added dynamically via JavaScript or framework updates.
     * Also exposes a manual test function window.hideShopItemButtons() for testing via Chrome DevTools.
     *
     * @param view The WebView to inject the script into
     */
    private void injectHideShopItemButtonsScript(WebView view) {
        // The script runs once as an immediately invoked function. window.hideShopItemButtons
        // hides, by inline display:none, every anchor whose trimmed, lower-cased text contains
        // "shop item" anywhere, so "Shop Items" matches too. It returns how many anchors matched
        // and how many it newly hid. The retry loop runs once now and then up to 20 more times,
        // 200 ms apart, until a pass newly hides at least one link, which is about 4 seconds at
        // most. A pass that only finds links already hidden counts 0 and keeps retrying. The
        // MutationObserver re-runs the hider on any child added or removed anywhere under the
        // document element. An exception during setup is stored in window.hideShopItemButtonsError
        // instead of propagating.
        String javascript = "(function() {\n" +
                "    try {\n" +
                "        var retryCount = 0;\n" +
                "        var MAX_RETRIES = 20;\n" +
                "        var RETRY_INTERVAL = 200;\n" +
                "        \n" +
                "        // Expose function to window for manual testing\n" +
                "        window.hideShopItemButtons = function() {\n" +
                "            var result = {\n" +
                "                shopItemLinks: 0,\n" +
                "                hiddenCount: 0\n" +
                "            };\n" +
                "            \n" +
                "            // Hide anchor tags by text content containing 'Shop Item'\n" +
                "            var allLinks = document.querySelectorAll('a');\n" +
                "            allLinks.forEach(function(link) {\n" +
                "                if (link.textContent.trim().toLowerCase().indexOf('shop item') !== -1) {\n" +
                "                    result.shopItemLinks++;\n" +
                "                    if (link.style.display !== 'none') {\n" +
                "                        link.style.display = 'none';\n" +
                "                        result.hiddenCount++;\n" +
                "                    }\n" +
                "                }\n" +
                "            });\n" +
                "            \n" +
                "            return result;\n" +
                "        };\n" +
                "        \n" +
                "        function autoHideWithRetry() {\n" +
                "            var result = window.hideShopItemButtons();\n" +
                "            \n" +
                "            // Retry if buttons not found and haven't exceeded max retries\n" +
                "            if (result.hiddenCount === 0 && retryCount < MAX_RETRIES) {\n" +
                "                retryCount++;\n" +
                "                setTimeout(autoHideWithRetry, RETRY_INTERVAL);\n" +
                "            }\n" +
                "        }\n" +
                "        \n" +
                "        // Initial attempt to hide buttons\n" +
                "        autoHideWithRetry();\n" +
                "        \n" +
                "        // Set up MutationObserver to catch dynamically added buttons\n" +
                "        var observer = new MutationObserver(function(mutations) {\n" +
                "            window.hideShopItemButtons();\n" +
                "        });\n" +
                "        \n" +
                "        // Start observing the document for DOM changes\n" +
                "        observer.observe(document.documentElement, {\n" +
                "            childList: true,\n" +
                "            subtree: true\n" +
                "        });\n" +
                "    } catch(e) {\n" +
                "        window.hideShopItemButtonsError = e.toString();\n" +
                "    }\n" +
                "})();";

        // Passing null as the callback discards the script's return value. Failures surface only
        // through the window error property.
        view.evaluateJavascript(javascript, null);
        LOGGER.debug("Injected JavaScript with retry logic, MutationObserver to hide Shop Item buttons (exposed as window.hideShopItemButtons for testing)");
    }

    /**
     * Injects JavaScript into the WebView that creates window.addItemToShoppingList function.
     * This function provides a simple way to add items to the user's default shopping list.
     * Usage: window.addItemToShoppingList("Organic Bananas")
     * 
     * The function automatically:
     * - Fetches and caches the default list ID on first call
     * - Adds items to the cached list on subsequent calls
     * - Handles errors and returns promises
     *
     * @param view The WebView to inject the script into
     */
    private void injectAddItemToShoppingListFunction(WebView view) {
        // The script defines window.addItemToShoppingList as an async function and then sets its
        // listId property to null. Every re-injection after a page finish therefore clears the
        // cached list id, and the first call on each page fetches the lists again.
        // getDefaultListId sends the page's cookies, scans the returned object's values for the
        // first entry whose listInfo.defaultList is exactly true, and caches its listId. With none
        // found, it throws. The add request POSTs {value: itemName, listItemMetadata: []} to the
        // endpoint for that list id and resolves with the parsed JSON reply. Any failure,
        // including a reply that is not JSON, is logged and rethrown, so the caller's promise
        // rejects.
        String javascript = "(function() {\n" +
                "    try {\n" +
                "        // Helper function to fetch and cache the default list ID\n" +
                "        async function getDefaultListId() {\n" +
                "            // Return cached listId if available\n" +
                "            if (window.addItemToShoppingList.listId) {\n" +
                "                console.log('Using cached list ID:', window.addItemToShoppingList.listId);\n" +
                "                return window.addItemToShoppingList.listId;\n" +
                "            }\n" +
                "            \n" +
                "            // Fetch lists from API\n" +
                "            console.log('Fetching default list ID...');\n" +
                "            const listsResponse = await fetch(\n" +
                "                'https://www.grocer.example/syrapi/getlistitems',\n" +
                "                { credentials: 'include' }\n" +
                "            );\n" +
                "            const lists = await listsResponse.json();\n" +
                "            \n" +
                "            // Find default list\n" +
                "            const defaultList = Object.values(lists).find(\n" +
                "                list => list.listInfo.defaultList === true\n" +
                "            );\n" +
                "            \n" +
                "            if (!defaultList) {\n" +
                "                throw new Error('No default list found');\n" +
                "            }\n" +
                "            \n" +
                "            // Cache the listId\n" +
                "            const listId = defaultList.listInfo.listId;\n" +
                "            window.addItemToShoppingList.listId = listId;\n" +
                "            console.log('Cached list ID:', listId);\n" +
                "            return listId;\n" +
                "        }\n" +
                "        \n" +
                "        window.addItemToShoppingList = async function(itemName) {\n" +
                "            try {\n" +
                "                // Get list ID (from cache or fetch)\n" +
                "                const listId = await getDefaultListId();\n" +
                "                \n" +
                "                // Add item to list\n" +
                "                const addResponse = await fetch(\n" +
                "                    `https://www.grocer.example/syrapi/addlistitem/${listId}`,\n" +
                "                    {\n" +
                "                        method: 'POST',\n" +
                "                        headers: {\n" +
                "                            'Content-Type': 'application/json',\n" +
                "                            'Accept': 'application/json'\n" +
                "                        },\n" +
                "                        credentials: 'include',\n" +
                "                        body: JSON.stringify({\n" +
                "                            value: itemName,\n" +
                "                            listItemMetadata: []\n" +
                "                        })\n" +
                "                    }\n" +
                "                );\n" +
                "                \n" +
                "                const result = await addResponse.json();\n" +
                "                console.log('\u2705 Added:', result.value);\n" +
                "                return result;\n" +
                "                \n" +
                "            } catch (error) {\n" +
                "                console.error('\u274c Failed to add item:', error);\n" +
                "                throw error;\n" +
                "            }\n" +
                "        };\n" +
                "        \n" +
                "        // Initialize listId property\n" +
                "        window.addItemToShoppingList.listId = null;\n" +
                "        \n" +
                "        console.log('\u2705 window.addItemToShoppingList function injected successfully');\n" +
                "    } catch(e) {\n" +
                "        console.error('\u274c Failed to inject addItemToShoppingList function:', e);\n" +
                "        window.addItemToShoppingListError = e.toString();\n" +
                "    }\n" +
                "})();";

        view.evaluateJavascript(javascript, null);
        LOGGER.debug("Injected JavaScript function window.addItemToShoppingList for adding items to shopping list");
    }

}
