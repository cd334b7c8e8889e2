/*
 * Base for fluent connection builders: withUrl and withAcceptValue store settings that subclasses
 * read in build, and each returns the builder for chaining. It also holds header names that
 * subclasses share, a process-wide default Accept value that can be replaced at run time, and
 * containsToken for testing comma-separated header values.
 */
package com.amazon.mobile.mash.connections;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public abstract class HttpURLConnectionBuilder {
  public static final String USER_AGENT = "User-Agent";
  public static final String UPGRADE_INSECURE_REQUESTS = "Upgrade-Insecure-Requests";
  public static final String ACCEPT = "Accept";
  public static final String ACCEPT_ENCODING = "Accept-Encoding";
  /**
   * Splits on commas together with any whitespace around them, so "gzip , deflate" yields "gzip"
   * and "deflate".
   */
  private static final Pattern COMMA_DELIM_SPLIT_PATTERN = Pattern.compile("\\s*,\\s*");
  /**
   * The gzip factory reads this on each createConnection, so a new value set through
   * setDefaultAcceptValue applies only to connections built afterwards.
   */
  private static String sDefaultAcceptValue = "text/html,application/xhtml+xml,"
      + "application/xml;q=0.9,image/webp,*/*;q=0.8";

  private URL mURL;

  private String mAcceptValue;

  public HttpURLConnectionBuilder withUrl(final URL url) {
    mURL = url;
    return this;
  }

  protected URL getURL() {
    return mURL;
  }

  public HttpURLConnectionBuilder withAcceptValue(final String acceptValue) {
    mAcceptValue = acceptValue;
    return this;
  }

  protected String getAcceptValue() {
    return mAcceptValue;
  }

  public static String getDefaultAcceptValue() {
    return sDefaultAcceptValue;
  }

  public static void setDefaultAcceptValue(String defaultAcceptValue) {
    HttpURLConnectionBuilder.sDefaultAcceptValue = defaultAcceptValue;
  }

  /**
   * The comparison is exact and case-sensitive after splitting, and a null field gives false.
   */
  public static boolean containsToken(final String field, final String token) {
    if (field != null) {
      String[] values = COMMA_DELIM_SPLIT_PATTERN.split(field);
      for (String value : values) {
        if (value.equals(token)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds the configured connection.
   *
   * @return HttpURLConnection
   */
  public abstract HttpURLConnection build() throws IOException;
}
