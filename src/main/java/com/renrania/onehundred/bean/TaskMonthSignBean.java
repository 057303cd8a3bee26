/*
 * Adds one list field to BaseBean; it stays null until something fills it.
 */
package com.renrania.onehundred.bean;

import com.renrania.onehundred.base.BaseBean;

import java.util.List;

/**
 * The dates (yyyy-MM-dd) on which a task was signed in during one month.
 */
public class TaskMonthSignBean extends BaseBean {
    public List<String> dates;
}
