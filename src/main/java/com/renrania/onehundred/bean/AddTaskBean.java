/*
 * Extends BaseBean with one public field, task_id, kept as a string.
 */
package com.renrania.onehundred.bean;

import com.renrania.onehundred.base.BaseBean;

/**
 * The server id of a newly added task.
 */
public class AddTaskBean extends BaseBean {
    public String task_id;
}
