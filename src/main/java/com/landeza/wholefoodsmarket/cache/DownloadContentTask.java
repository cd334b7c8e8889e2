/*
 * Background task that downloads one CacheableContent through the REST client, with the result
 * going to the callback given to its base class. Only the first parameter is used, and calling
 * with none yields null.
 */
package com.landeza.wholefoodsmarket.cache;

import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadContentTask extends ExceptionHandlingAsyncTask<CacheableContent,Void,CacheableContent> {
  private static final Logger LOGGER = LoggerFactory.getLogger(DownloadContentTask.class);
  private CharlieRESTClient charlieRESTClient;

  public DownloadContentTask(CancellableCallback<CacheableContent> cb, CharlieRESTClient charlieRESTClient) {
    super(cb);
    this.charlieRESTClient = charlieRESTClient;
  }

  @Override
  protected CacheableContent doInBackgroundInternal(CacheableContent... params) throws Exception {
    if (params == null || params.length <= 0)
      return null;
    CacheableContent contentToFetch = params[0];
    return this.charlieRESTClient.downloadContent(contentToFetch);
  }
}
