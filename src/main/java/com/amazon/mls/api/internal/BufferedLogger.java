package com.amazon.mls.api.internal;

import com.amazon.mls.api.events.Event;
import com.amazon.mls.api.loggers.Logger;
import com.amazon.mls.config.ConfigurationApi;
import com.amazon.mls.core.logcat.LogcatProxy;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Internal class that implements the buffering of metrics and attempts to flush
 * events if an exception was thrown during logging.
 *
 * {@link #log(Event)} will always attempt to log to the given metrics logger
 * but will fail over to buffered events. Flushing of the buffer will be tried
 * up to {@link #MAX_FLUSH_ATTEMPTS} times, with an interval of
 * {@link #FLUSH_INTERVAL_SECONDS} between each retry.
 */
public class BufferedLogger implements Logger {

  private static final long FLUSH_INTERVAL_SECONDS = 2L;

  public static final int MAX_BUFFER_SIZE = 500;

  /**
   * (3 * 60) / 2 = 90 attempts, about three minutes of retries at the fixed two-second rate.
   */
  private static final int MAX_FLUSH_ATTEMPTS = (int) ((3 * 60) / FLUSH_INTERVAL_SECONDS);
  private final ConfigurationApi mlsConfiguration;
  private final Logger logger;
  private final LinkedList<Event> bufferedEvents;
  private final ScheduledExecutorService flushExecutor;
  /**
   * Written only from the flush executor's single thread, so it needs no lock.
   */
  private int flushAttemptCount;
  private final Runnable flushLogic;

  public BufferedLogger(ConfigurationApi mlsConfiguration, Logger logger) {
    this.mlsConfiguration = mlsConfiguration;
    this.logger = logger;
    this.bufferedEvents = new LinkedList<>();
    this.flushExecutor = Executors.newSingleThreadScheduledExecutor();
    this.flushAttemptCount = 0;

    flushLogic = new Runnable() {
      @Override
      public void run() {
        // Runs on the scheduler's thread and, once configured, may also run from an execute() call
        // on the same single-thread executor, so two runs never overlap.
        boolean hadEvents;
        synchronized (bufferedEvents) {
          hadEvents = !bufferedEvents.isEmpty();
        }
        boolean wasFlushSuccessful = attemptFlush();

        if ((wasFlushSuccessful && hadEvents) || flushAttemptCount >= MAX_FLUSH_ATTEMPTS) {
          LogcatProxy.log("Stopping the flush scheduler with flushCount=" + flushAttemptCount + " & flushAttempt=" + wasFlushSuccessful);
          // After shutdown, new failures are dropped instead of buffered, and any events still in
          // the buffer are never flushed.
          flushExecutor.shutdownNow();
        } else
          flushAttemptCount++;
      }
    };

    // Now kick off the repeat
    this.flushExecutor.scheduleAtFixedRate(flushLogic, 2, FLUSH_INTERVAL_SECONDS, TimeUnit.SECONDS);


    // Link in the event to see when MLS is configured (and initialized) - we will now finally be able to attempt flushing
    mlsConfiguration.addInitializationListener(new ConfigurationApiListener(this.flushExecutor, this.flushLogic));
  }

  @Override
  public void log(Event event) {
    // Always attempt to log
    try {
      logger.log(event);
    } catch (Exception e) {
      // Any exception from the wrapped logger counts as a failure, and the event is kept for a
      // later flush instead of being lost.
      this.bufferEvent(event);
    }
  }

  private void bufferEvent(Event event) {
    // No buffering once retries have stopped, since nothing would ever drain the buffer.
    if (this.flushExecutor.isShutdown()) {
      // The scheduled flush logic is no longer running
      return;
    }

    // If we max out, then drop the oldest event
    synchronized (bufferedEvents) {
      // Caps memory at MAX_BUFFER_SIZE; the oldest event is evicted first, so the newest 500
      // survive.
      if (bufferedEvents.size() >= MAX_BUFFER_SIZE) {
        bufferedEvents.removeFirst();
      }

      bufferedEvents.add(event);
    }

    return;
  }

  private boolean attemptFlush() {
    try {
      flushBufferedEvents();
      return true;
    } catch (Exception e) {
      // Swallow it
    }

    return false;
  }

  /**
   * If logging throws partway through, the buffer is not cleared, so events already sent are sent
   * again on the next attempt.
   */
  private void flushBufferedEvents() {
    synchronized (bufferedEvents) {
      for (Event event : this.bufferedEvents) {
        logger.log(event);
      }

      // Clear the buffer - all objects have been logged
      this.bufferedEvents.clear();
    }
  }

  private static class ConfigurationApiListener implements ConfigurationApi.InitializationListener {

    private final ExecutorService executorService;
    private final Runnable flushLogic;

    public ConfigurationApiListener(ExecutorService executorService, Runnable flushLogic) {
      this.executorService = executorService;
      this.flushLogic = flushLogic;
    }

    @Override
    public void initializationComplete() {
      // Runs one extra flush at once on configuration instead of waiting for the next two-second
      // tick.
      try {
        this.executorService.execute(flushLogic);
      } catch (RejectedExecutionException e) {
        // The flush scheduler has already stopped
      }
    }
  }
}
