/*
 * Every public call goes through callApi or downloadContent. Each of these times the call as a
 * metric event, opens a connection through connect, checks the status in checkResponseCode, and
 * reads the body as UTF-8 text. callApi can post a JSON body, maps the JSON reply onto the
 * response type and attaches the reply's headers. downloadContent instead returns the raw page
 * text inside a CacheableContent. The base URL is read from a system property on every request,
 * and a missing network fails the call before any connection is opened.
 */
package com.landeza.wholefoodsmarket.client;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.google.common.io.ByteStreams;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.cache.CacheableContent;
import com.landeza.wholefoodsmarket.cache.WebHeader;
import com.landeza.wholefoodsmarket.time.TimeInSecondsProvider;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.ForcedAppUpdateUtility;
import com.landeza.wholefoodsmarket.util.NoNetworkException;
import com.landeza.wholefoodsmarket.util.ObjectMappers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the app's REST service: prime info, server time, key registration and the web content
 * pages, over HTTPS authenticated with the signed-in account. Calls block; run them off the main
 * thread.
 */
public class CharlieRESTClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(CharlieRESTClient.class);

    /**
     * System property with the service's base URL; runs and tests point it at a local replacement.
     */
    public static final String URL_PROPERTY = "charlie.url";
    /**
     * Used when the system property is unset; it has no trailing slash because every path added to
     * it begins with one.
     */
    private static final String DEFAULT_URL = "https://www.amazon.com:443";
    private static final String API_PATH = "/wholefoodsapp/app/v1/api/";
    /**
     * The HTTP status a server sends when the client must upgrade; HttpURLConnection has no
     * constant for it.
     */
    private static final int HTTP_UPGRADE_REQUIRED = 426;

    private final Context context;
    private final CharlieConnectionFactory connectionFactory;
    private final MetricsFactory metricsFactory;
    private final TimeInSecondsProvider timeInSecondsProvider;
    private final ForcedAppUpdateUtility forcedAppUpdateUtility;

    public CharlieRESTClient(Context context, AuthenticationManager authenticationManager,
                             SSLSocketFactory sslSocketFactory, MetricsFactory metricsFactory,
                             TimeInSecondsProvider timeInSecondsProvider,
                             ForcedAppUpdateUtility forcedAppUpdateUtility) {
        // The application context is kept so this long-lived client does not hold on to an
        // activity that was passed in.
        this.context = context.getApplicationContext();
        this.connectionFactory = new CharlieConnectionFactory(authenticationManager, sslSocketFactory, context);
        this.metricsFactory = metricsFactory;
        this.timeInSecondsProvider = timeInSecondsProvider;
        this.forcedAppUpdateUtility = forcedAppUpdateUtility;
    }

    /**
     * Prime membership of the signed-in customer.
     */
    public GetPrimeInfoCall.Response getPrimeInfo(GetPrimeInfoCall.Request request) throws IOException {
        return callApi("GetPrimeInfo", "GET", "primeInfo", null, true, NetworkTimeout.DEFAULT_TIMEOUT,
                GetPrimeInfoCall.Response.class);
    }

    public GetServerTimestampCall.Response getServerTimestamp(GetServerTimestampCall.Request request)
            throws IOException {
        // Sent without authentication (the false flag), unlike the other API calls.
        return callApi("GetServerTimestamp", "GET", "serverTimestamp", null, false, NetworkTimeout.DEFAULT_TIMEOUT,
                GetServerTimestampCall.Response.class);
    }

    /**
     * Registers the device key of the signed-in customer.
     */
    public RegisterKeyCall.Response registerKey(RegisterKeyCall.Request request, NetworkTimeout timeout)
            throws IOException {
        // The request is serialized as the JSON body, and the caller's timeout replaces the
        // default that the other calls use.
        return callApi("RegisterKey", "POST", "registerKey", request, true, timeout, RegisterKeyCall.Response.class);
    }

    /**
     * Fetches the page of the content's URL, from the service at the configured base URL. A stored
     * copy is revalidated by its ETag: an unchanged page comes back with a null body and status 304.
     */
    public CacheableContent downloadContent(CacheableContent content) throws IOException {
        final MetricEvent metric = startMetric("DownloadContent");
        try {
            // Only the path and query of the content's URL are kept, since getFile drops the
            // scheme, host and port. For example, a content URL whose file part is /pages/a?x=1 is
            // fetched from the configured base plus /pages/a?x=1.
            final HttpURLConnection connection = connect(serviceUrl(new URL(content.getUrl()).getFile()), "GET",
                    false, NetworkTimeout.DEFAULT_TIMEOUT, metric);
            // Revalidation needs both a stored body and an ETag; a copy without a body sends no
            // If-None-Match, so the server returns the whole page. The header must be set here,
            // before getResponseCode opens the connection.
            if (content.getContent() != null && content.getWebHeader().getETag() != null) {
                connection.setRequestProperty("If-None-Match", content.getWebHeader().getETag());
            }
            final int responseCode = checkResponseCode(connection);
            final WebHeader webHeader = new WebHeader(connection, timeInSecondsProvider.currentTimeSeconds());
            // On a 304 no body is read, and the returned content has a null body; every other
            // accepted code is read in full.
            final String body = responseCode == HttpURLConnection.HTTP_NOT_MODIFIED ? null : readBody(connection);
            return new CacheableContent(content.getUrl(), body, responseCode, webHeader);
        } catch (IOException e) {
            // The error counter is raised to 1 before the exception is rethrown, and the finally
            // block still records the event, so failures are timed too.
            metric.addCounter("Error", 1);
            throw e;
        } finally {
            stopMetric(metric);
        }
    }

    /**
     * Shared path of the API calls: the URL is the base plus API_PATH plus path, so primeInfo
     * becomes the base followed by /wholefoodsapp/app/v1/api/primeInfo.
     */
    private <T extends WithWebHeaders> T callApi(String name, String method, String path, Object body,
            boolean authentication, NetworkTimeout timeout, Class<T> responseType) throws IOException {
        final MetricEvent metric = startMetric(name);
        try {
            final HttpURLConnection connection = connect(serviceUrl(API_PATH + path), method, authentication,
                    timeout, metric);
            // Headers are set before the output stream or the response code is requested, because
            // HttpURLConnection rejects header changes once it is connected.
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // setDoOutput must come before getOutputStream; with a null body neither step
                // happens, and the method set in connect is sent with no body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Try-with-resources closes the stream before the response is read, which
                // completes the request body.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(ObjectMappers.LAX_OBJECT_MAPPER.writeValueAsBytes(body));
                }
            }
            // Called for its exceptions: 401, 403 and any code of 400 or above end the call here,
            // before the body is parsed.
            checkResponseCode(connection);
            final T response = ObjectMappers.LAX_OBJECT_MAPPER.readValue(readBody(connection), responseType);
            // The headers are stamped with the current time in seconds, taken after the reply
            // arrived.
            response.setWebHeader(new WebHeader(connection, timeInSecondsProvider.currentTimeSeconds()));
            return response;
        } catch (IOException e) {
            metric.addCounter("Error", 1);
            throw e;
        } finally {
            stopMetric(metric);
        }
    }

    private HttpURLConnection connect(URL url, String method, boolean authentication, NetworkTimeout timeout,
                                      MetricEvent metric) throws IOException {
        // With no active network the call fails here, before any connection is opened.
        if (!AndroidUtils.hasActiveNetworkConnection(context)) {
            throw new NoNetworkException();
        }
        LOGGER.debug("{} {}", method, url);
        // The factory receives the authentication flag and the metric along with the URL and
        // method, and builds the connection from them.
        final HttpURLConnection connection = connectionFactory.getConnection(url, authentication, method, metric);
        // Both timeouts are set before anything connects, so they apply to this request.
        connection.setConnectTimeout(timeout.getConnectTimeoutMs());
        connection.setReadTimeout(timeout.getReadTimeoutMs());
        return connection;
    }

    /**
     * @return the response code of a successful or not-modified response
     * @throws IOException for any other: a refused authentication, an app too old for the service
     *                     (the forced update is shown), an HTTP error
     */
    private int checkResponseCode(HttpURLConnection connection) throws IOException {
        final int responseCode = connection.getResponseCode();
        // 401 and 403 both become the same authentication failure, checked before the generic
        // error below, so callers can tell it apart by its type.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new AuthenticatedURLConnection.AuthenticationFailureIOException();
        }
        if (responseCode == HTTP_UPGRADE_REQUIRED) {
            // The update prompt is shown, and then 426 still reaches the check below and throws as
            // an HTTP error, since it is at least 400.
            forcedAppUpdateUtility.launchForcedAppUpdateModal();
        }
        // Every code under 400 passes, 304 included, which downloadContent relies on for
        // revalidation.
        if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new IOException("HTTP " + responseCode + " from " + connection.getURL());
        }
        return responseCode;
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            // The body is always decoded as UTF-8, whatever charset the reply declares.
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        }
    }

    private static URL serviceUrl(String pathAndQuery) throws IOException {
        // Read on each call, so a changed property takes effect on the next request; the base and
        // the path are joined with nothing between them.
        return new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + pathAndQuery);
    }

    private MetricEvent startMetric(String name) {
        final MetricEvent metric = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
                "CharlieRESTClient." + name);
        // Set to 0 at the start so every recorded event carries the counter, and a success reports
        // 0 rather than no value.
        metric.addCounter("Error", 0);
        metric.startTimer("Time");
        return metric;
    }

    /**
     * Called from finally blocks, so the timer is stopped and the event recorded whether the call
     * succeeded or threw.
     */
    private void stopMetric(MetricEvent metric) {
        metric.stopTimer("Time");
        metricsFactory.record(metric);
    }
}
