package com.landeza.wholefoodsmarket.application.scheduler;

/**
 * Work handed to {@link WFMScheduler#executeNow(Runnable)}: it runs once, at once, on the
 * scheduler's executor. The first work handed over also starts the scheduler's back-end refresh
 * tasks, which is why the application hands one over at start-up.
 */
public interface IScheduledRunnable extends Runnable {

    /**
     * The work itself, run on one of the scheduler's threads.
     */
    @Override
    void run();
}
