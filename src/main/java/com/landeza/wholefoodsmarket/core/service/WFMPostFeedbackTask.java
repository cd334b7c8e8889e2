package com.landeza.wholefoodsmarket.core.service;

import android.content.Context;
import android.util.Log;

import com.landeza.wholefoodsmarket.core.manager.WFMFeedbackDataManager;
import com.landeza.wholefoodsmarket.core.sageapi.LoggingServiceConsumer;

/**
 * Runnable that posts stored feedback off the calling thread; construct it with a Context that
 * stays valid until run() finishes.
 */
public class WFMPostFeedbackTask implements Runnable {

    private Context mContext;

    public WFMPostFeedbackTask(Context context) {
        mContext = context;
    }

    public void run() {
        // Moves the current Thread into the background
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        WFMFeedbackDataManager feedbackDataManager = new WFMFeedbackDataManager(mContext);
        // Passes null as the first argument, so what gets posted is decided inside the data
        // manager, not by this task.
        feedbackDataManager.postFeedback(null, new PostFeedbackListener(this));
    }

    /**
     * Sending the stored feedback: the outcome goes to the log; the data manager keeps what failed
     * for the next run.
     */
    static class PostFeedbackListener extends LoggingServiceConsumer {
        private final WFMPostFeedbackTask task;

        PostFeedbackListener(WFMPostFeedbackTask task) {
            super("Stored feedback");
            this.task = task;
        }

        @Override
        public void onRequestSuccess(String response) {
            Log.d("PostFeedbackListener", "Stored feedback sent by " + task);
        }
    }
}
