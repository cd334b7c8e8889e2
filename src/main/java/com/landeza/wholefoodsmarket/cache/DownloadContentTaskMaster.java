/*
 * Factory that makes DownloadContentTask objects which all share one REST client, through the
 * TaskMaster interface.
 */
package com.landeza.wholefoodsmarket.cache;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.util.TaskMaster;

public class DownloadContentTaskMaster implements TaskMaster<DownloadContentTask,CacheableContent>{

  private static DownloadContentTaskMaster instance;
  private CharlieRESTClient charlieRESTClient;

  public DownloadContentTaskMaster(CharlieRESTClient charlieRESTClient) {
    this.charlieRESTClient = charlieRESTClient;
  }

  @Override
  public DownloadContentTask newTask(CancellableCallback<CacheableContent> cachedEvent) {
    return new DownloadContentTask(cachedEvent,charlieRESTClient);
  }

  /**
   * Builds the shared instance lazily on the first call, taking the REST client from the
   * application's static instance, which must already exist.
   */
  public static DownloadContentTaskMaster getInstance() {
    if (instance == null) {
      instance = new DownloadContentTaskMaster(WFMApplication.wfmInstance.getCharlieRESTClient());
    }
    return instance;
  }
}
