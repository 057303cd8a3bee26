/*
 * Checks the calendar screen for one task against the local database: the signed-day count, which
 * days are marked, sign-in and sign-out by tapping day cells, the result handed back on leaving,
 * and renaming. Each test starts from a task counted at 1 with one schedule row for yesterday,
 * opens the screen with that task as its extra, and waits for loading to end before touching the
 * calendar. Day strings use the same yyyy-MM-dd pattern as the stored rows, so queries match them
 * as text.
 */
package com.renrania.onehundred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renrania.onehundred.bean.TaskBean;
import com.renrania.onehundred.bean.TaskScheduleBean;
import com.renrania.onehundred.db.DbManager;
import com.renrania.onehundred.util.DateUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class CalenderActivityTest extends AppTestCase {
    private DbManager db;
    private TaskBean task;
    private String today;
    private String yesterday;

    @Before
    public void storeTask() {
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        today = DateUtils.formatDate(now, "yyyy-MM-dd");
        // 24 × 3600 × 1000 ms is one day back from now, formatted in the default time zone.
        yesterday = DateUtils.formatDate(now - 24 * 3600 * 1000L, "yyyy-MM-dd");
        task = new TaskBean();
        task.task_name = "读书";
        // Starts at 1, alongside the single yesterday row saved below.
        task.task_days_cnt = 1;
        db.save(task);
        TaskScheduleBean signed = new TaskScheduleBean();
        signed.task_name = "读书";
        signed.signInTime = yesterday;
        db.save(signed);
    }

    private ActivityController<CalenderActivity> open() {
        ActivityController<CalenderActivity> controller = Robolectric.buildActivity(CalenderActivity.class,
                new Intent().putExtra("task_bean", task)).setup();
        CalenderActivity activity = controller.get();
        // Loading has ended when the progress view is hidden and the calendar fragment exists.
        waitFor(() -> activity.findViewById(R.id.base_progress).getVisibility() != View.VISIBLE && calendar(activity) != null);
        return controller;
    }

    private static CaldroidFragment calendar(CalenderActivity activity) {
        return (CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar_view);
    }

    private static boolean marked(CalenderActivity activity, String day) {
        // A day counts as marked when any background is set for it in the calendar's map.
        for (DateTime date : calendar(activity).getBackgroundForDateTimeMap().keySet()) {
            if (date.isSameDayAs(new DateTime(day))) {
                return true;
            }
        }
        return false;
    }

    /** Taps the day's cell as a user would. */
    private static void tapDay(CalenderActivity activity, String day) {
        DateTime date = new DateTime(day);
        // Searches every page the calendar holds and clicks the first cell whose date matches,
        // then runs the main looper so the click's work finishes.
        for (DateGridFragment page : calendar(activity).getFragments()) {
            GridView grid = page.getGridView();
            List<DateTime> days = page.getGridAdapter().getDatetimeList();
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i).isSameDayAs(date)) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    private List<TaskScheduleBean> rows(String day) {
        // Rows for the task on one day; empty when that day was never signed or was signed out.
        return db.queryList(TaskScheduleBean.class, " task_name = ? and signInTime = ? ", new String[] {"读书", day});
    }

    @Test
    public void showsSignedDatesAndTapsSignInAndOut() {
        CalenderActivity activity = open().get();
        // Opens with one signed day: yesterday is marked and today is not.
        assertEquals("已坚持 1 天", ((TextView) activity.findViewById(R.id.sign_days)).getText().toString());
        assertTrue(marked(activity, yesterday));
        assertFalse(marked(activity, today));

        // The first tap on today signs in: one row is added, the count goes up to 2, and the last
        // sign-in time is today.
        tapDay(activity, today);
        assertEquals(1, rows(today).size());
        assertTrue(marked(activity, today));
        TaskBean stored = db.findAll(TaskBean.class).get(0);
        assertEquals(2, stored.task_days_cnt);
        assertEquals(today, stored.lastSignInTime);

        // The second tap signs out: the row is removed, the count goes back to 1, and the last
        // sign-out time is today.
        tapDay(activity, today);
        assertTrue(rows(today).isEmpty());
        assertFalse(marked(activity, today));
        stored = db.findAll(TaskBean.class).get(0);
        assertEquals(1, stored.task_days_cnt);
        assertEquals(today, stored.lastUnSignInTime);

        String tomorrow = DateUtils.formatDate(System.currentTimeMillis() + 24 * 3600 * 1000L, "yyyy-MM-dd");
        // Tapping a future day changes nothing: no row is added and the count stays 1.
        tapDay(activity, tomorrow);
        assertTrue(rows(tomorrow).isEmpty());
        assertEquals(1, db.findAll(TaskBean.class).get(0).task_days_cnt);
    }

    @Test
    public void backReturnsTheChangedTask() {
        ActivityController<CalenderActivity> controller = open();
        CalenderActivity activity = controller.get();
        activity.findViewById(R.id.left_view).performClick();
        assertTrue(activity.isFinishing());
        // Leaving without a change sets no result.
        assertNull(shadowOf(activity).getResultIntent());

        // A new screen for the change, since the first one is already finishing.
        activity = open().get();
        tapDay(activity, today);
        activity.findViewById(R.id.left_view).performClick();
        // After one sign-in the result is RESULT_OK with the same task, now counted at 2.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TaskBean result = (TaskBean) shadowOf(activity).getResultIntent().getSerializableExtra("task_bean");
        assertEquals(2, result.task_days_cnt);
        assertEquals(task.id, result.id);
    }

    @Test
    public void renameDialogRenamesTheTaskAndItsSchedule() {
        CalenderActivity activity = open().get();
        // The right title button shows the rename dialog, tagged rename_task and prefilled with
        // the current name.
        activity.findViewById(R.id.right_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rename_task"))
                .getDialog();
        EditText name = (EditText) dialog.findViewById(R.id.etNewTaskCreateTask);
        assertEquals("读书", name.getText().toString());

        name.setText("读书一小时");
        dialog.findViewById(R.id.tvConfirmCreateTask).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirm closes the dialog and renames the title, the task row and its schedule rows; the
        // one yesterday row is now under the new name.
        assertFalse(dialog.isShowing());
        assertEquals("读书一小时", ((TextView) activity.findViewById(R.id.middle_view)).getText().toString());
        assertEquals("读书一小时", db.findAll(TaskBean.class).get(0).task_name);
        assertEquals(1, db.queryList(TaskScheduleBean.class, " task_name = ? ", new String[] {"读书一小时"}).size());
        activity.findViewById(R.id.left_view).performClick();
        // The task handed back on leaving carries the new name.
        assertEquals("读书一小时", ((TaskBean) shadowOf(activity).getResultIntent()
                .getSerializableExtra("task_bean")).task_name);
    }
}
