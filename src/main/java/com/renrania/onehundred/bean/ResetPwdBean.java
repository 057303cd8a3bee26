/*
 * Adds one int field, next_step, to BaseBean; it is 0 until something sets it.
 */
package com.renrania.onehundred.bean;

import com.renrania.onehundred.base.BaseBean;

/**
 * The step the password reset goes on with; 4 when the password is changed.
 */
public class ResetPwdBean extends BaseBean {
    public int next_step;
}
