package com.landeza.wholefoodsmarket.application.service;

import android.os.Process;

import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMSchedulerDO;

/**
 * Common super class for all WF scheduleable jobs. It stores the schedule name as a public field
 * and provides access to a helper method for updating the last-run time as well.
 */
public abstract class WFMBaseTask implements Runnable {
    public String taskName = null;

    public WFMBaseTask(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public void run() {
        // Subclasses must call super.run() first so the network request and parsing that follow
        // run at background priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Only stamps lastSucceeded when a scheduler record exists for taskName; an unknown name
     * silently records nothing.
     */
    public void updateTaskComplete() {
        WFMSchedulerDO schedulerObject = WFMVolatileDataManager.getInstance().getSchedulerObject(taskName);
        if (schedulerObject != null) {
            schedulerObject.lastSucceeded = System.currentTimeMillis();
            WFMVolatileDataManager.getInstance().saveSchedulerObject(schedulerObject);
        }
    }
}
