/*
 * Re-downloads every cached entry through the REST client and writes each result back to the DAO,
 * then announces that the refresh is finished. forceRefreshAllCachedContent reads all stored
 * contents and runs one download-and-save task per entry on a fixed pool. It then starts a watcher
 * thread that shuts the pool down and waits for it. Every outcome ends in postEventToEventBus:
 * finished, timed out, interrupted, or failed to read the cache. That method posts
 * ForceCacheRefreshComplete on the UI thread and records the metric event started here.
 */
package com.landeza.wholefoodsmarket.cache;

import android.os.AsyncTask;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForceCacheRefresher {

	private static final Logger LOGGER = LoggerFactory.getLogger(ForceCacheRefresher.class);

    private final EventBus eventBus;

    private final CacheableContentDao cacheableContentDao;

    private final CharlieRESTClient charlieRESTClient;

	private final MetricsFactory metricsFactory;

    public ForceCacheRefresher(EventBus eventBus, CacheableContentDao cacheableContentDao, CharlieRESTClient charlieRESTClient, MetricsFactory metricsFactory) {
        this.eventBus = eventBus;
        this.cacheableContentDao = cacheableContentDao;
        this.charlieRESTClient = charlieRESTClient;
        this.metricsFactory = metricsFactory;
    }

	public void forceRefreshAllCachedContent(){
		final MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "ForceCacheRefresher");
		metricEvent.startTimer("Time");
		// All three counters start at zero, so the recorded event carries each of them even when
		// only one is incremented.
		metricEvent.addCounter("Success", 0);
		metricEvent.addCounter("Error", 0);
		metricEvent.addCounter("TimeOut", 0);
        try {
			LOGGER.debug("Starting sign in refresh");
            // At most 15 downloads run at once. With 40 cached entries, 15 start and 25 wait in
            // the pool's queue.
            ExecutorService executorService = Executors.newFixedThreadPool(15);
            for (CacheableContent content : cacheableContentDao.retrieveAllContents()) {
                downloadAndStoreContent(executorService, content);
            }
            // This must come after every task is submitted, because the watcher shuts the pool
            // down and a shut-down pool rejects new tasks.
            postMessageOnCacheRefreshCompletion(executorService, metricEvent);
        } catch (Exception e) {
            LOGGER.error("Failed to retrieve cacheable contents", e);
			metricEvent.incrementCounter("Error", 1);
			postEventToEventBus(metricEvent);
        }
    }

    private void downloadAndStoreContent(ExecutorService executor, CacheableContent cacheableContent) {
        // A new task is built for each entry because an AsyncTask instance can be executed only
        // once.
        DownloadAndStoreInBackgroundTask backgroundTask = new DownloadAndStoreInBackgroundTask(cacheableContentDao, charlieRESTClient);
        backgroundTask.executeOnExecutor(executor, cacheableContent);
    }

    /**
     * The wait runs on its own thread, so the caller returns at once instead of blocking while
     * downloads finish.
     */
    private void postMessageOnCacheRefreshCompletion(final ExecutorService executorService, final MetricEvent metricEvent) {
        //Add a new thread which will wait for executorService to complete and then post event on UI thread.
        Runnable completionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    executorService.shutdown();
                    // shutdown lets queued and running downloads go on. If they need more than 3
                    // seconds, this returns false and TimeOut is counted, and the completion event
                    // is posted while those downloads may still be saving.
                    boolean terminated = executorService.awaitTermination(3, TimeUnit.SECONDS);
                    if(terminated) {
						metricEvent.incrementCounter("Success", 1);
					} else {
						metricEvent.incrementCounter("TimeOut", 1);
					}
					postEventToEventBus(metricEvent);
                } catch (InterruptedException e) {
                    LOGGER.error("Failure waiting for executorService to complete, was interrupted", e);
					metricEvent.incrementCounter("Error", 1);
					postEventToEventBus(metricEvent);
                }
            }
        };
        new Thread(completionRunnable).start();
    }

    private void postEventToEventBus(final MetricEvent metricEvent) {
        // The timer stops here, so the measured time runs from the start of the refresh until the
        // event is posted on the UI thread.
        AndroidUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventBus.post(new Events.ForceCacheRefreshComplete());
				metricEvent.stopTimer("Time");
				metricsFactory.record( metricEvent );
            }
        });
    }

    private static class DownloadAndStoreInBackgroundTask extends AsyncTask<CacheableContent, Void, Void> {
        private final CharlieRESTClient charlieRESTClient;
        private final CacheableContentDao cacheableContentDao;

        DownloadAndStoreInBackgroundTask(CacheableContentDao cacheableContentDao, CharlieRESTClient charlieRESTClient) {
            this.charlieRESTClient = charlieRESTClient;
            this.cacheableContentDao = cacheableContentDao;

        }

        @Override
        protected Void doInBackground(CacheableContent... cacheableContent) {
            // A failure for one entry is logged and swallowed. It does not stop the other
            // downloads and is not counted as Error, which only counts a failed cache read or an
            // interrupted wait.
            try {
                LOGGER.debug("Downloading and saving content for {}", cacheableContent[0]);
                CacheableContent downLoadedContent = charlieRESTClient.downloadContent(cacheableContent[0]);
                cacheableContentDao.saveOrUpdateContent(downLoadedContent);
				LOGGER.debug("Refresh for content {} completed", cacheableContent[0]);
            } catch (Exception e) {
                LOGGER.error("Failed to download and update content in background for {}", cacheableContent, e);
            }
            return null;
        }
    }
}
