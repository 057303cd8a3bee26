/*
 * Private fields with plain accessors; id has no accessor at all and position has only a setter.
 */
package com.renrania.onehundred.domain;

/**
 * A task of the swipe-list screen, stored through DbUtils with id as its key.
 */
public class TaskBean {
    private int id;
    private String content;
    private int position;
    private long checkedTime;
    private boolean checked;
    /**
     * checkedDays is kept apart from checked and checkedTime; no setter updates the others, so
     * callers must keep the three consistent.
     */
    private int checkedDays;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCheckedTime() {
        return checkedTime;
    }

    public void setCheckedTime(long checkedTime) {
        this.checkedTime = checkedTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCheckedDays() {
        return checkedDays;
    }

    public void setCheckedDays(int checkedDays) {
        this.checkedDays = checkedDays;
    }
}
