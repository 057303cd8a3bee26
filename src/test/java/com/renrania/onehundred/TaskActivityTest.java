package com.renrania.onehundred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.renrania.onehundred.bean.TaskBean;
import com.renrania.onehundred.util.PasswordUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TaskActivityTest extends AppTestCase {

    /** Starts the manifest's launcher activity and follows it to the task list. */
    static TaskActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renrania.onehundred");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(splash, TaskActivity.class);
    }

    static ListView taskList(TaskActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.task_list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void launcherOpensTheDefaultTasks() throws Exception {
        TaskActivity activity = launch();
        ListView list = taskList(activity);

        String screen = screenText(activity.getWindow().getDecorView());
        assertTrue(screen, screen.startsWith("一百天\n设置\n"));
        assertTrue(screen, screen.contains("1. 早起（6:30）"));
        assertTrue(screen, screen.contains("6. 读一篇知乎文章"));
        assertTrue(screen, screen.contains("0 天"));
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void aChangedTaskFromItsCalendarShowsInTheList() throws Exception {
        TaskActivity activity = launch();
        ListView list = taskList(activity);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent calendar = shadowOf(activity).getNextStartedActivityForResult().intent;
        TaskBean task = (TaskBean) calendar.getSerializableExtra("task_bean");
        assertEquals("读书一小时", task.task_name);

        task.task_name = "读书两小时";
        task.task_days_cnt = 3;
        shadowOf(activity).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("task_bean", task));
        shadowOf(Looper.getMainLooper()).idle();

        String screen = screenText(list);
        assertTrue(screen, screen.contains("2. 读书两小时"));
        assertTrue(screen, screen.contains("3 天"));
    }

    @Test
    public void loginShowsTheUsersServerTasks() throws Exception {
        post("/User/saveRegUserInfo", "user_name", "reader", "user_password", PasswordUtils.encrypt("secret"),
                "user_mobile", "13812345678");
        String userId = post("/User/login", "user_name", "reader", "user_password", PasswordUtils.encrypt("secret"))
                .getAsJsonObject("data").get("user_id").getAsString();
        post("/Task/addTask", "user_id", userId, "task_name", "冥想十分钟");
        TaskActivity activity = launch();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account_input, "reader");
        type(login, R.id.pwd_input, "secret");
        tap(login, R.id.submit_btn);
        ListView list = taskList(activity);
        waitFor(() -> list.getAdapter().getCount() == 1);

        TaskBean task = (TaskBean) list.getAdapter().getItem(0);
        assertEquals("冥想十分钟", task.task_name);
        assertTrue(task.task_id != null);
        assertTrue(screenText(list).contains("1. 冥想十分钟"));
    }
}
