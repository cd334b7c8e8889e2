/*
 * Factory that creates a fresh AsyncTask for each call, tied to a cancellable callback for its
 * result type.
 */
package com.landeza.wholefoodsmarket.util;

import android.os.AsyncTask;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;

public interface TaskMaster<Task extends AsyncTask, TaskResult> {
    /*
     * Should return a new Task.
     */
    Task newTask(CancellableCallback<TaskResult> callback);
}
