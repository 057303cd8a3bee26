/*
 * Handles task sync with a remote service, plus a few input-format checks. Each network method
 * builds a CommonParams holding device and user fields and posts it through the one shared
 * HttpUtils. It parses the JSON reply with Gson into a BaseResponseBean and treats code 0 as
 * success. Only then does it write the change to the local DbManager store or report success to a
 * listener. The user id in PrefsHelper chooses the path: without it, add, sign-in, detail and
 * status calls return early, while remove and rename change only the local database.
 * pushLocalTasks chains into fetchTasks and reports through the single static push listener.
 */
package com.renrania.onehundred.base;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrania.onehundred.R;
import com.renrania.onehundred.bean.AddTaskBean;
import com.renrania.onehundred.bean.TaskBean;
import com.renrania.onehundred.bean.TaskMonthSignBean;
import com.renrania.onehundred.bean.TaskScheduleBean;
import com.renrania.onehundred.db.DbManager;
import com.renrania.onehundred.util.DateUtils;
import com.renrania.onehundred.util.Logger;
import com.renrania.onehundred.util.PrefsHelper;
import com.renrania.onehundred.util.ResUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BaseBusiness {
    private static final String TAG = "BaseBusiness";

    public static final int REQUEST_ID = 10909;

    /**
     * One HttpUtils instance is shared by every request in this class, so all calls use the same
     * settings.
     */
    private static HttpUtils httpUtils = new HttpUtils();
    /**
     * Single static slot for the push listener; it keeps whatever was set until
     * clearPushTaskListener or a new set replaces it, and pushLocalTasks reads it only when its
     * reload finishes.
     */
    private static PushTaskListener pushTaskListener = null;

    /**
     * Receives the result of fetchTasks: true with the server's list on code 0, or false with a
     * null list on a network or parse failure; a well-formed reply with a nonzero code calls it
     * not at all.
     */
    public static interface TaskListListener {
        public void onTaskList(boolean success, List<TaskBean> listTask);
    }

    /**
     * Told by pushLocalTasks after the pushed names were accepted and the task list was fetched
     * again.
     */
    public static interface PushTaskListener {
        public void onPushTask(boolean success, List<TaskBean> listTask);
    }

    /**
     * Called by getTaskDetail only for a code 0 reply; failures, nonzero codes and signed-out
     * users get no call.
     */
    public static interface TaskDetailListener {
        public void onTaskDetail(boolean success, TaskMonthSignBean taskDetail);
    }

    private static class TaskInfoHolder {
        public ArrayList<String> taskNames;
        public String taskName;
    }

    /**
     * Converts the object to text and reuses the string parser, so both forms give the same
     * message.
     */
    public static String getErrorMessage(JSONObject response) {
        return getErrorMessage(response.toString());
    }

    /**
     * Returns the reply parsed with a generic data field, or null when Gson throws; the exception
     * is swallowed, so callers must check for null before reading code.
     */
    public static BaseResponseBean<Object> parseResponse(String response) {
        BaseResponseBean<Object> stringResponseBean = null;
        try {
            Gson gson = new Gson();
            stringResponseBean = gson.fromJson(response, new TypeToken<BaseResponseBean<Object>>() {}.getType());
        } catch (Exception e) {
        }
        return stringResponseBean;
    }

    /**
     * Starts from the localized generic error text and replaces it with the server's msg only when
     * msg is non-empty and code is above zero; for example code 3 with a msg yields that msg,
     * while code 0 or a negative code keeps the generic text. A parse error, or a null bean that
     * makes reading msg throw, is caught and also leaves the generic text.
     */
    public static String getErrorMessage(String response) {
        String error = ResUtils.getResString(R.string.get_data_error);

        if (!TextUtils.isEmpty(response)) {
            try {
                Gson gson = new Gson();
                Type t = new TypeToken<BaseResponseBean<Object>>() {
                }.getType();
                BaseResponseBean<Object> stringResponseBean = gson.fromJson(response, t);
                if (!TextUtils.isEmpty(stringResponseBean.msg) && stringResponseBean.code > 0) {
                    error = stringResponseBean.msg;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return error;
    }

    public static int getResultCode(JSONObject response) {
        return getResultCode(response.toString());
    }

    /**
     * Reads the Code key straight from the JSON rather than through BaseResponseBean. The result
     * is -1 for null, empty or non-object text, -100 when the object has no Code key or it cannot
     * be read as an int, otherwise its integer value.
     */
    public static int getResultCode(String response) {
        int code = -1;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                code = json.optInt("Code", -100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return code;
    }

    /**
     * Requires exactly 11 characters: a leading 1, one character from the bracket class, then nine
     * digits; separators, spaces or extra digits fail. The pattern is compiled on every call, and
     * a null argument throws from matcher.
     */
    public static boolean isMobileNumber(String mobileNums) {
        Pattern p = Pattern.compile("^1[3,4,5,7,8]\\d{9}$");
        Matcher m = p.matcher(mobileNums);
        return m.matches();
    }

    /**
     * Returns false only for 11-character strings made of 18, one character from the bracket
     * class, then eight digits; every other string, including ones that are not phone numbers at
     * all, returns true, so it does not validate by itself.
     */
    public static boolean isNotSpecialPhone(String phone) {
        String regex = "^1[8][0,1]\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return !m.matches();
    }

    /**
     * Accepts a local part of letters, digits, underscore, hyphen and dot, then either a bracketed
     * start of dotted numbers or one or more dot-terminated labels. It must end with a suffix of 2
     * to 4 letters or 1 to 3 digits, plus an optional closing bracket.
     */
    public static boolean isEmail(String strEmail) {

        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

        Pattern p = Pattern.compile(strPattern);

        Matcher m = p.matcher(strEmail);

        return m.matches();

    }

    /**
     * Accepts 5 to 11 digits with no leading zero: a first digit from 1 to 9 followed by 4 to 10
     * more digits.
     */
    public static boolean isQqNumber(String strPhone) {
        String regex = "^[1-9]\\d{4,10}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(strPhone);
        return m.matches();
    }

    /**
     * Parses the argument as a decimal long and returns its lowercase hex form, e.g. 255 gives ff;
     * a negative value gives its 64-bit two's-complement form, so -1 gives sixteen f characters.
     * Non-numeric, out-of-range or null input is caught and yields an empty string.
     */
    public static String toHex(String arg) {
        String result = "";
        try {
            result = Long.toHexString(Long.valueOf(arg));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null query result stops without action; an empty one clears the task table and stops, so
     * nothing is sent. Local rows are not removed after a successful push.
     */
    public static void pushLocalTasks(final Context context) {
        List<TaskBean> locales = DbManager.getInstance(context).findAll(TaskBean.class);
        if (locales == null) {
            return;
        }
        if (locales.isEmpty()) {
            DbManager.getInstance(context).deleteAll(TaskBean.class);
            return;
        }

        // push the local task info to the server
        ArrayList<String> taskNames = new ArrayList<String>();
        for (TaskBean localTask : locales) {
            taskNames.add(localTask.task_name);
        }

        Gson gson = new Gson();
        // Only names are sent, as a JSON array of strings such as ["Read","Run"]; ids and sign
        // data stay local.
        String taskListInfo = gson.toJson(taskNames);

        // The common device and user fields go in first, then task_info is added to them.
        CommonParams params = new CommonParams(context);
        String serverUrl = "https://server.checkin.example/Task/pushTask";
        params.addBodyParameter("task_info", taskListInfo);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                serverUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // A null parse result or any nonzero code ends here with no listener call
                        // and no log.
                        BaseResponseBean<Object> stringResponseBean = parseResponse(response.result);
                        if (stringResponseBean != null && stringResponseBean.code == 0) {
                            Logger.d(TAG, "Pushing task is succeeded!");

                            // reload the task list from the server, then notify the push listener
                            fetchTasks(context, new TaskListListener() {
                                @Override
                                public void onTaskList(boolean success, List<TaskBean> listTask) {
                                    // The listener is read when the reload returns, not when the
                                    // push started, so one cleared in between gets nothing.
                                    if (pushTaskListener != null) {
                                        pushTaskListener.onPushTask(true, listTask);
                                    }
                                }
                            });

                        }
                    }

                    // Network failures end silently, with no log and no listener call.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });

    }

    /* fetch the task list from the server */
    public static void fetchTasks(final Context context) {
        // With no listener the reply is only logged.
        fetchTasks(context, null);
    }

    /**
     * The request carries only the common parameters, so the user id and token come from
     * PrefsHelper through CommonParams.
     */
    public static void fetchTasks(final Context context, final TaskListListener listener) {

        final ArrayList<TaskBean> listTask = new ArrayList<TaskBean>();

        CommonParams params = new CommonParams(context);

        String serverUrl = "https://server.checkin.example/Task/myTasks";

        httpUtils.send(HttpRequest.HttpMethod.POST,
                serverUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            Gson gson = new Gson();
                            // The anonymous TypeToken captures the full generic type, so Gson
                            // builds TaskBean elements instead of generic maps.
                            BaseResponseBean<List<TaskBean>> stringResponseBean = gson.fromJson(response.result,
                                    new TypeToken<BaseResponseBean<List<TaskBean>>>() {
                                    }.getType());
                            // A well-formed reply with a nonzero code falls through without
                            // calling the listener.
                            if (stringResponseBean != null && stringResponseBean.code == 0) {
                                Logger.d(TAG, "Getting task is succeeded!");

                                if (listener != null) {
                                    listener.onTaskList(true, stringResponseBean.data);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse error reports failure with a null list; this catch also
                            // covers an exception thrown by the listener in the success call,
                            // which would then be called again with false.
                            if (listener != null) {
                                listener.onTaskList(false, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.d(TAG, "Getting task is Failed!" + error.getLocalizedMessage());

                        if (listener != null) {
                            listener.onTaskList(false, null);
                        }
                    }
                });

    }

    /**
     * Sends one independent addTask request per item; replies may arrive in any order, and one
     * failure does not affect the others. Null or empty input sends nothing.
     */
    public static void addTasks(final Context context, List<TaskBean> listTask) {
        if (listTask == null || listTask.isEmpty()) {
            return;
        }

        for (TaskBean task : listTask) {
            addTask(context, task);
        }
    }

    /**
     * Without a stored user_id nothing is sent or saved, so the task is neither stored nor synced
     * by this method.
     */
    public static void addTask(final Context context, final TaskBean task) {
        String user_id = PrefsHelper.getInstance().getString("user_id", null);
        if (user_id == null) {
            //code which is run at Unsigned User.
            return;
        }

        CommonParams params = new CommonParams(context);
        String serverUrl = "https://server.checkin.example/Task/addTask";
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("task_name", task.task_name);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                serverUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            Gson gson = new Gson();
                            Type t = new TypeToken<BaseResponseBean<AddTaskBean>>() {
                            }.getType();
                            BaseResponseBean<AddTaskBean> stringResponseBean = gson.fromJson(response.result, t);
                            // The data check matters because task_id is read from it; a success
                            // code without data is logged as a failure.
                            if (stringResponseBean != null && stringResponseBean.code == 0 && stringResponseBean.data != null) {
                                // The server-assigned id is written into the passed object itself,
                                // so callers holding it see the new id; syncStatus is set to 1
                                // only here, after the server accepted the add, and the row is
                                // then stored.
                                task.task_id = stringResponseBean.data.task_id;
                                task.syncStatus = 1;

                                DbManager.getInstance(context).saveOrUpdate(task);

                                Logger.d(TAG, "Adding task is succeeded!");
                            } else {
                                Logger.d(TAG, "Adding task is Failed!");
                            }
                        } catch (Exception e) {
                            Logger.d(TAG, "Adding task is exception! ex:" + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.d(TAG, "Adding task is failure! ex:" + msg);
                    }
                });
    }

    /**
     * Signed-out users delete locally at once; signed-in users delete locally only after the
     * server returns code 0, so a failed request keeps both the task and its schedules.
     */
    public static void removeTask(final Context context, final TaskBean task) {
        String user_id = PrefsHelper.getInstance().getString("user_id", null);
        if (user_id == null) {
            //code which is run at Unsigned User.
            DbManager.getInstance(context).deleteById(TaskBean.class, task.id);

            // Schedules carry the task name, not the local id, so they are matched by name.
            String whereClause = " task_name = ? ";
            String[] whereArgs = new String[]{task.task_name};
            DbManager.getInstance(context).delete(TaskScheduleBean.class, whereClause, whereArgs);
            return;
        }

        CommonParams params = new CommonParams(context);
        String serverUrl = "https://server.checkin.example/Task/removeTask";
        params.addBodyParameter("user_id", user_id);
        // The server is addressed by task_id, while the local delete uses id and task_name.
        params.addBodyParameter("task_id", task.task_id);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                serverUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            Gson gson = new Gson();
                            BaseResponseBean<Object> stringResponseBean = gson.fromJson(response.result,
                                    new TypeToken<BaseResponseBean<Object>>() {
                                    }.getType());
                            if (stringResponseBean != null && stringResponseBean.code == 0) {
                                DbManager.getInstance(context).deleteById(TaskBean.class, task.id);

                                String whereClause = " task_name = ? ";
                                String[] whereArgs = new String[]{task.task_name};
                                DbManager.getInstance(context).delete(TaskScheduleBean.class, whereClause, whereArgs);

                                Logger.d(TAG, "Deleting task is succeeded!");
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.d(TAG, "Deleting task is Failed!");
                    }
                });
    }

    /**
     * Uploads each schedule not yet marked as sent, one request each; a null or empty list or a
     * missing user id sends nothing.
     */
    public static void signInSchedules(final Context context, List<TaskScheduleBean> signings) {
        String user_id = PrefsHelper.getInstance().getString("user_id", null);
        if (signings == null || signings.isEmpty() || user_id == null) {
            //code which is run at Unsigned User.
            return;
        }

        // The loop variable is final, so each callback updates its own schedule even though the
        // loop moves on before any reply arrives.
        for (final TaskScheduleBean signing : signings) {
            // The success callback below sets status to 1, so schedules already accepted are
            // skipped instead of being sent again.
            if (signing.status == 1) {
                // it is signed action.
                continue;
            }

            CommonParams params = new CommonParams(context);
            String serverUrl = "https://server.checkin.example/Task/checkTask";
            params.addBodyParameter("user_id", user_id);
            params.addBodyParameter("task_id", signing.task_id);

            // Always sends status 1, with the schedule's own signInTime as the date.
            String signStatus = String.valueOf(1);
            params.addBodyParameter("status", signStatus);
            params.addBodyParameter("task_date", signing.signInTime);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    serverUrl,
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            try {
                                Gson gson = new Gson();
                                BaseResponseBean<Object> stringResponseBean = gson.fromJson(response.result,
                                        new TypeToken<BaseResponseBean<Object>>() {
                                        }.getType());
                                if (stringResponseBean != null && stringResponseBean.code == 0) {
                                    signing.status = 1;
                                    // Storing the changed status keeps a later call from sending
                                    // this schedule again.
                                    DbManager.getInstance(context).saveOrUpdate(signing);
                                    Logger.d(TAG, "Signing in task is succeeded!");
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Logger.d(TAG, "Signing in task is Failed!");
                        }
                    });
        }
    }

    /**
     * If lastSignInTime equals today's date, it sends status 1 for that date; otherwise it sends
     * status 0 for lastUnSignInTime. A task without a task_id, or a missing user id, sends
     * nothing.
     */
    public static void signInTask(final Context context, final TaskBean task, final TaskScheduleBean signing) {

        String user_id = PrefsHelper.getInstance().getString("user_id", null);
        if (user_id == null || task.task_id == null) {
            //code which is run at Unsigned User.
            return;
        }

        // isToday needs an exact string match with today's yyyy-MM-dd form, so a null or
        // differently formatted lastSignInTime takes the status 0 path.
        boolean isToday = isToday(task.lastSignInTime);

        CommonParams params = new CommonParams(context);
        String serverUrl = "https://server.checkin.example/Task/checkTask";
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("task_id", task.task_id);

        String signStatus = String.valueOf(isToday ? 1 : 0);
        params.addBodyParameter("status", signStatus);
        params.addBodyParameter("task_date", isToday ? task.lastSignInTime : task.lastUnSignInTime);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                serverUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            Gson gson = new Gson();
                            BaseResponseBean<Object> stringResponseBean = gson.fromJson(response.result,
                                    new TypeToken<BaseResponseBean<Object>>() {
                                    }.getType());
                            if (stringResponseBean != null && stringResponseBean.code == 0) {
                                signing.status = 1;
                                DbManager.getInstance(context).saveOrUpdate(signing);
                                Logger.d(TAG, "Signing in task is succeeded!");
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.d(TAG, "Signing in task is Failed!");
                    }
                });
    }

    /**
     * haveSign chooses the status sent for the schedule's signInTime: true sends 1, false sends 0.
     * TextUtils.isEmpty rejects both null and empty task ids, so schedules without a server id are
     * skipped.
     */
    public static void updateSignStatus(final Context context, final boolean haveSign, final TaskScheduleBean signing) {

        String user_id = PrefsHelper.getInstance().getString("user_id", null);
        if (user_id == null || TextUtils.isEmpty(signing.task_id)) {
            //code which is run at Unsigned User.
            return;
        }

        CommonParams params = new CommonParams(context);
        String serverUrl = "https://server.checkin.example/Task/checkTask";
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("task_id", signing.task_id);

        String signStatus = String.valueOf(haveSign ? 1 : 0);
        params.addBodyParameter("status", signStatus);
        params.addBodyParameter("task_date", signing.signInTime);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                serverUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            Gson gson = new Gson();
                            BaseResponseBean<Object> stringResponseBean = gson.fromJson(response.result,
                                    new TypeToken<BaseResponseBean<Object>>() {
                                    }.getType());
                            if (stringResponseBean != null && stringResponseBean.code == 0) {
                                signing.status = 1;
                                DbManager.getInstance(context).saveOrUpdate(signing);
                                Logger.d(TAG, "Signing in task is succeeded!");
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.d(TAG, "Signing in task is Failed!");
                    }
                });
    }

    /**
     * The task object must already carry the new name; this method stores it and copies it into
     * each given schedule, so name-based lookups such as removeTask's keep finding them.
     */
    public static void renameTask(final Context context, final TaskBean task, final List<TaskScheduleBean> signings) {
        String user_id = PrefsHelper.getInstance().getString("user_id", null);
        // Signed-out users get the local update at once, with no request.
        if (user_id == null) {
            //code which is run at Unsigned User.
            DbManager.getInstance(context).saveOrUpdate(task);
            if (signings != null) {
                for (TaskScheduleBean signing : signings) {
                    signing.task_name = task.task_name;
                    DbManager.getInstance(context).saveOrUpdate(signing);
                }
            }
            return;
        }

        CommonParams params = new CommonParams(context);
        String serverUrl = "https://server.checkin.example/Task/updateTaskName";
        // No user_id is added here; the request carries the user only through the common
        // parameters.
        params.addBodyParameter("task_id", task.task_id);
        params.addBodyParameter("task_name", task.task_name);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                serverUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            Gson gson = new Gson();
                            BaseResponseBean<Object> stringResponseBean = gson.fromJson(response.result,
                                    new TypeToken<BaseResponseBean<Object>>() {
                                    }.getType());
                            // Local rows change only after code 0, so a failed rename leaves the
                            // database with the old name even though the passed task already holds
                            // the new one.
                            if (stringResponseBean != null && stringResponseBean.code == 0) {
                                DbManager.getInstance(context).saveOrUpdate(task);
                                if (signings != null) {
                                    for (TaskScheduleBean signing : signings) {
                                        signing.task_name = task.task_name;
                                        DbManager.getInstance(context).saveOrUpdate(signing);
                                    }
                                }

                                Logger.d(TAG, "Modifying task is succeeded!");
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.d(TAG, "Modifying task is Failed!");
                    }
                });
    }

    /**
     * Requests one task's sign data for the month in dateMonth, sent unchanged as task_month.
     * Signed-out users, network failures, parse errors and nonzero codes all end without a
     * listener call, so callers get no reply in those cases.
     */
    public static void getTaskDetail(final Context context, final TaskBean task,
                                     final String dateMonth, final TaskDetailListener listener) {

        final String user_id = PrefsHelper.getInstance().getString("user_id", null);
        if (user_id == null) {
            //code which is run at Unsigned User.
            return;
        }

        CommonParams params = new CommonParams(context);
        String serverUrl = "https://server.checkin.example/Task/getTaskDetailbyId";
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("task_id", task.task_id);
        params.addBodyParameter("task_month", dateMonth);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                serverUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            Gson gson = new Gson();
                            BaseResponseBean<TaskMonthSignBean> stringResponseBean = gson.fromJson(response.result,
                                    new TypeToken<BaseResponseBean<TaskMonthSignBean>>() {
                                    }.getType());
                            if (stringResponseBean != null && stringResponseBean.code == 0) {
                                if (listener != null) {
                                    listener.onTaskDetail(true, stringResponseBean.data);
                                }
                                Logger.d(TAG, "Getting task detail is succeeded!");
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.d(TAG, "Getting task detail is Failed!");
                    }
                });
    }

    /**
     * Compares the calendar year, month and day of the given epoch milliseconds with now, both in
     * the device's default time zone; a stamp from 23:59 the previous evening gives false one
     * minute later. One Calendar can be reused because each setTimeInMillis resets the fields
     * read.
     */
    public static boolean isSameDay(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        int oldYear = calendar.get(Calendar.YEAR);
        int oldMonth = calendar.get(Calendar.MONTH);
        int oldDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        return oldYear == nowYear && nowMonth == oldMonth
                && oldDay == nowDay;
    }

    /**
     * Formats the current time through DateUtils with the yyyy-MM-dd pattern and compares by
     * string equality; null or any other format returns false.
     */
    public static boolean isToday(String signDate) {

        long timeStamp = Calendar.getInstance().getTime().getTime();
        String today = DateUtils.formatDate(timeStamp, "yyyy-MM-dd");

        if (signDate != null && signDate.equals(today)) {
            return true;
        }

        return false;
    }

    /**
     * Replaces any previous listener; only one can be registered at a time.
     */
    public static void setPushTaskListener(PushTaskListener listener) {
        pushTaskListener = listener;
    }

    /**
     * After this, a push that finishes still reloads the list but reports to no one.
     */
    public static void clearPushTaskListener() {
        pushTaskListener = null;
    }

    /**
     * Builds tasks from the tasks string array with local ids in array order, so a three-name
     * array gives ids 1, 2 and 3. Each call returns new objects numbered from 1 again, and no
     * server task_id is set here.
     */
    public static List<TaskBean> getDefaultTasks(Resources res) {
        List<TaskBean> defaultTasks = new ArrayList<TaskBean>();

        int id = 0;
        String[] texts = res.getStringArray(R.array.tasks);
        if (texts != null) {
            for (String name : texts) {
                TaskBean task = new TaskBean();
                task.task_name = name;
                task.id = ++id;
                defaultTasks.add(task);
            }
        }

        return defaultTasks;
    }
}
