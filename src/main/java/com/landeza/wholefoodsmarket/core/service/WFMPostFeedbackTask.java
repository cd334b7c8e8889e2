package com.landeza.wholefoodsmarket.core.service;

import android.content.Context;

import com.landeza.wholefoodsmarket.core.manager.WFMFeedbackDataManager;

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
}
