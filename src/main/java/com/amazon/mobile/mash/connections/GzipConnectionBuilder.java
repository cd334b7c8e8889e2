/*
 * Builds an HTTPS connection for the builder's URL that asks for gzip bodies, sends the app's
 * custom user agent, and sends the Accept value only when one is set.
 */
package com.amazon.mobile.mash.connections;

import com.amazon.mobile.mash.MASHApplicationFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

class GzipConnectionBuilder extends HttpURLConnectionBuilder {

  public static final String ENCODING_GZIP = "gzip";

  @Override
  public HttpURLConnection build() throws IOException {
    // The cast to HttpsURLConnection means a plain http URL fails with ClassCastException here.
    HttpsURLConnection connection = (HttpsURLConnection) getURL().openConnection();
    // Redirects are not followed here; the caller handles them.
    connection.setInstanceFollowRedirects(false);
    if (getAcceptValue() != null) {
      connection.setRequestProperty(HttpURLConnectionBuilder.ACCEPT, getAcceptValue());
    }
    connection.setRequestProperty(USER_AGENT, MASHApplicationFactory.getInstance()
        .getAppCustomUserAgent());
    connection.setRequestProperty(UPGRADE_INSECURE_REQUESTS, "1");
    connection.setRequestProperty(ACCEPT_ENCODING, "gzip");
    return connection;
  }
}
