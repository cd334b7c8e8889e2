package com.amazon.mls.core;

import com.amazon.mls.core.configuration.MlsConfig;
import com.amazon.mls.core.exceptions.ConfigurationException;
import com.amazon.mls.core.processing.Task;
import com.amazon.mls.core.processing.TaskExecutor;
import com.amazon.mls.core.processing.TaskScheduler;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * MLS custom implementation of {@link TaskExecutor} and {@link TaskScheduler}
 */
class MlsCore implements TaskExecutor, TaskScheduler {
    /**
     * This field is static and not final, so it is shared by every instance. Each Priority period
     * must be at least this long, otherwise scheduleTaskAtFixedRate throws.
     */
    static long INITIAL_DELAY_TIMER_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Executor that runs tasks based on their priority
     */
    private final ScheduledThreadPoolExecutor executor;
    /**
     * all tasks scheduled are kept in this var.
     * This is for convenience of not requiring user to keep track of all tasks he already scheduled
     */
    private final ConcurrentSkipListSet<String> alreadyScheduledTask;
    /**
     * Used in the case where we want to run tasks with same frequency. Therefore they can share the
     * scheduler and if they are created within in the same time frame they can also share the
     * initial delay - the first occurrence of the task.
     */
    private final ConcurrentHashMap<Priority, CopyOnWriteArrayList<Task>> tasksForEachFrequency =
            new ConcurrentHashMap<>();

    /**
     * Shared instance, created on first successful access.
     */
    private static volatile MlsCore instance;

    MlsCore() {
        MlsConfig mlsConfig = MlsLogger.getMlsConfig();
        // number of threads used to run the work
        int numberOfThreads = mlsConfig.getRunSettings().getNumberOfThreads();
        // The pool size is read once, when the singleton is created. Changing the run settings
        // later does not resize the pool.
        this.executor = new ScheduledThreadPoolExecutor(numberOfThreads);
        this.alreadyScheduledTask = new ConcurrentSkipListSet<>();
    }

    /**
     * Fetches the shared instance of the MlsCore
     * @return the instance
     */
    public static MlsCore getInstance() {
        // The singleton is built lazily on first access. If MlsCore's constructor fails because no
        // config exists, the failure is converted into a ConfigurationException here and a later
        // call tries again.
        MlsCore result = instance;
        if (result == null) {
            synchronized (MlsCore.class) {
                result = instance;
                if (result == null) {
                    try {
                        result = new MlsCore();
                    } catch (RuntimeException e) {
                        throw new ConfigurationException("Mls can't be used before being configured. Use" +
                                " MlsLogger.getMlsConfig().setRunSettings() first.", e);
                    }
                    instance = result;
                }
            }
        }
        return result;
    }

    @Override
    public void execute(final Task task) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        };
        // Each call starts a new thread and does not use the pooled executor, so the number of
        // threads is not bounded by numberOfThreads.
        new Thread(runnable).start();
    }

    @Override
    public void schedule(Task task, Priority priority) {
        String taskWithPriority = concatenateIDAndFrequency(task, priority);
        // fast path, already checked in 'alreadyScheduledTasks' list
        if (!alreadyScheduledTask.contains(taskWithPriority)) {
            // slow path, add the task
            boolean addedForTheFirstTime = alreadyScheduledTask.add(taskWithPriority);
            // add returns false when another thread added the same key first, so only one caller
            // schedules a given task and priority pair.
            if (addedForTheFirstTime) {
                scheduleTask(task, priority);
            }
        }
    }

    private void scheduleTask(Task task, Priority priority) {
        // Only the thread whose putIfAbsent succeeds starts the fixed-rate job, so each Priority
        // gets exactly one executor entry.
        boolean createdNewList = createTaskListForFrequencyIfAbsent(priority);
        CopyOnWriteArrayList<Task> tasks =  tasksForEachFrequency.get(priority);
        if (createdNewList) {
            scheduleTaskAtFixedRate(tasks, priority);
        }
        // in any case we need to add in the list to make sure this is executed.
        // Multiple runnables of the same Priority share the same scheduled run.
        tasks.add(task);
    }

    private boolean createTaskListForFrequencyIfAbsent(Priority priority) {
        boolean newListCreated = false;
        if (tasksForEachFrequency.get(priority) == null) {
            CopyOnWriteArrayList<Task> newList = new CopyOnWriteArrayList<>();
            CopyOnWriteArrayList<Task> existingList = tasksForEachFrequency.putIfAbsent(priority,
                    newList);
            if (existingList == null) {
                newListCreated = true;
            }
        }
        return newListCreated;
    }

    private void scheduleTaskAtFixedRate(CopyOnWriteArrayList<Task> tasks, Priority priority) {
        // For example, a frequency of 1 with TimeUnit.MINUTES gives 60000 ms, which meets the
        // 15000 ms minimum.
        long period = priority.getTimeUnit().toMillis(priority.getFrequency());
        long initialDelay = getInitialDelayInMilliseconds();
        // If this throws, the task key is already in alreadyScheduledTask and the empty list is
        // already in the map. A later call for the same pair is therefore skipped.
        if (period < initialDelay) {
            throw new IllegalArgumentException(String.format(
                    Locale.US,
                    "The frequency should be at least %d but received %d",
                    initialDelay,
                    period));
        }
        executor.scheduleAtFixedRate(new TaskWrapper(tasks), initialDelay, period,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Simple concatenation of {@link Priority} and class unique id.
     * The unique id is the {@link Task#getTaskClassId()}.
     */
    private String concatenateIDAndFrequency(Task task, Priority priority) {
        // The ID and the priority name are joined with no separator, so different ID and name
        // combinations can produce the same key.
        return task.getTaskClassId() + priority.name();
    }

    private long getInitialDelayInMilliseconds() {
        return INITIAL_DELAY_TIMER_IN_MILLISECONDS;
    }

    private static class TaskWrapper implements Runnable {
        private CopyOnWriteArrayList<Task> tasks;

        public TaskWrapper(CopyOnWriteArrayList<Task> tasks) {
            this.tasks = tasks;
        }

        @Override
        public void run() {
            // Iterating a CopyOnWriteArrayList works on a snapshot, so tasks added during a run
            // are first executed on the next period. An exception thrown by a task does not stop
            // the other tasks or later runs for that priority.
            for (Task task: tasks) {
                try {
                    task.execute();
                } catch (RuntimeException e) {
                    // continue with the remaining tasks
                }
            }
        }
    }
}
