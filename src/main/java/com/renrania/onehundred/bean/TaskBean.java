/*
 * id is the local database key, while task_id is the server's id kept as a string; TaskActivity
 * matches returned tasks by id, not task_id.
 */
package com.renrania.onehundred.bean;

import com.renrania.onehundred.base.BaseBean;

/**
 * A daily task as the server sends it and the local database keeps it. It travels in an Intent extra.
 */
public class TaskBean extends BaseBean {
    public int id;
    public String task_id;
    public String task_name;
    public int task_days_cnt;
    public String lastSignInTime;
    public String lastUnSignInTime;
    public int syncStatus;
}
