package com.landeza.wholefoodsmarket.application.scheduler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDBHelper;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeSeeder;
import com.landeza.wholefoodsmarket.application.datamanager.WFMStoreSeeder;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDBHelper;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMSchedulerDO;
import com.landeza.wholefoodsmarket.application.service.WFMBaseTask;
import com.landeza.wholefoodsmarket.application.service.WFMContentFetchExecutor;
import com.landeza.wholefoodsmarket.application.service.WFMFeaturedRecipesFetchExecutor;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton; all state is static, so every caller shares one executor and one map of
 * running tasks.
 */
public class WFMScheduler {

    /**
     * This task will handle the content updates
     */
    public static final String CONTENT_UPDATE_TASK = "updateContent";

    /**
     * This task will handle the recipe updates
     */
    public static final String RECIPES_UPDATE_TASK = "updateRecipes";

    /**
     * This task will handle the featured recipe updates
     */
    public static final String FEATURED_RECIPES_UPDATE_TASK = "updateFeaturedRecipes";

    /**
     * This task will handle downloading recipe
     */
    public static final String RECIPE_DOWNLOAD_TASK = "downloadRecipe";

    /**
     * This task will handle the store updates
     */
    public static final String STORES_UPDATE_TASK = "updateStores";

    /**
     * We need four threads executor for us
     */
    private static final int NUMBER_OF_THREADS = 4;

    /**
     * Unique instance of this class
     */
    private static WFMScheduler scheduler;

    /**
     * Scheduled excecutor used
     */
    private static ScheduledThreadPoolExecutor mScheduledExecutor;

    /**
     * Log TAG
     */
    private static final String TAG = WFMScheduler.class.getSimpleName();
    /**
     * Map holding the scheduled future's - used for invalidating them later
     */
    private static Map<String, ScheduledFuture> futureTaskMap = new HashMap<String, ScheduledFuture>();
    /**
     * Holds the application context, not an Activity, so keeping it statically does not hold on to
     * a UI component.
     */
    static Context mContext;

    /**
     * Private Constructor
     */
    private WFMScheduler() {
    }

    /**
     * Create an intialize scheduler
     *
     * @return Unique instance of wfm scheduler
     */
    public static WFMScheduler initialize(Context context) {

        // The null check is not synchronized, so two threads calling this at the same time could
        // each create an instance.
        if (scheduler == null) {

            scheduler = new WFMScheduler();
            // Using the application context avoids keeping a short-lived context alive.
            mContext = context.getApplicationContext();

            initSchedulerConfig();
        }
        return scheduler;

    }

    /**
     * Runs the back end tasks on the executor, if one exists
     */
    public static void executeBackEndTasks() {

        // Does nothing when no executor exists, for example after shutDownNow.
        if (  mScheduledExecutor != null) {
            mScheduledExecutor.execute(new BackEndTask());
        }
    }


    /**
     * Init schedule config
     *
     * @return boolean indicating whether a new executor was created
     */
    public static boolean initSchedulerConfig() {
        boolean changed = false;
        // A pool that has been shut down rejects new work, so it is replaced with a fresh one,
        // never reused.
        if (mScheduledExecutor == null || mScheduledExecutor.isTerminated() || mScheduledExecutor.isTerminating() || mScheduledExecutor.isShutdown()) {
            mScheduledExecutor = new ScheduledThreadPoolExecutor(NUMBER_OF_THREADS);
            changed = true;
        }
        return changed;
    }

    /**
     * Accepts a runnable and executes it on the scheduler
     *
     * @param runnable The task to be executed
     */
    public static void executeNow(Runnable runnable) {
        // When a new executor was created, the back-end tasks are queued first so they run
        // alongside this work.
        if (initSchedulerConfig()) {
            executeBackEndTasks();
        }
        // Runs at once, not on a schedule, and is not recorded in futureTaskMap.
        mScheduledExecutor.execute(runnable);
    }

    /**
     * @return single scheduled executor to use
     */

    public static ScheduledThreadPoolExecutor getExecutor() {
        if (initSchedulerConfig()) {
            executeBackEndTasks();
        }
        return mScheduledExecutor;
    }

    /**
     * Waits briefly for the scheduled threads and drops the executor
     */
    public static void shutDownNow() {
        if (mScheduledExecutor != null) {
            try {
                // Stops the pool, dropping queued tasks and interrupting running ones, then waits at
                // most 2 seconds for its threads to end.
                mScheduledExecutor.shutdownNow();
                mScheduledExecutor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }
        // Clearing the field means the next initSchedulerConfig call builds a new pool.
        mScheduledExecutor = null;

        // Only forgets the handles; it does not cancel the scheduled futures.
        futureTaskMap.clear();
    }

    /**
     * Schedule the tasks to run in SCHEDULER
     *
     * @param schedulerDO new workload for the scheduler
     * @param networkSpeedInMbps network speed; the delay since the last update is only kept when positive
     * @param requiredArg argument for the recipe download task
     */

    public static void scheduleTask(WFMSchedulerDO schedulerDO, long networkSpeedInMbps, String requiredArg) {

        WFMBaseTask fetchTask = null;
        ScheduledFuture taskHandle = null;
        long delayForScheduler = 0;
        long timeSinceLastUpdate = 0;
        long initialDelay = 0;

        // canceling the previous task (if any)
        taskHandle = futureTaskMap.get(schedulerDO.type);

        // Cancelling first means at most one recurring task per type stays tracked.
        if (taskHandle != null) {
            taskHandle.cancel(true);
        }

        // Example: refreshInterval 60000 and last success 20000 ms ago gives a delay of 40000 when
        // the network speed is positive; if it is 0 or less, the delay stays 0.
        timeSinceLastUpdate = System.currentTimeMillis() - schedulerDO.lastSucceeded;
        // Once the interval has run out, the task is due now.
        if (timeSinceLastUpdate > schedulerDO.refreshInterval) {
            delayForScheduler = 0;
        } else if (networkSpeedInMbps > 0) {
            delayForScheduler =  schedulerDO.refreshInterval - timeSinceLastUpdate;
        }

        // Preparing the fetch task accordingly; an empty table is refreshed right away
        try {
            switch (schedulerDO.type) {
                case CONTENT_UPDATE_TASK:
                    fetchTask = new WFMContentFetchExecutor(schedulerDO.type, mContext);
                    // An empty table means nothing is cached yet, so initialDelay stays 0 and the
                    // fetch runs right away.
                    if(WFMVolatileDBHelper.getInstance().getContentItemDAO().countOf()!=0)
                        initialDelay = delayForScheduler;
                    break;
                case RECIPES_UPDATE_TASK:
                    fetchTask = new WFMRecipeSeeder(schedulerDO.type, mContext);
                    if(WFMRecipeDBHelper.getInstance().getRecipeDao().countOf()!=0)
                        initialDelay = delayForScheduler;

                    break;
                case FEATURED_RECIPES_UPDATE_TASK:
                    fetchTask = new WFMFeaturedRecipesFetchExecutor(schedulerDO.type, mContext);
                    if(WFMRecipeDBHelper.getInstance().getFeaturedRecipesDAO().countOf()!=0)
                        initialDelay = delayForScheduler;
                    break;
                case STORES_UPDATE_TASK:
                    fetchTask = new WFMStoreSeeder(schedulerDO.type, mContext);
                    if(WFMDbHelper.getWfmDbHelper().getStoreDao().countOf()!=0)
                        initialDelay = delayForScheduler;
                    break;
                // A single recipe download always starts without delay, whatever its last success
                // time.
                case RECIPE_DOWNLOAD_TASK:
                    fetchTask = new WFMRecipeSeeder(schedulerDO.type, mContext, requiredArg);
                    break;

                default:
                    // fetchTask stays null here, and scheduleWithFixedDelay throws
                    // NullPointerException for a null task.
                    Log.e(TAG, "Unknown scheduleDO.type in scheduleTask(), get ready for a null pointer crash!");
                    initialDelay = delayForScheduler;
                    break;
            }
        } catch (SQLException e) {
            // A negative initial delay is treated as zero by the executor, so a failed count leads
            // to an immediate run.
            initialDelay = -1;
        }

        // mScheduledExecutor is not re-created here, so initialize must have run and shutDownNow
        // must not have been called since; otherwise this throws NullPointerException.
        taskHandle = mScheduledExecutor.scheduleWithFixedDelay(fetchTask, initialDelay, schedulerDO.refreshInterval, TimeUnit.MILLISECONDS);
        futureTaskMap.put(schedulerDO.type, taskHandle);
    }

    /**
     * The back end tasks: reads the refresh schedule (the scheduler.json asset) into the database
     * and schedules each task type it names. The single recipe download is left out: it needs a
     * recipe id, which only the caller that wants the recipe has.
     */
    static class BackEndTask implements Runnable {

        @Override
        public void run() {
            WFMVolatileDataManager volatileDataManager = WFMVolatileDataManager.getInstance();
            volatileDataManager.saveSchedulerInfo(mContext);
            List<WFMSchedulerDO> schedulerObjects = volatileDataManager.getSchedulerObjects();
            if (schedulerObjects == null) {
                Log.e(TAG, "No refresh schedule could be read; no back end task is scheduled");
                return;
            }
            long networkSpeedInMbps = getNetworkSpeedInMbps();
            for (WFMSchedulerDO schedulerDO : schedulerObjects) {
                if (!RECIPE_DOWNLOAD_TASK.equals(schedulerDO.type)) {
                    scheduleTask(schedulerDO, networkSpeedInMbps, null);
                }
            }
        }

        /**
         * Downstream bandwidth of the active network in Mbps; 0 when there is no network.
         */
        private long getNetworkSpeedInMbps() {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = connectivityManager == null ? null : connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
            return capabilities == null ? 0 : capabilities.getLinkDownstreamBandwidthKbps() / 1000;
        }
    }

}
