/*
 * Holds app-wide keys and one shared list: the broadcast action that signals a new task, event
 * names, the share service descriptor and the app IDs and keys passed to the sharing handlers.
 */
package com.renrania.onehundred;

import com.renrania.onehundred.domain.TaskBean;

import java.util.List;

public class Constant {
    /**
     * The create dialog sends this action and SwipeActivity registers for it, so both must read
     * this field.
     */
    public static String actionAddTask = "action.add.task";
    public static final String CANCEL_CHECK = "cancelCheck";
    public static final String CONFIRM_CHECK = "eventPunch";
    public static final String Add_Task = "eventAddTag";
    public static final String EVENT_SHARE = "eventShare";

    /**
     * In-memory copy of the task table, null until SwipeActivity loads it; the create dialog
     * appends and the delete menu removes, each alongside its database write.
     */
    public static List<TaskBean> taskBeanList;

    public static final String IP = "www.baidu.com";

    public static final String UM_QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String UM_QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    public static final String UM_WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String UM_WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String UM_SINA_APP_ID = "YOUR_SINA_APP_ID";
    public static final String UM_SINA_APP_KEY = "YOUR_SINA_APP_KEY";

    public static final String UM_APP_KEY = "YOUR_UM_APP_KEY";

}
