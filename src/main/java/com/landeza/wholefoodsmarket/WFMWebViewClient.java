/*
 * Screens every resource request, tracks page loading for the host activity and decides which
 * failures reach the user. Each request must parse as a URL, use HTTPS, match a fixed host pattern
 * and pass a certificate check. Otherwise an empty HTML response stands in for it, and a metric
 * records the result and how long the check took. The page start and finish callbacks drive the
 * host activity's spinner and fragment stack visibility. They also record a load-time metric and a
 * clickstream LoadEnd event. Errors are mapped to network error metrics, and only a failure of the
 * main page URL shows the activity's error view.
 */
package com.landeza.wholefoodsmarket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.mobile.mash.MASHWebViewClient;
import com.amazon.mobile.mash.urlrules.NavigationRequest;
import com.amazonaws.util.StringInputStream;
import com.google.common.base.Charsets;
import com.landeza.wholefoodsmarket.metrics.MetricsConstants;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.smash.SMASHTabbedActivity;
import com.landeza.wholefoodsmarket.smash.WFMSmashActivity;
import com.landeza.wholefoodsmarket.tls.HostCertificateValidator;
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
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.cordova.CordovaInterface;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom {@link MASHWebViewClient}.
 * <p/>
 * Validates intercepted requests, records page load metrics and handles failed loads.
 */
public class WFMWebViewClient extends MASHWebViewClient {
  private static final Logger LOGGER = LoggerFactory.getLogger(WFMWebViewClient.class);

  /**
   * Anchored at both ends and matched against the lowercased host, so any number of subdomain
   * labels may come before a listed name plus ".com". A host such as "a.b.<name>.com" matches, but
   * "<name>.com.other" does not.
   */
  private static final Pattern TRUSTED_AMAZON_HOST =
      Pattern.compile("^([a-z0-9-]+\\.)*(amazon|amazonservices|amazonaws|ssl-images-amazon"
          + "|media-amazon|amazon-adsystem|wholefoodsmarket)\\.com$");
  private static final String INTERNET_DISCONNECTED = "INTERNET_DISCONNECTED";
  private static final String TIMED_OUT = "TIMED_OUT";


  private final CordovaInterface cordova;
  private SSLSocketFactory sslSocketFactory;
  private HostCertificateValidator hostCertificateValidator;
  private final MetricsFactory metricsFactory;

  /**
   * Set in onPageStarted only when the host is a WFMSmashActivity; zero until then, and
   * recordPageLoadTime treats that as no start.
   */
  private long lastStartLoadTime;
  private WFMWebView wfmWebView;

  public WFMWebViewClient(final CordovaInterface cordova, final WFMWebView webView) {
    super(cordova, webView);
    this.cordova = cordova;
    this.metricsFactory = WFMApplication.wfmInstance.getMetricsFactory();

    this.wfmWebView = webView;
    
    // The metric is recorded in the finally block with Count 1 when no default SSL context exists,
    // and the constructor then throws. A normal construction records Count 0.
    MetricEvent request = (MetricEvent) metricsFactory.createMetricEvent("WfmMobileAndroid-release",
        "WebViewGetSocketFactoryError");
    request.addCounter("Count", 0.0);
    try {
      sslSocketFactory = SSLContext.getDefault().getSocketFactory();
    } catch (NoSuchAlgorithmException e) {
      request.addCounter("Count", 1.0);
      throw new RuntimeException(e);
    } finally {
      metricsFactory.record(request);
    }
    this.hostCertificateValidator = new HostCertificateValidator(sslSocketFactory);
  }

  @Override
  protected void onUrlIntercepted(final NavigationRequest request) {
    if (request.getWebView() instanceof WFMWebView) {
      ((WFMWebView)request.getWebView()).setRequestIntercepted(true);
    }
  }

  /**
   * Returning true cancels the WebView's own load. Pages whose path contains "404.html" are
   * dropped. Browser-bound URIs open in an external ACTION_VIEW activity, and the app also goes
   * back if the current page is a redirect link, so the user is not left on it.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    final Uri uri = Uri.parse(url);
    
    // Ignore 404 pages in this webview.
    String path = uri.getPath();
    if (path != null && path.contains("404.html")) {
      return true;
    } else if (UrlBuilderUtil.shouldOpenInBrowser(uri)) {
      wfmWebView.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, UrlBuilderUtil.getNewUriForBrowser(uri)));
      if (UrlBuilderUtil.isAmazonRedirectLink(wfmWebView.getUrl())){
        wfmWebView.getActivity().onBackPressed();
      }
      return true;
    }
    
    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override
  @SuppressWarnings("deprecation")
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req) {
    // First validate the request
    final MetricEvent metricEvent = (MetricEvent) metricsFactory.createMetricEvent("WfmMobileAndroid-release",
        "WebViewInvalidRequestCount");
    metricEvent.addCounter("Count", 0.0);

    final String url = req.getUrl().toString();
    final long startTime = SystemClock.elapsedRealtime();
    try {
      isValidRequest(url);
    } catch(InvalidWebViewRequestException e) {
      LOGGER.error("Not a valid request, not intercepting.", e);
      metricEvent.addCounter("Count", 1.0);
      return getBlankWebResourceResponse();
    }
    finally {
      metricEvent.addTimer("Time", SystemClock.elapsedRealtime() - startTime);
      metricsFactory.record(metricEvent);
    }
    
    LOGGER.debug("Letting MASH intercept request");
    return super.shouldInterceptRequest(view, url);
  }

  /**
   * Checks run in order: a parse failure, a non-HTTPS scheme, a missing host or a pattern mismatch
   * all throw before the certificate check, which then needs a network-capable validator. It
   * either returns true or throws; the caller uses only the throw.
   */
  private boolean isValidRequest(String urlStr) throws InvalidWebViewRequestException {
    LOGGER.debug("Validating request for URL '{}'", urlStr);
    URL url = null;
    try {
      url = new URL(urlStr);
    } catch (MalformedURLException e) {
      throw new InvalidWebViewRequestException("Invalid URL String '" + urlStr + "'");
    }

    final String host = url.getHost();
    if (!"https".equalsIgnoreCase(url.getProtocol()) || host == null
        || !TRUSTED_AMAZON_HOST.matcher(host.toLowerCase(Locale.ROOT)).matches()) {
      throw new InvalidWebViewRequestException(
          "Host is not on validation list, not intercepting URL '" + url
              + "' as it doesn't match the trusted host for amazon.com");
    }

    LOGGER.debug("Intercepting to verify cert for URL '{}'", url);
    if (!hostCertificateValidator.isTrusted(url)) {
      throw new InvalidWebViewRequestException("Host is not trusted, not intercepting URL.");
    }

    LOGGER.debug("Host is trusted!");
    return true;
  }

  /**
   * Builds an empty UTF-8 text/html body; an unsupported encoding is rethrown unchecked.
   */
  private WebResourceResponse getBlankWebResourceResponse() {
    try {
      StringInputStream responseStream = new StringInputStream("");
      return new WebResourceResponse("text/html", Charsets.UTF_8.name(), responseStream);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Does not call the base implementation. The start time is kept only for WFMSmashActivity hosts,
   * matching recordPageLoadTime, which also runs only for them.
   */
  @Override
  public void onPageStarted(final WebView webView, final String url, final Bitmap favicon)
  {
    if(this.cordova.getActivity() instanceof WFMSmashActivity) {
      lastStartLoadTime = SystemClock.elapsedRealtime();
      ((WFMSmashActivity)this.cordova.getActivity()).setLoadStartTime();
    }
    if (this.cordova.getActivity() instanceof SMASHTabbedActivity) {
      ((SMASHTabbedActivity)this.cordova.getActivity()).spinner.setVisibility(View.VISIBLE);
    } 
    else if (this.cordova.getActivity() instanceof ModalActivity) {
      ((ModalActivity)this.cordova.getActivity()).spinner.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPageFinished(final WebView webView, final String url) {
    super.onPageFinished(webView, url);
    // Undoes the INVISIBLE set by WFMWebFragment.reloadIfNecessary now that content has loaded.
    setFragmentStackVisibility(View.VISIBLE);
    LOGGER.debug("finished loading url {} on webview {}", url, webView);
    
    if(this.cordova.getActivity() instanceof SMASHTabbedActivity) {
      ((SMASHTabbedActivity)this.cordova.getActivity()).spinner.setVisibility(View.GONE);
    } 
    else if (this.cordova.getActivity() instanceof ModalActivity) {
      ((ModalActivity)this.cordova.getActivity()).spinner.setVisibility(View.GONE);
    }
    
    if(this.cordova.getActivity() instanceof WFMSmashActivity) {
      recordPageLoadTime((WFMWebView)webView);
    }
    
    // Runs after the timing metric and records LoadEnd at most once per load the activity marked
    // as started.
    handlePageLoadClickStreamMetric();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onReceivedError(final WebView webView, int errorCode, String description,
      String failingUrl) {
    recordNetworkErrorMetrics(errorCode, description, failingUrl);
    super.onReceivedError(webView, errorCode, description, failingUrl);
    
    // Only handle errors loading the main page.
    if (wfmWebView.getUrl() != null && !wfmWebView.getUrl().equals(failingUrl)) {
      LOGGER.info(
          "Ignoring error {} {} while trying to load {} as it is not the main url on page {}",
          errorCode, description, failingUrl, wfmWebView.getUrl());
    } else if (this.cordova.getActivity() instanceof WFMSmashActivity) {
      LOGGER.error("Showing error page for error {} {} while trying to load {} on page {}",
          errorCode, description, failingUrl, wfmWebView.getUrl());
      ((WFMSmashActivity)this.cordova.getActivity()).showErrorView(failingUrl);
    }
  }

  /**
   * Delegates to the legacy overload so both API paths share one handling.
   */
  @Override
  public void onReceivedError(final WebView webView, final WebResourceRequest request,
      final WebResourceError error) {
    onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
  }
  
  /**
   * A no-op unless the host is a WFMSmashActivity.
   */
  public void setFragmentStackVisibility(int visibility) {
    if (this.cordova.getActivity() instanceof WFMSmashActivity) {
      ((WFMSmashActivity)this.cordova.getActivity()).stack.setVisibility(visibility);
    }
  }
  
  /**
   * Skips recording when no start time was kept or the interval is not positive. For example, a
   * start at 5000 ms and a finish at 5800 ms record 800 ms under the page's source name, and
   * anything above 10000 ms is also logged as an error.
   */
  private void recordPageLoadTime(WFMWebView webview) {
    final long endLoadTime = SystemClock.elapsedRealtime();
    final long loadTime = endLoadTime - lastStartLoadTime;
    if (lastStartLoadTime > 0 && loadTime > 0) {
      LOGGER.debug(
          "recording page latency, last webviewclient start time: {}, realTime interval {}",
          lastStartLoadTime, endLoadTime - lastStartLoadTime);
      MetricsHelper.recordTimer(metricsFactory, getPageLoadSource(webview.getUrl()), loadTime);
      if (loadTime > 10000) {
        LOGGER.error("recorded extremely high latency {} (start time: {} end time : {})",
            loadTime, lastStartLoadTime, endLoadTime);
      }
    } else {
      LOGGER.error(
          "attempted to record nonsense page load time {} with start time {} end time {}", loadTime,
          lastStartLoadTime, endLoadTime);
    }
  }
  
  /**
   * Each route key is used as a regular expression that must match the end of the URL; the first
   * hit in the map's iteration order wins. An unmatched URL becomes "OtherPageLoad_" followed by
   * the full URL.
   */
  private String getPageLoadSource(String url) {
    for (String route : MetricsConstants.METRIC_ROUTES.keySet()) {
      if (url.matches(".*" + route)) {
        return MetricsConstants.METRIC_ROUTES.get(route);
      }
    }
    return String.format("OtherPageLoad_%s", url);
  }
  
  private void handlePageLoadClickStreamMetric() {
    if (cordova.getActivity() instanceof WFMSmashActivity) {
      WFMSmashActivity smashActivity = (WFMSmashActivity) cordova.getActivity();
      // Clearing the flag after recording keeps repeated finish callbacks for one load from
      // logging LoadEnd twice.
      if (smashActivity.isLoadStarted()) {
        smashActivity.recordPageViewClickstreamMetric("LoadEnd");
        smashActivity.setLoadStarted(false);
      }
    }
  }

  /**
   * The error type comes from substrings of the description: INTERNET_DISCONNECTED gives
   * NoNetworkException and TIMED_OUT gives SocketTimeoutException. Anything else is wrapped as
   * code and description, so code -2 with "x" gives "-2-x". MetricsHelper then picks among the
   * four metric names.
   */
  private void recordNetworkErrorMetrics(int errorCode, String description, String failingUrl) {
    IOException e;
    if (description.contains(INTERNET_DISCONNECTED)) {
      e = new NoNetworkException();
    } else if (description.contains(TIMED_OUT)) {
      e = new SocketTimeoutException();
    } else {
      e = new MiscNetworkException(String.valueOf(errorCode) + "-" + description);
    }
    MetricsHelper.recordNetworkError(metricsFactory, e, failingUrl,
        "LiveWebViewNetworkError",
        "LiveWebViewNetworkErrorNotConnectedUrl",
        "LiveWebViewNetworkErrorTimeOutUrl",
        "LiveWebViewNetworkErrorUnexpected");
  }
}
