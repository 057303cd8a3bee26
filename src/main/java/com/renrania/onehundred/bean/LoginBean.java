/*
 * Adds three public string fields to BaseBean, named as the server names them.
 */
package com.renrania.onehundred.bean;

import com.renrania.onehundred.base.BaseBean;

/**
 * The user the server signed in or registered.
 */
public class LoginBean extends BaseBean {
    public String user_id;
    public String user_token;
    public String user_name;
}
