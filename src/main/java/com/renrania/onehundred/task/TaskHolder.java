/*
 * Receives the Task whose results of type T it handles.
 */
package com.renrania.onehundred.task;

public interface TaskHolder<T>
{
    /**
     * 设置处理任务
     */
    void setTask(Task<T> task);
}
