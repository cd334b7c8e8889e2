/*
 * Serves cached web pages to callers and keeps the stored copies fresh. A request first reads the
 * stored copy through a scheduled task. If it has a body, the caller gets it at once, and a
 * download that only updates storage is scheduled when its header says it has expired. If it has
 * no body, the page is downloaded, handed to the caller and then saved. refreshContents reads
 * every stored page through a debounced task, re-downloads those that are due, and downloads any
 * pre-fetch route not yet stored. Saves run on new threads, and an update whose header asks for
 * replacement posts a DataChangeEvent for its URL.
 */
package com.landeza.wholefoodsmarket.cache;

import android.content.Context;
import android.net.Uri;

import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.client.TaskDebouncer;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.util.UrlBuilderUtil;
import com.landeza.wholefoodsmarket.util.WebUpdateHeaderInterpreter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(CacheProvider.class);
  private static final String CARET = "^";
  /**
   * Singleton created by getInstance; the public constructor never sets it.
   */
  private static CacheProvider instance;
  private final CharlieRESTClient charlieRESTClient;
  private final TaskScheduler taskScheduler;
  private final CacheableContentDao cacheableContentDao;
  private final WebUpdateHeaderInterpreter webUpdateHeaderInterpreter;
  private final WFMApplication application;

  /**
   * Set only by the private constructor, and refreshContents goes through it, so refreshing needs
   * the instance from getInstance.
   */
  private TaskDebouncer<ArrayList<CacheableContent>, RetrieveContentsTask, RetrieveContentsTaskMaster> retrieveContentsTaskDebouncer;

  /**
   * Relative paths that UrlBuilderUtil.buildUrl turns into full URLs during a refresh; each is
   * downloaded only if no stored row has exactly that URL.
   */
  private static final String[] PRE_FETCHABLE_ROUTES = {
    "/wholefoodsapp/app/v1/content/prime-code/prime-code.html",
    "/wholefoodsapp/app/v1/content/store-selector/index.html",
    "/wholefoodsapp/app/v1/content/account/index.html",
    "/wholefoodsapp/app/v1/content/account/help.html",
  };

  /**
   * Regular expressions tested by shouldBeCached against a URI path; the caret anchors the start,
   * and String.matches already demands that the whole path match.
   */
  private static final String[] CACHED_PAGES_REGEX = {
    CARET + "/wholefoodsapp/app/v1/content/welcome/welcome.html",
    CARET + "/wholefoodsapp/app/v1/content/store-selector/index.html",
    CARET + "/wholefoodsapp/app/v1/content/account/index.html",
    CARET + "/wholefoodsapp/app/v1/content/account/help.html",
    CARET + "/wholefoodsapp/app/v1/content/prime-code/prime-code.html",
    CARET + "/wholefoodsapp/app/v1/content/welcome/welcome.html",
  };

  private static final String ESCAPE_ANY = ".*";

  /**
   * Takes every collaborator from the caller and leaves the refresh debouncer unset.
   */
  public CacheProvider(CharlieRESTClient charlieRESTClient, WFMApplication application, TaskScheduler taskScheduler, CacheableContentDao cacheableContentDao, WebUpdateHeaderInterpreter webUpdateHeaderInterpreter) {
    this.charlieRESTClient = charlieRESTClient;
    this.application = application;
    this.taskScheduler = taskScheduler;
    this.cacheableContentDao = cacheableContentDao;
    this.webUpdateHeaderInterpreter = webUpdateHeaderInterpreter;
  }

  /**
   * The context is cast to WFMApplication, so it must be the application object; building the DAO
   * waits for the database to open.
   */
  private CacheProvider(Context context) {
    application = (WFMApplication) context;
    this.charlieRESTClient = application.getCharlieRESTClient();
    this.taskScheduler = application.getTaskScheduler();
    this.cacheableContentDao = new CacheableContentDao(WFMSQLiteHelper.getInstance(context), context);

    this.retrieveContentsTaskDebouncer = new TaskDebouncer<>(new RetrieveContentsTaskMaster(this), taskScheduler);
    this.webUpdateHeaderInterpreter = new WebUpdateHeaderInterpreter(application.getTimeInSecondsProvider());
  }

  /**
   * Builds the singleton from the application context on the first call and returns that same
   * object afterwards.
   */
  public static CacheProvider getInstance() {
    if (instance == null) {
      instance = new CacheProvider(WFMApplication.getContext());
    }
    return instance;
  }


  /**
   * Returns at once; the stored or downloaded page reaches cb later through
   * downloadContentCallback, while a RuntimeException thrown while scheduling goes straight to
   * cb.onException.
   */
  public void getContent(String url, CancellableCallback<CacheableContent> cb) {
    try {
      FetchContentTask fetchContentTask = new FetchContentTask(downloadContentCallback(cb), this);

      taskScheduler.scheduleWithParameters(fetchContentTask, url);
    } catch (RuntimeException e) {
      cb.onException(e);
    }
  }

  public void clearAllContents() {
    cacheableContentDao.deleteAll();
  }

  /**
   * Takes the same read-then-download path as getContent but reports only to the log, including
   * any exception thrown while scheduling.
   */
  public void prefetchContent(final String url) {
    try {
      LOGGER.debug(String.format("starting pre-fetch, first retrieving %s from cache and if expired making a network request to update cached content", url));
      FetchContentTask fetchContentTask = new FetchContentTask(downloadContentCallback(logPreDownloaded), this);

      taskScheduler.scheduleWithParameters(fetchContentTask, url);
    } catch (Exception e) {
      logPreDownloaded.onException(e);
    }
  }

  /**
   * Synchronous lookup on the calling thread; returns null when nothing is stored for the URL and
   * wraps any database or file error in CacheRetrievalException.
   */
  public CacheableContent getContent(String url) throws CacheRetrievalException {
    try {
        return cacheableContentDao.retrieveContent(url);
    } catch (Exception e) {
      throw new CacheRetrievalException("Failed to retrieve content", e);
    }
  }

  public ArrayList<CacheableContent> retrieveAllStoredContents() throws Exception {
    return cacheableContentDao.retrieveAllContents();
  }

  /**
   * Results of the debounced read of all stored pages go to refreshAllSavedContentIfAppropriate.
   */
  public void refreshContents() {
    retrieveContentsTaskDebouncer.startTaskDebounced(refreshAllSavedContentIfAppropriate);
  }

  private static final CancellableCallback<CacheableContent> logPreDownloaded = new CancellableCallback<CacheableContent>() {

    @Override
    public void onCancel() {
      LOGGER.info("canceled pre-fetch of cacheable content");
    }

    @Override
    public void onSuccess(CacheableContent cacheableContent) {
      LOGGER.debug(String.format("successfully pre-fetched %s",cacheableContent));
    }

    @Override
    public void onException(Exception e) {
      LOGGER.error("failed to pre-fetch cacheable content", e);
    }
  };

  /**
   * Receives re-downloaded copies of pages already stored; a null result is ignored and anything
   * else is saved on a background thread without reaching the original caller.
   */
  private final CancellableCallback<CacheableContent> updateContentStoredOnSuccess = new CancellableCallback<CacheableContent>() {
    @Override
    public void onCancel() {
      LOGGER.debug("Canceled updating cacheable content in storage");
    }

    @Override
    public void onSuccess(CacheableContent cacheableContent) {
      if (cacheableContent != null) {
        LOGGER.debug(String.format("Updating cacheable content %s in storage", cacheableContent));
        updateContentStoredInBackground(cacheableContent);
      }
    }

    @Override
    public void onException(Exception e) {
      LOGGER.error("Failure updating cacheable content in storage", e);
    }
  };

  private final CancellableCallback<ArrayList<CacheableContent>> refreshAllSavedContentIfAppropriate = new CancellableCallback<ArrayList<CacheableContent>>() {

    @Override
    public void onCancel() {
      LOGGER.debug("Canceled retrieving cacheable contents from storage");
    }

    @Override
    public void onSuccess(ArrayList<CacheableContent> contents) {
      LOGGER.debug(String.format("Success retrieving cacheable contents %s from storage", contents));
      List<String> urlsOfCachedContent = new ArrayList<>();
      for (CacheableContent cacheableContent : contents) {
        // A page is re-downloaded when it has expired or its refresh interval says it is due; its
        // URL is recorded either way so the loop below does not download it again.
        if (webUpdateHeaderInterpreter.hasExpired(cacheableContent) || webUpdateHeaderInterpreter.shouldRefresh(cacheableContent)) {
          LOGGER.debug("refreshing content {}", cacheableContent);
          refreshContent(cacheableContent);
        }
        urlsOfCachedContent.add(cacheableContent.getUrl());
      }
      // download any pre-fetchable route that is not yet stored
      for (String preFetchableUrl : PRE_FETCHABLE_ROUTES) {
        String url = UrlBuilderUtil.buildUrl(preFetchableUrl);
        // Exact string comparison, so a stored page counts only if its URL equals the output of
        // buildUrl for that route.
        if (!urlsOfCachedContent.contains(url)) {
          // Starts with a null body and an empty header, then is saved and logged the same way as
          // a pre-fetch.
          downloadCharlieContent(saveDownloadedContentOnSuccess(logPreDownloaded), new CacheableContent(url, null, new WebHeader()));
        }
      }
    }

    @Override
    public void onException(Exception e) {
      LOGGER.error("Failure retrieving cacheable contents from storage", e);
    }
  };

  /**
   * Sends the stored entry, header included, to a download whose result replaces the stored copy.
   */
  public void refreshContent(CacheableContent cacheableContent) {
    downloadCharlieContent(updateContentStoredOnSuccess, cacheableContent);
  }

  /**
   * For example, the path /wholefoodsapp/app/v1/content/account/help.html matches, the same path
   * followed by /extra does not because the whole path must match, and a URI with no path gives
   * false.
   */
  public boolean shouldBeCached(Uri uri) {
    for (String regex : CACHED_PAGES_REGEX) {
      if (uri.getPath() != null && uri.getPath().matches(regex)) {
        return true;
      }
    }
    return false;
  }

  private void saveContentInBackground(final CacheableContent content) {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        try {
          cacheableContentDao.saveOrUpdateContent(content);
        } catch (Exception e) {
          LOGGER.error("Failure saving cacheable content to storage", e);
        }
      }
    };

    // Each save gets its own new thread, so saves may finish in any order; failures are only
    // logged.
    new Thread(r).start();
  }

  private void updateContentStoredInBackground(final CacheableContent content) {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        try {
          cacheableContentDao.saveOrUpdateContent(content);
          // The event is posted only after the save succeeds, so listeners that read storage see
          // the new copy; it needs a URL and a header whose shouldReplace is true.
          if(content.getUrl()!=null && content.getWebHeader().shouldReplace()){
            application.getEventBus().post(new Events.DataChangeEvent(new String[]{content.getUrl()}));
          }
        } catch (Exception e) {
          LOGGER.error("Failure updating cacheable content in storage", e);
        }
      }
    };

    new Thread(r).start();
  }

  /**
   * On a download with content, the caller gets the result before the save begins, so it does not
   * wait on disk. A null or empty result is reported to the caller through onException.
   */
  private CancellableCallbackWithFinalCallback<CacheableContent> saveDownloadedContentOnSuccess(final CancellableCallback<CacheableContent> finalCallback) {
    return new CancellableCallbackWithFinalCallback<CacheableContent>(finalCallback) {
      @Override
      public void onCancel() {
        LOGGER.debug("Canceled downloading cacheable content");
        finalCallback.onCancel();
      }

      @Override
      public void onSuccess(CacheableContent cacheableContent) {
        if (cacheableContent != null && cacheableContent.getContent() != null) {
          LOGGER.debug(String.format("Success downloading cacheable content %s", cacheableContent));
          finalCallback.onSuccess(cacheableContent);
          saveContentInBackground(cacheableContent);
        } else {
          finalCallback.onException(new Exception("Downloaded cacheable content was empty"));
        }
      }

      @Override
      public void onException(Exception e) {
        LOGGER.error("Failure downloading cacheable content", e);
        finalCallback.onException(e);
      }
    };
  }

  private CancellableCallbackWithFinalCallback<CacheableContent> downloadContentCallback(final CancellableCallback<CacheableContent> finalCallback) {
    return new CancellableCallbackWithFinalCallback<CacheableContent>(finalCallback) {
      @Override
      public void onCancel() {
        LOGGER.debug("Canceled fetching cacheable content from storage");
        finalCallback.onCancel();
      }

      @Override
      public void onSuccess(CacheableContent cacheableContent) {
        // A stored row with a body counts as a hit and the caller is answered before any expiry
        // download starts; without a body, the page is downloaded under a fresh empty header and
        // the caller is answered through saveDownloadedContentOnSuccess.
        if (cacheableContent.getContent() != null) {
          LOGGER.debug(String.format("Success fetching cacheable content %s from storage", cacheableContent));

          finalCallback.onSuccess(cacheableContent);

          if (webUpdateHeaderInterpreter.hasExpired(cacheableContent)) {
            LOGGER.debug(String.format("updating stored content %s in background", cacheableContent));
            downloadCharlieContent(updateContentStoredOnSuccess, cacheableContent);
          }
        } else {
          // nothing stored yet: download it and save it
          downloadCharlieContent(saveDownloadedContentOnSuccess(finalCallback), new CacheableContent(cacheableContent.getUrl(), null, new WebHeader()));
        }
      }

      @Override
      public void onException(Exception e) {
        LOGGER.error("Failure fetching cacheable content from storage", e);
        finalCallback.onException(e);
      }
    };
  }

  /**
   * Schedules one DownloadContentTask that uses the shared REST client, passing the entry as its
   * only parameter; the result goes to callback.
   */
  private void downloadCharlieContent(CancellableCallback<CacheableContent> callback, CacheableContent cacheableContent) {
    DownloadContentTask downloadContentTask = new DownloadContentTask(callback, this.charlieRESTClient);
    taskScheduler.scheduleWithParameters(downloadContentTask, cacheableContent);
  }
}
