/*
 * Creates threads named prefix-N, numbered from 0 for each factory. Each thread sets its own
 * Android thread priority when it starts running.
 */
package com.renrania.onehundred.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带名称的线程工厂
 */
public class NamedThreadFactory implements ThreadFactory
{
    private final AtomicInteger threadCounter = new AtomicInteger();
    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority)
    {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        // getAndIncrement is atomic, so concurrent calls get distinct numbers; the first thread is
        // "prefix-0".
        return new Thread(runnable, namePrefix + "-" + threadCounter.getAndIncrement()){
            @Override
            public void run()
            {
                // Applied inside run because setThreadPriority(int) changes the calling thread,
                // which is only the new thread once it runs.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
