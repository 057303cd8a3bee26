/*
 * The contract for a unit of work that can be started, cancelled and polled for its result of type
 * T and its state.
 */
package com.renrania.onehundred.task;

public interface Task<T>
{

    /**
     * 启动任务
     */
    void start();

    /**
     * 取消任务
     */
    void cancel();

    /**
     * 获取任务执行结果
     */
    T getResult();

    /**
     * 是否任务已取消
     */
    boolean isCancelled();

    /**
     * 是否任务已完成
     */
    boolean isDone();
}
