/*
 * Starts AsyncTasks, Runnables and Callables on an ExecutorService and logs each one at debug
 * level with its class name, priority and Thread.activeCount(). Every path picks its executor
 * through getExecutorForPriority, which here returns the single executor given to the constructor
 * for every priority, so a subclass can route priorities differently by overriding it. Task
 * overloads that take no explicit priority use the task's own getPriority().
 */
package com.landeza.wholefoodsmarket.concurrency;

import android.os.AsyncTask;

import com.landeza.wholefoodsmarket.cache.CacheableContent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskScheduler {
  private static final Logger LOGGER = LoggerFactory.getLogger(TaskScheduler.class);

  private final ExecutorService executorService;

  public TaskScheduler(ExecutorService executorService) {
    this.executorService = executorService;
  }

  /**
   * Uses the priority the task reports; the base ExceptionHandlingAsyncTask reports HIGH unless a
   * subclass overrides it.
   */
  public AsyncTask schedule(ExceptionHandlingAsyncTask task, Void... params) {
    return schedule(task, task.getPriority(), params);
  }

  public AsyncTask schedule(AsyncTask task, TaskPriority priority, Void... params) {
    logTask(task.getClass().getName(), priority, Thread.activeCount());

    return task.executeOnExecutor(getExecutorForPriority(priority), params);
  }

  public AsyncTask scheduleWithParameters(ExceptionHandlingAsyncTask task, String... strings) {
    // Only the first string is logged; a null or empty array logs an empty string.
    logTaskWithParameter(task.getClass().getName(), strings != null && strings.length > 0 ? strings[0] : "",
                         task.getPriority(), Thread.activeCount());

    return task.executeOnExecutor(getExecutorForPriority(task.getPriority()), strings);
  }

  public AsyncTask scheduleWithParameters(ExceptionHandlingAsyncTask task, CacheableContent... cacheableContents) {
    // Logs the URL of the first content item, or an empty string when none are given.
    logTaskWithParameter(task.getClass().getName(),
                         cacheableContents != null && cacheableContents.length > 0
                             ? cacheableContents[0].getUrl() : "",
                         task.getPriority(), Thread.activeCount());

    return task.executeOnExecutor(getExecutorForPriority(task.getPriority()), cacheableContents);
  }

  public void schedule(Runnable runnable, TaskPriority priority) {
    logTask(runnable.getClass().getName(), priority, Thread.activeCount());

    getExecutorForPriority(priority).execute(runnable);
  }

  /**
   * Callables always run at HIGH priority, and the returned Future exposes completion or the
   * thrown exception.
   */
  public Future<Void> schedule(Callable<Void> callable) {
    logTask(callable.getClass().getName(), TaskPriority.HIGH, Thread.activeCount());

    return getExecutorForPriority(TaskPriority.HIGH).submit(callable);
  }

  /**
   * Ignores the priority and returns the same executor for any value.
   */
  protected ExecutorService getExecutorForPriority(TaskPriority priority) {
    return executorService;
  }

  private void logTask(String taskName, TaskPriority priority, int threadCount) {
    LOGGER.debug("Scheduling task {} with priority {} while {} threads are active.",
                 taskName, priority, threadCount);
  }

  private void logTaskWithParameter(String taskName, Object parameter, TaskPriority priority, int threadCount) {
    LOGGER.debug("Scheduling task {} {} with priority {} while {} threads are active.",
                 taskName, parameter, priority, threadCount);
  }
}
