/*
 * Robolectric tests for the task-list screen reached from the launcher. They cover the local
 * default tasks, edits returned from a task's calendar screen, and syncing with the app server
 * through login, registration and daily sign-ins. Server state is prepared with post and
 * serverUser from the base class. Local state goes through PrefsHelper for the signed-in user and
 * through DbManager for TaskBean and TaskScheduleBean rows. Server round trips are awaited with
 * waitFor on the list or the database before anything is asserted.
 */
package com.renrania.onehundred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;

import com.renrania.onehundred.bean.TaskBean;
import com.renrania.onehundred.bean.TaskScheduleBean;
import com.renrania.onehundred.db.DbManager;
import com.renrania.onehundred.util.DateUtils;
import com.renrania.onehundred.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class TaskActivityTest extends AppTestCase {

    /** Starts the manifest's launcher activity and follows it to the task list. */
    static TaskActivity launch() throws Exception {
        // Asks the package manager for the launcher intent instead of naming a class, so the test
        // follows whichever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renrania.onehundred");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume. Idling then runs its
        // posted work, so the splash has started its next activity before startNext looks for it.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(splash, TaskActivity.class);
    }

    static ListView taskList(TaskActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.task_list);
        // Idles after the lookup so pending adapter updates are applied before the caller reads
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void launcherOpensTheDefaultTasks() throws Exception {
        TaskActivity activity = launch();
        ListView list = taskList(activity);

        String screen = screenText(activity.getWindow().getDecorView());
        // The title bar text comes first, the app name and then the settings label on the right
        // view. The left view is expected to be hidden.
        assertTrue(screen, screen.startsWith("一百天\n设置\n"));
        assertTrue(screen, screen.contains("1. 早起（6:30）"));
        assertTrue(screen, screen.contains("6. 读一篇知乎文章"));
        assertTrue(screen, screen.contains("0 天"));
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.left_view).getVisibility());

        tap(activity, R.id.right_view);
        startNext(activity, SettingsActivity.class);
    }

    @Test
    public void aChangedTaskFromItsCalendarShowsInTheList() throws Exception {
        TaskActivity activity = launch();
        ListView list = taskList(activity);

        // Clicking row 1 is expected to start the calendar screen for a result, with the row's
        // TaskBean as a serializable extra under task_bean.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent calendar = shadowOf(activity).getNextStartedActivityForResult().intent;
        TaskBean task = (TaskBean) calendar.getSerializableExtra("task_bean");
        assertEquals("读书一小时", task.task_name);

        task.task_name = "读书两小时";
        task.task_days_cnt = 3;
        // Returns the edited bean with RESULT_OK, as the calendar screen would. The list is
        // expected to replace the row with it, so both the new name and the new day count show.
        shadowOf(activity).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("task_bean", task));
        shadowOf(Looper.getMainLooper()).idle();

        String screen = screenText(list);
        assertTrue(screen, screen.contains("2. 读书两小时"));
        assertTrue(screen, screen.contains("3 天"));
    }

    @Test
    public void loginShowsTheUsersServerTasks() throws Exception {
        // The user and one server task exist before launch. Login is expected to replace the six
        // local defaults with the user's single server task.
        String userId = serverUser("reader", "secret", "13812345678").get("user_id").getAsString();
        post("/Task/addTask", "user_id", userId, "task_name", "冥想十分钟");
        TaskActivity activity = launch();

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.account_input, "reader");
        type(login, R.id.pwd_input, "secret");
        tap(login, R.id.submit_btn);
        ListView list = taskList(activity);
        waitFor(() -> list.getAdapter().getCount() == 1);

        TaskBean task = (TaskBean) list.getAdapter().getItem(0);
        assertEquals("冥想十分钟", task.task_name);
        // A task that came from the server must carry its server id, unlike the local defaults.
        assertTrue(task.task_id != null);
        assertTrue(screenText(list).contains("1. 冥想十分钟"));
    }

    /** Registers and signs in a user on the server stand-in, stored as the app's login stores it. */
    private String signIn(String name) throws Exception {
        // Only id and token are stored. The server looks up the user by user_id alone, so the
        // token's value does not matter to it.
        String userId = serverUser(name, "secret", "13812345678").get("user_id").getAsString();
        PrefsHelper.getInstance().putString("user_id", userId);
        PrefsHelper.getInstance().putString("user_token", "token");
        return userId;
    }

    @Test
    public void checkBoxSignsInForTodayAndTakesItBack() throws Exception {
        String userId = signIn("runner");
        TaskBean task = new TaskBean();
        task.task_name = "跑步";
        // The task is created on the server first and then saved locally with the same id, so the
        // check box's sign-in request names a task the server knows.
        task.task_id = post("/Task/addTask", "user_id", userId, "task_name", "跑步")
                .getAsJsonObject("data").get("task_id").getAsString();
        DbManager.getInstance(RuntimeEnvironment.getApplication()).save(task);
        TaskActivity activity = open(TaskActivity.class);
        ListView list = taskList(activity);
        // Schedule rows are keyed by task name and a yyyy-MM-dd date, as the query below expects.
        String today = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        String[] todayArgs = {"跑步", today};

        // Tapping the box is expected to save a schedule row with status 1, count one day and
        // record the sign-in on the server. The wait polls the database until that row appears.
        list.getChildAt(0).findViewById(R.id.task_sign_in_status).performClick();
        waitFor(() -> {
            List<TaskScheduleBean> rows = DbManager.getInstance(activity).queryList(TaskScheduleBean.class,
                    " task_name = ? and signInTime = ? ", todayArgs);
            return rows.size() == 1 && rows.get(0).status == 1;
        });
        assertTrue(screenText(list).contains("1 天"));
        assertEquals(1, DbManager.getInstance(activity).findAll(TaskBean.class).get(0).task_days_cnt);
        // The server should now hold exactly today's date for this task within today's month.
        assertEquals("[\"" + today + "\"]", post("/Task/getTaskDetailbyId", "user_id", userId, "task_id",
                task.task_id, "task_month", today).getAsJsonObject("data").get("dates").toString());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.task_sign_in_status)).performClick();
        // The second tap takes the sign-in back. Only idling is used here, so the local undo is
        // expected without waiting on the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenText(list).contains("0 天"));
        assertEquals(0, DbManager.getInstance(activity).findAll(TaskBean.class).get(0).task_days_cnt);
        assertTrue(DbManager.getInstance(activity).queryList(TaskScheduleBean.class,
                " task_name = ? and signInTime = ? ", todayArgs).isEmpty());
    }

    @Test
    public void registrationPushesTheLocalTasksAndShowsThem() throws Exception {
        // Starts signed out, with the six default local tasks.
        TaskActivity activity = launch();
        ListView list = taskList(activity);

        RegistActivity regist = open(RegistActivity.class);
        type(regist, R.id.account_input, "newcomer");
        type(regist, R.id.pwd_input, "secret");
        type(regist, R.id.phone_input, "13812345678");
        tap(regist, R.id.submit_btn);
        // Registration is expected to push the local tasks to the new account and reload them with
        // server ids. The first row gaining an id signals that this has happened.
        waitFor(() -> ((TaskBean) list.getAdapter().getItem(0)).task_id != null);

        String userId = PrefsHelper.getInstance().getString("user_id", null);
        JsonArray serverTasks = post("/Task/myTasks", "user_id", userId).getAsJsonArray("data");
        // The server holds all six defaults in their local order, and the list still shows six
        // rows.
        assertEquals(6, serverTasks.size());
        assertEquals("早起（6:30）", serverTasks.get(0).getAsJsonObject().get("task_name").getAsString());
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(screenText(list).contains("6. 读一篇知乎文章"));
    }
}
