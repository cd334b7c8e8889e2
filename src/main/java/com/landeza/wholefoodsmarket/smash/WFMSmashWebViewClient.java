/*
 * WebView client that checks each subresource request (URL parse, host present, allowlisted
 * domain, certificate) and serves an empty HTML body when a check fails. Navigations to paths
 * containing "404.html" are cancelled, and some URLs are opened in an external browser instead of
 * the view. It shows the activity spinner on page start and hides it on finish, records a
 * page-load timer from a start time kept in lastStartLoadTime, and logs one clickstream LoadEnd
 * per load through the activity's load-started flag. Errors are reported only when the failing URL
 * is the page the view is currently loading.
 */
package com.landeza.wholefoodsmarket.smash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.mobile.mash.MASHWebViewClient;
import com.amazon.mobile.mash.urlrules.NavigationRequest;
import com.amazonaws.util.StringInputStream;
import com.google.common.base.Charsets;
import com.landeza.wholefoodsmarket.ModalActivity;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsConstants;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaLogType;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;
import com.landeza.wholefoodsmarket.tls.HostCertificateValidator;
import com.landeza.wholefoodsmarket.util.DomainValidator;
import com.landeza.wholefoodsmarket.util.InvalidWebViewRequestException;
import com.landeza.wholefoodsmarket.util.MiscNetworkException;
import com.landeza.wholefoodsmarket.util.NoNetworkException;
import com.landeza.wholefoodsmarket.util.UrlBuilderUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.cordova.CordovaInterface;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WFMSmashWebViewClient extends MASHWebViewClient{

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMSmashWebViewClient.class);
    private static final boolean DEBUG = false;
    private static final String INTERNET_DISCONNECTED = "INTERNET_DISCONNECTED";
    private static final String TIMED_OUT = "TIMED_OUT";

    private final CordovaInterface cordova;
    private final MetricsFactory metricsFactory;
    private WFMApplication application;
    private WFMSmashWebView wfmSmashWebView;
    private SSLSocketFactory sslSocketFactory;
    private WfmMinervaManager minervaManager;
    /**
     * Monotonic start of the current page load, in milliseconds from
     * SystemClock.elapsedRealtime(); it stays 0 until a WFMSmashActivity page start sets it and is
     * never reset afterwards.
     */
    private long lastStartLoadTime;
    private HostCertificateValidator hostCertificateValidator;

    public WFMSmashWebViewClient(CordovaInterface cordova, WFMSmashWebView cordovaWebView) {
      super(cordova, cordovaWebView);
      this.cordova = cordova;
      this.application = WFMApplication.wfmInstance;
      this.metricsFactory = WFMApplication.wfmInstance.getMetricsFactory();
      this.wfmSmashWebView = cordovaWebView;
      this.minervaManager = WFMApplication.wfmInstance.appComponent.getMinervaManager();
      // If no default SSLContext exists, the failure is logged and rethrown, so construction fails
      // rather than leaving the certificate validator without a socket factory.
      try{
          sslSocketFactory = SSLContext.getDefault().getSocketFactory();
      } catch (NoSuchAlgorithmException e){
          minervaManager.log("WFMSmashWebViewClient.Constructor",WfmMinervaLogType.error,
                  e.getMessage(),cordovaWebView.getUrl());
          throw new RuntimeException(e);
      }
      this.hostCertificateValidator = new HostCertificateValidator(sslSocketFactory);
    }

    @Override
    protected void onUrlIntercepted(NavigationRequest request){
        // The intercepted flag is stored on the view only when it is a WFMSmashWebView; other
        // views are ignored.
        if(request.getWebView() instanceof WFMSmashWebView){
            ((WFMSmashWebView)request.getWebView()).setRequestIntercepted(true);
        }
    }

    // Handle the OpenUrlOutsideOfApp
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // if the webview is coming back from a 404 page error, we would not want the webview to load the 404 page as the overriding url
        // so we make sure there is a path that contains the string 404 before handling the url override.
        Uri uri = Uri.parse(url);

        String path = uri.getPath();
        if (path != null && path.contains("404.html")) {
            // Returning true tells WebView the app handled the URL, so the 404 page is never
            // loaded.
            return true;
        }
        if (UrlBuilderUtil.shouldOpenInBrowser(uri)) {
            // The rewritten URI goes to whatever app handles ACTION_VIEW, and returning true keeps
            // the view on its current page.
            wfmSmashWebView.getActivity().startActivity(
                    new Intent(Intent.ACTION_VIEW
                            , UrlBuilderUtil.getNewUriForBrowser(uri)));
            if (UrlBuilderUtil.isAmazonRedirectLink(wfmSmashWebView.getUrl())) {
                // Runs only when the page currently in the view is a redirect link, so the user is
                // not left on that redirect page.
                wfmSmashWebView.getActivity().onBackPressed(); // this would bring you back to the original screen
            }

            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        try{
            // Only the thrown exception matters; isValidRequest never returns false.
            isValidRequest(url);
        }catch(InvalidWebViewRequestException e){
            LOGGER.error("Not a valid request, not intercepting.", e);
            // An empty HTML response replaces the blocked resource so WebView does not fetch it
            // itself.
            return getBlankWebResourceResponse();
        }
        LOGGER.debug("Letting MASH intercept request");
        // Valid requests go to the parent's string-URL overload.
        return super.shouldInterceptRequest(view, url);
    }

    private boolean isValidRequest(String urlString) throws InvalidWebViewRequestException {
        URL url;
        try{
            url = new URL(urlString);
        }catch(MalformedURLException e){
            throw new InvalidWebViewRequestException("Invalid URL String '" + urlString + "'");
        }
        String host = url.getHost();
        if(host == null){
            throw new InvalidWebViewRequestException("URL has no host: '" + urlString + "'");
        }
        // Checked before the certificate, so an untrusted host never reaches certificate
        // validation.
        if(!DomainValidator.isTrustedDomain(host)){
            LOGGER.warn("Domain validation failed for host: '{}' from URL: '{}'", host, urlString);
            throw new InvalidWebViewRequestException("Host '" + host + "' is not in the trusted " +
                    "domain allowlist. URL: '" + urlString + "'");
        }

        if(!hostCertificateValidator.isTrusted(url)){
            throw new InvalidWebViewRequestException("Host certificate validation failed for: '" + host + "'");
        }
        return true;
    }

    /**
     * Builds an empty text/html body in UTF-8; the encoding exception is wrapped because UTF-8 is
     * always available.
     */
    private WebResourceResponse getBlankWebResourceResponse(){
        try {
            StringInputStream stream = new StringInputStream("");
            return new WebResourceResponse("text/html", Charsets.UTF_8.name(), stream);
        }catch(UnsupportedEncodingException e){
            // Should never happen
           throw new RuntimeException(e);
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (cordova.getActivity() instanceof WFMSmashActivity) {
            // Timing starts only under WFMSmashActivity, the same activity for which
            // onPageFinished records the timer.
            lastStartLoadTime = SystemClock.elapsedRealtime();
            ((WFMSmashActivity) cordova.getActivity()).setLoadStartTime();
        }

        // Tabbed and modal activities show their spinner; other activities have none to show.
        if (cordova.getActivity() instanceof SMASHTabbedActivity) {
            ((SMASHTabbedActivity)cordova.getActivity()).spinner.setVisibility(View.VISIBLE);
        }else if(cordova.getActivity() instanceof  ModalActivity){
            ((ModalActivity)cordova.getActivity()).spinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Makes the fragment stack visible again after each finished load; it does nothing outside
        // WFMSmashActivity.
        setFragmentStackVisibility(View.VISIBLE);

        if (cordova.getActivity() instanceof SMASHTabbedActivity) {
            ((SMASHTabbedActivity)cordova.getActivity()).spinner.setVisibility(View.GONE);
        }else if(cordova.getActivity() instanceof ModalActivity){
            ((ModalActivity)cordova.getActivity()).spinner.setVisibility(View.GONE);
        }

        if (cordova.getActivity() instanceof WFMSmashActivity) {
            // The view is cast because this client is built around a WFMSmashWebView.
            WFMSmashWebView smashWebView = (WFMSmashWebView) view;

            recordPageLoadTime(smashWebView);
        }
        // Runs for every finished page; the activity's load-started flag keeps repeated finishes
        // from logging twice.
        handlePageLoadClickStreamMetric();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // only display error if it's an error for the current URL we are trying to load
        // ignore errors that have to do with resources that are being loaded on the webpage
        if (failingUrl != null && failingUrl.equals(this.wfmSmashWebView.getUrl()) && cordova.getActivity() instanceof WFMSmashActivity) {
            ((WFMSmashActivity) cordova.getActivity()).showErrorView(this.wfmSmashWebView.getUrl());

            recordNetworkErrorMetrics(errorCode, description, failingUrl);

        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Unwraps the newer error callback into the older one, so both go through the same
        // page-URL filter and metrics.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }


    public void setFragmentStackVisibility(int visibility) {
        if (cordova.getActivity() instanceof WFMSmashActivity) {
            ((WFMSmashActivity) cordova.getActivity()).stack.setVisibility(visibility);
        }
    }

    private void recordPageLoadTime(WFMSmashWebView smashWebView) {
        long endLoadTime = SystemClock.elapsedRealtime();
        // For example, start 5000 and end 6200 give 1200 ms.
        long pageLoadElapsedTime = endLoadTime - lastStartLoadTime;

        //guard invalid page latencies
        if(lastStartLoadTime <= 0 || pageLoadElapsedTime <= 0) {
            LOGGER.error("attempted to record nonsense page load time {} with start time {} end time {}",
                    pageLoadElapsedTime, lastStartLoadTime, endLoadTime);
            return;
        }
        LOGGER.debug("recording page latency, last webviewclient start time: {}, realTime interval {}",
                lastStartLoadTime, endLoadTime - lastStartLoadTime);
        // The page URL is mapped to a source name, and that name is mapped to the timer metric.
        minervaManager.recordTimer(
            WfmMinervaMetrics.PageType_To_PageLoad.get(getPageLoadSource(smashWebView.getUrl())),
            pageLoadElapsedTime);
        // Loads over 10 seconds are still recorded and are also logged as errors.
        if(pageLoadElapsedTime > 10000){
            LOGGER.error("recorded extremely high latency {} (start time: {} end time : {})",pageLoadElapsedTime, lastStartLoadTime, endLoadTime);
        }
    }
    private String getPageLoadSource(String url) {
        for (String route : MetricsConstants.METRIC_ROUTES.keySet()) {
            // Each route key is used as a regex suffix that must reach the end of the URL, so
            // "/cart" matches ".../cart" but not ".../cart?id=1"; the first match in the map's
            // iteration order wins.
            if (url.matches(".*" + route)) {
                return MetricsConstants.METRIC_ROUTES.get(route);
            }
        }
        // URLs with no matching route get a name built from the full URL.
        return String.format("OtherPageLoad_%s", url);
    }

    private void handlePageLoadClickStreamMetric() {
        if (cordova.getActivity() instanceof WFMSmashActivity) {
            WFMSmashActivity activity = ((WFMSmashActivity) cordova.getActivity());
            // On some pages onPageFinished is called more than once. Using this boolean to make sure only one LoadEnd is called.
            if (activity.isLoadStarted()) {
                activity.recordPageViewClickstreamMetric("LoadEnd");
                // Cleared after logging, so LoadEnd is recorded again only after the activity sets
                // the flag for a new load.
                activity.setLoadStarted(false);
            }
        }
    }

    private void recordNetworkErrorMetrics(int errorCode, String description, String failingUrl) {
        IOException exception;
        // Every error is recorded; just the errors other than disconnect and timeout are also
        // logged to Minerva.
        if (description.contains(INTERNET_DISCONNECTED)) {
            exception = new NoNetworkException();
        } else if (description.contains(TIMED_OUT)) {
            exception = new SocketTimeoutException();
        } else {
            // For example, code -2 with description "net::ERR_NAME_NOT_RESOLVED" gives the message
            // "-2-net::ERR_NAME_NOT_RESOLVED".
            exception = new MiscNetworkException(String.valueOf(errorCode) + "-" + description);
            minervaManager.log(getPageLoadSource(wfmSmashWebView.getUrl()),WfmMinervaLogType.error,
                    exception.getMessage(),failingUrl);
        }
        // All three exception kinds go to the same helper, along with the four metric names it can
        // record under.
        MetricsHelper.recordNetworkError(metricsFactory, exception, failingUrl,
                MetricsConstants.LIVE_WEB_VIEW_NETWORK_ERROR,
                MetricsConstants.LIVE_WEB_VIEW_NETWORK_ERROR_NOT_CONNECTED_URL,
                MetricsConstants.LIVE_WEB_VIEW_NETWORK_ERROR_TIME_OUT_URL,
                MetricsConstants.LIVE_WEB_VIEW_NETWORK_ERROR_UNEXPECTED);
    }

}
