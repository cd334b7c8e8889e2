/*
 * Coalesces concurrent requests for the same work. The first request asks the TaskMaster for a
 * task and schedules it, and later requests only add their callback to the waiting list. When the
 * task reports success, exception or cancellation, every waiting callback gets that same outcome.
 * All state is guarded by the instance's lock, and the callbacks themselves run after the lock is
 * released; waitForTask joins the same task but blocks for its value instead of registering a
 * callback.
 */
package com.landeza.wholefoodsmarket.client;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.util.TaskMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs at most one task of a kind at a time: requests made while a task runs wait for that task's
 * result instead of starting another.
 *
 * @param <Result> the task's result
 */
public class TaskDebouncer<Result, Task extends ExceptionHandlingAsyncTask<Void, Void, Result>,
        Master extends TaskMaster<Task, Result>> {

    private final Master taskMaster;
    private final TaskScheduler taskScheduler;
    /**
     * Callbacks of the running task in arrival order; emptied when that task finishes.
     */
    private final List<CancellableCallback<Result>> waitingCallbacks = new ArrayList<>();
    /**
     * Null exactly when no task is scheduled or the last one has reported; guarded by this
     * object's lock.
     */
    private Task runningTask;

    public TaskDebouncer(Master taskMaster, TaskScheduler taskScheduler) {
        this.taskMaster = taskMaster;
        this.taskScheduler = taskScheduler;
    }

    /**
     * Hands the callback the result of the running task, starting one if none runs. Callbacks run on
     * the main thread.
     */
    public synchronized void startTaskDebounced(CancellableCallback<Result> callback) {
        waitingCallbacks.add(callback);
        startTaskIfIdle();
    }

    /**
     * Blocks until the running task, or a new one if none runs, has finished its work.
     *
     * @return the task's result; null if the task failed
     */
    public Result waitForTask() throws Exception {
        final Task task;
        synchronized (this) {
            task = startTaskIfIdle();
        }
        // get blocks outside the lock, so finishTask and other callers are not held up while this
        // thread waits; no callback is added here, so the waiting list is unaffected.
        return task.get();
    }

    /**
     * Callers must hold the lock: it checks and sets runningTask without taking the lock itself.
     */
    private Task startTaskIfIdle() {
        if (runningTask == null) {
            // The task gets this single callback, which fans its outcome out to every callback
            // waiting at the moment it finishes.
            runningTask = taskMaster.newTask(new CancellableCallback<Result>() {
                @Override
                public void onCancel() {
                    for (CancellableCallback<Result> callback : finishTask()) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onSuccess(Result result) {
                    for (CancellableCallback<Result> callback : finishTask()) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onException(Exception exception) {
                    for (CancellableCallback<Result> callback : finishTask()) {
                        callback.onException(exception);
                    }
                }
            });
            taskScheduler.schedule(runningTask);
        }
        return runningTask;
    }

    /**
     * @return the callbacks that waited for the finished task
     */
    private synchronized List<CancellableCallback<Result>> finishTask() {
        // Clearing first means a callback that asks again starts a new task rather than joining
        // the finished one; e.g. A and B wait on T1, T1 succeeds, both get its result, and a
        // request from C afterwards schedules T2.
        runningTask = null;
        // The copy lets the callers loop over the callbacks outside the lock, while new arrivals
        // go to the next task's list.
        List<CancellableCallback<Result>> callbacks = new ArrayList<>(waitingCallbacks);
        waitingCallbacks.clear();
        return callbacks;
    }
}
