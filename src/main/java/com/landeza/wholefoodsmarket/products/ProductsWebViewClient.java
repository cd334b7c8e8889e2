/*
 * Watches the products web view's page loads to drive the spinner, timing metrics and error
 * handling. onPageStarted marks a load as started, stores its start time and shows the activity's
 * spinner. onPageFinished records the load time and the clickstream end metric once per started
 * load, hides the spinner and tells a ProductsWebViewFragment the page is done. onReceivedError
 * ignores subresource failures; for the main frame it records a classified network error metric
 * and shows the activity's error view. The pageLoadStarted flag is the state these callbacks
 * share.
 */
package com.landeza.wholefoodsmarket.products;

import android.graphics.Bitmap;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.tabs.ProductsActivity;
import com.landeza.wholefoodsmarket.util.MiscNetworkException;
import com.landeza.wholefoodsmarket.util.NoNetworkException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductsWebViewClient extends WebViewClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProductsWebViewClient.class);

    /**
     * Substrings searched for in the error description to classify a failure.
     */
    private static final String TIMED_OUT = "TIMED_OUT";
    private static final String INTERNET_DISCONNECTED = "INTERNET_DISCONNECTED";

    private Fragment fragment;
    private MetricsFactory metricsFactory;
    /**
     * True only between onPageStarted and the next onPageFinished; pageLoadStartTime is meaningful
     * only while it is true.
     */
    private boolean pageLoadStarted;
    private long pageLoadStartTime;

    public ProductsWebViewClient(Fragment fragment, MetricsFactory metricsFactory) {
        this.fragment = fragment;
        this.metricsFactory = metricsFactory;
        pageLoadStarted = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LOGGER.debug("Products webView started loading url: {}", url);
        pageLoadStarted = true;
        // elapsedRealtime is monotonic, so the measured load time is not affected by wall-clock
        // changes.
        pageLoadStartTime = SystemClock.elapsedRealtime();
        super.onPageStarted(view, url, favicon);
        setSpinnerVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LOGGER.debug("Products webView finished loading url: {}", url);
        // Ensure this is a valid page load start/finish cycle
        if (pageLoadStarted) {
            // Only a finish that follows a recorded start is timed; a second onPageFinished for
            // the same load finds the flag false and records nothing.
            recordPageLoadTime();
            handlePageLoadClickStreamMetric();
            pageLoadStarted = false;
        }
        // The spinner is hidden on every finish, even one without a matching start.
        setSpinnerVisibility(View.GONE);
        if (fragment instanceof ProductsWebViewFragment) {
            ProductsWebViewFragment productsWebViewFragment = (ProductsWebViewFragment) fragment;
            productsWebViewFragment.finishedLoadingProductsPage();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LOGGER.debug("Products webView failed to load : {}", error.getDescription());
        // Failures of images, scripts and other subresources are only logged; only a main-frame
        // failure records metrics and changes the UI.
        if (!request.isForMainFrame()) {
            return;
        }
        recordNetworkErrorMetrics(request, error);
        showErrorView();
    }

    private void setSpinnerVisibility(int visibility) {
        // getActivity returns null while the fragment is detached, which fails the instanceof
        // check and makes this a no-op.
        if (fragment.getActivity() instanceof ProductsActivity) {
            ProductsActivity productsActivity = (ProductsActivity) fragment.getActivity();
            productsActivity.getSpinner().setVisibility(visibility);
        }
    }

    private void recordPageLoadTime() {
        long pageLoadEndTime = SystemClock.elapsedRealtime();
        // Example: a start at 12000 ms and a finish at 12850 ms since boot records 850 ms under
        // ProductsPageLoad.
        long loadTime = pageLoadEndTime - pageLoadStartTime;
        MetricsHelper.recordTimer(metricsFactory,
                "ProductsPageLoad",
                loadTime);
    }

    private void handlePageLoadClickStreamMetric() {
        if (fragment instanceof ProductsWebViewFragment) {
            ProductsWebViewFragment productsWebViewFragment = (ProductsWebViewFragment) fragment;

            // The fragment keeps its own load flag, so LoadEnd is recorded once and the flag is
            // cleared; later finishes then skip it.
            if (productsWebViewFragment.isLoadStarted()) {
                productsWebViewFragment.recordClickstreamMetric("LoadEnd");
                productsWebViewFragment.setLoadStarted(false);
            }
        }
    }

    /**
     * Record networkError metrics
     *
     * @param request WebResourceRequest
     * @param error   WebResourceError
     */
    private void recordNetworkErrorMetrics(WebResourceRequest request, WebResourceError error) {
        String url = request.getUrl().toString();

        // Check description string (indicator of network-related errors) for error message
        String errorDescription = error.getDescription().toString();
        int errorCode = error.getErrorCode();
        IOException exception;
        // Disconnection is checked before timeout, so a description containing both substrings
        // maps to NoNetworkException.
        if (errorDescription.contains(INTERNET_DISCONNECTED)) {
            exception = new NoNetworkException();
        } else if (errorDescription.contains(TIMED_OUT)) {
            exception = new SocketTimeoutException();
        } else {
            // Any other failure keeps both the code and the description; for example, code 5 with
            // description "abc" gives the message "5-abc".
            exception = new MiscNetworkException(String.valueOf(errorCode) + "-" + errorDescription);
        }

        // Passes the classified exception and the url, with the general metric name plus one name
        // each for the disconnected, timeout and unexpected cases.
        MetricsHelper.recordNetworkError(metricsFactory,
                exception,
                url,
                "ProductsWebViewNetworkError",
                "ProductsWebViewNetworkErrorNotConnectedUrl",
                "ProductsWebViewNetworkErrorTimeOutUrl",
                "ProductsWebViewNetworkErrorUnexpected");
    }

    /**
     * Show error view when network error occurs
     */
    private void showErrorView() {
        // Uses the same null-tolerant activity check as setSpinnerVisibility.
        if (fragment.getActivity() instanceof ProductsActivity) {
            ProductsActivity productsActivity = (ProductsActivity) fragment.getActivity();
            productsActivity.showErrorView();
        }
    }

}
