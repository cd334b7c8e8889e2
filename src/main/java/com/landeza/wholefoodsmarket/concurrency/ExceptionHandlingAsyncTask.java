package com.landeza.wholefoodsmarket.concurrency;

import android.os.AsyncTask;

/**
 * An AsyncTask don't seem to honor exceptions well.  If may through an ExecutionError when encountering an exception.
 * This task will instead capture the exception and defer to an error handler so that exceptions are raised up and
 * possibly handled asynchronously.
 *
 * This also provides a callback/priority ability to provide support for deferred chaining of callbacks.
 *
 */
public abstract class ExceptionHandlingAsyncTask<Params, Progress, Result>
    extends AsyncTask<Params, Progress, Result> {

  /**
   * Set on the background thread and read in onPostExecute on the main thread.
   */
  private Exception exception;
  private final CancellableCallback<Result> callback;

  public ExceptionHandlingAsyncTask(CancellableCallback<Result> callback) {
    this.callback = callback;
  }

  /**
   * Every task defaults to HIGH unless a subclass overrides this.
   */
  public TaskPriority getPriority() {
    return TaskPriority.HIGH;
  }

  @Override
  protected final Result doInBackground(Params... params) {
    // All exceptions are stored rather than thrown, so the result is null and onPostExecute
    // decides which callback runs.
    try {
      if (isTaskValid()) {
        return doInBackgroundInternal(params);
      }
      throw new CancelledException();
    } catch (Exception ex) {
      exception = ex;
      return null;
    }
  }

  @Override
  protected final void onCancelled(Result result) {
    callback.onCancel();
  }

  @Override
  protected void onPostExecute(Result result) {
    // The validity check runs again after the work, so a task that became invalid while running
    // reports onCancel even if it succeeded.
    if (!isTaskValid() || exception instanceof CancelledException) {
      callback.onCancel();
    } else if (exception != null) {
      callback.onException(exception);
    } else {
      callback.onSuccess(result);
    }
  }

  /**
   * Should return true if the task is still valid and should continue to execute.
   *
   * @return true, unless overridden.
   */
  protected boolean isTaskValid() {
    return true;
  }

  protected abstract Result doInBackgroundInternal(Params... params) throws Exception;

  private static class CancelledException extends Exception {
  }
}
