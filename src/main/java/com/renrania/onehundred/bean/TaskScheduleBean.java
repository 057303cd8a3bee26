/*
 * Keeps both the local row id and the server's task_id, plus the task name and the sign-in time as
 * a string.
 */
package com.renrania.onehundred.bean;

import com.renrania.onehundred.base.BaseBean;

/**
 * One day on which a task was signed in; status 1 once the server has it.
 */
public class TaskScheduleBean extends BaseBean {
    public int id;
    public String task_id;
    public String task_name;
    public String signInTime;
    public int status;
}
