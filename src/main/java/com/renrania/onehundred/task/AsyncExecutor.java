/*
 * Runs jobs on a shared cached thread pool at background priority and returns a handle that is
 * also the job's TaskContext, so the job polls the same object its caller cancels. execute builds
 * a TaskHandle and starts it at once. The pool thread then calls run, which stores the result,
 * sets done, and passes the handle to the TaskHolder unless it was cancelled. Callers without a
 * holder poll isDone and getResult.
 */
package com.renrania.onehundred.task;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs jobs on background threads and returns a handle to each. A job's result, once done, is
 * handed to its TaskHolder on the background thread.
 */
public class AsyncExecutor {
    private static final String TAG = "AsyncExecutor";

    /**
     * Created lazily by getInstance under the class lock, so every caller shares one pool.
     */
    private static AsyncExecutor instance;

    /**
     * A cached pool makes a new thread whenever none is idle, so a job never waits in a queue
     * behind another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(
            new NamedThreadFactory(TAG, Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * A background job producing a result of type T.
     */
    public interface Task<T> {
        T run(TaskContext context);
    }

    /**
     * What a running job can ask of its own run.
     */
    public static class TaskContext {
        volatile boolean cancelled;

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public static synchronized AsyncExecutor getInstance() {
        if (instance == null) {
            instance = new AsyncExecutor();
        }
        return instance;
    }

    public <T> com.renrania.onehundred.task.Task<T> execute(Task<T> task) {
        return execute(task, null);
    }

    public <T> com.renrania.onehundred.task.Task<T> execute(Task<T> task, TaskHolder<T> holder) {
        TaskHandle<T> handle = new TaskHandle<T>(task, holder);
        handle.start();
        return handle;
    }

    private class TaskHandle<T> extends TaskContext implements com.renrania.onehundred.task.Task<T>, Runnable {
        private final Task<T> task;
        private final TaskHolder<T> holder;
        /**
         * Guarded by the handle's lock: start sets it once and cancel reads it, so a second start
         * submits nothing.
         */
        private Future<?> future;
        private volatile T result;
        /**
         * Written after result, and both are volatile. A caller that reads done as true therefore
         * sees the final result, which is null if the job threw or was cancelled before running.
         */
        private volatile boolean done;

        TaskHandle(Task<T> task, TaskHolder<T> holder) {
            this.task = task;
            this.holder = holder;
        }

        @Override
        public synchronized void start() {
            if (future == null) {
                future = executor.submit(this);
            }
        }

        @Override
        public void run() {
            try {
                if (!cancelled) {
                    result = task.run(this);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "task failed", e);
            }
            done = true;
            if (holder != null && !cancelled) {
                holder.setTask(this);
            }
        }

        /**
         * A job not yet started never runs; a running one finishes, but its holder is not told.
         */
        @Override
        public synchronized void cancel() {
            cancelled = true;
            if (future != null) {
                future.cancel(false);
            }
        }

        @Override
        public T getResult() {
            return result;
        }

        @Override
        public boolean isDone() {
            return done;
        }
    }
}
