package com.landeza.wholefoodsmarket.client;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.request.NoCredentialsException;
import com.google.common.base.Preconditions;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to create http(s) url connections for Charlie.
 */
/* package */ class CharlieConnectionFactory {

    /**
     * Builds HTTPS connections and attaches OAuth when credentials are available.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CharlieConnectionFactory.class);

    private static final String APP_ENDPOINT = "www.amazon.com:443";

    private final AuthenticationManager authenticationManager;
    private final SSLSocketFactory sslSocketFactory;
    private final Context context;

    /**
     * Creates an instance of {@link CharlieConnectionFactory}.
     *
     * @param authenticationManager provides the account used for OAuth authentication of the connection
     * @param sslSocketFactory      for creating secure socket connections
     * @param context               context whose application context is used for authentication
     */
    public CharlieConnectionFactory(final AuthenticationManager authenticationManager,
                                    final SSLSocketFactory sslSocketFactory, final Context context) {
        this.authenticationManager = Preconditions.checkNotNull(authenticationManager);
        this.sslSocketFactory = Preconditions.checkNotNull(sslSocketFactory);
        this.context = Preconditions.checkNotNull(context).getApplicationContext();
    }

    /**
     * Gets the connection for a URL.
     *
     * @param url                     the URL to connect to
     * @param authentication          Flag that determines whether Oauth token generation failure is tolerated or not.
     * @param httpRequestType         the HTTP request method
     * @param metricEventClientMethod metric event that records the OAuth token generation timers
     * @return {@link HttpsURLConnection} for an https URL, a plain {@link HttpURLConnection} for an
     *         http one (a local replacement of the service)
     * @throws java.io.IOException if an exception is encountered during the process of opening connection.
     */
    public HttpURLConnection getConnection(final URL url, final boolean authentication,
                                            final String httpRequestType, final MetricEvent metricEventClientMethod)
            throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

        // This sets the process-wide default socket factory for every later HttpsURLConnection,
        // not just this connection, and runs after the connection object already exists.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        httpConnection.setRequestMethod(httpRequestType);

        // Start Metrics
        metricEventClientMethod.startTimer("MapOAuthTokenGenerationTime");
        metricEventClientMethod.startTimer("MapOAuthTokenGenerationTimeSuccess");
        metricEventClientMethod.startTimer("MapOAuthGenerationTimeFailure");
        boolean succeeded = false;
        try {
            // Replaces the plain connection with an authenticated wrapper; if credentials are
            // missing and tolerated, the plain unauthenticated connection from above is returned
            // instead.
            httpConnection = AuthenticatedURLConnection.openConnection(
                    httpConnection,
                    new AuthenticationMethodFactory(context, authenticationManager.getAccount())
                            .newAuthenticationMethod(AuthenticationType.OAuth));
            succeeded = true;
        } catch (NoCredentialsException e) {
            // When authentication is required a missing credential propagates as an
            // IOException-compatible failure; otherwise the call continues without a token.
            if (authentication) {
                throw e;
            }

            LOGGER.debug("Ignoring OAuth token generation failure since operation does not require authentication.");
        } finally {
            // Stop Metrics
            metricEventClientMethod.stopTimer("MapOAuthTokenGenerationTime");
            // succeeded is set only after the wrapper is created, so any exception, including a
            // tolerated missing credential, records the failure timer.
            if (succeeded) {
                metricEventClientMethod.stopTimer("MapOAuthTokenGenerationTimeSuccess");
                metricEventClientMethod.removeTimer("MapOAuthGenerationTimeFailure");
            } else {
                metricEventClientMethod.stopTimer("MapOAuthGenerationTimeFailure");
                metricEventClientMethod.removeTimer("MapOAuthTokenGenerationTimeSuccess");
            }
        }

        return httpConnection;
    }

}
