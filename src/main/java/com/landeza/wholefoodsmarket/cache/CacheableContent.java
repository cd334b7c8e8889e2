/*
 * Holds one cached page: its URL, its body text, the HTTP status of its last fetch and the web
 * header inherited from WithWebHeaders. A null body marks either a page not yet downloaded or a
 * 304 result, and the DAO saves these two cases differently. Equality and hash code use the URL,
 * body and header but not the status code.
 */
package com.landeza.wholefoodsmarket.cache;

import com.google.common.base.Joiner;
import com.landeza.wholefoodsmarket.client.WithWebHeaders;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheableContent extends WithWebHeaders{
  private static final Logger LOGGER = LoggerFactory.getLogger(CacheableContent.class);
  private String url;
  private String content;
  /**
   * Status of the most recent fetch; together with a null body, a value of 304 makes the DAO
   * update only the stored refresh date.
   */
  private int httpResponseCodeFromLastFetch;

  public CacheableContent(WebHeader webHeader){
    super(webHeader);
  }

  public CacheableContent(){
    super(new WebHeader());
  }

  public CacheableContent(String url, String content, WebHeader webHeader) {
    super(webHeader);
    this.url = url;
    this.content = content;
  }

  public CacheableContent(String url, String content, int httpResponseCodeFromLastFetch, WebHeader webHeader) {
    super(webHeader);
    this.url = url;
    this.content = content;
    this.httpResponseCodeFromLastFetch = httpResponseCodeFromLastFetch;
  }

  public int getHttpResponseCodeFromLastFetch() {
    return httpResponseCodeFromLastFetch;
  }

  public void setHttpResponseCodeFromLastFetch(int httpResponseCodeFromLastFetch) {
    this.httpResponseCodeFromLastFetch = httpResponseCodeFromLastFetch;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  @Override
  public String toString() {
    // Log form with "_" between the parts and "null" for missing ones; the body is cut before its
    // first ">" and its newlines are dropped, so URL "u" with a body of "<p", a newline and
    // "id=a>hi" gives "u_<pid=a_" followed by the header text.
    return Joiner.on("_").useForNull("null").join(url, content == null ? null : content.split(">", 2)[0].replace("\n", ""), getWebHeader());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CacheableContent)) {
      return false;
    }

    CacheableContent that = (CacheableContent) o;

    if (!url.equals(that.url)) {
      return false;
    }
    if (!getWebHeader().equals(that.getWebHeader())) {
      return false;
    }
    return content.equals(that.content);
  }

  @Override
  public int hashCode() {
    int result = url.hashCode();
    result = 31 * result + content.hashCode();
    result = 31 * result + getWebHeader().hashCode();
    return result;
  }
}
