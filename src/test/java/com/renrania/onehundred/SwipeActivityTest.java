/*
 * Robolectric tests for the swipe-list task screen, which keeps its tasks in an xUtils database
 * named TaskBean. Each test starts the activity with start(), which also idles the main looper. It
 * then reads rows through their SwipeMenuLayout wrappers and compares the visible texts, check
 * boxes and backgrounds with what stored() reads back from the same database. Tests that change
 * stored tasks write them with saveOrUpdate and then start a second activity, because the screen
 * is expected to apply its day rules when it loads.
 */
package com.renrania.onehundred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.renrania.onehundred.domain.TaskBean;
import com.renrania.onehundred.swipemunulistview.SwipeMenuLayout;
import com.renrania.onehundred.swipemunulistview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SwipeActivityTest extends AppTestCase {

    static SwipeActivity start() {
        SwipeActivity activity = open(SwipeActivity.class);
        // Idling runs work the activity posted during creation, so rows filled in that way are
        // present before the caller reads the list.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SwipeMenuListView list(SwipeActivity activity) {
        return (SwipeMenuListView) activity.findViewById(R.id.swipeMenuListViewMain);
    }

    /** The adapter's own view of the visible row at the position. */
    static View row(SwipeActivity activity, int position) {
        // Each list child is a SwipeMenuLayout that wraps the adapter's view and the swipe menu.
        // position counts visible children, which matches the adapter position only while the list
        // is scrolled to the top.
        return ((SwipeMenuLayout) list(activity).getChildAt(position)).getContentView();
    }

    static DbUtils db() {
        // The name and version must match what the activity uses, or findAll reads a different,
        // empty database.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName("TaskBean");
        config.setDbVersion(1);
        return DbUtils.create(config);
    }

    static List<TaskBean> stored() {
        return db().findAll(TaskBean.class);
    }

    static int background(View view) {
        // Rows are expected to carry a ColorDrawable background; any other drawable fails the
        // cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static void send(SwipeMenuListView list, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0. Every event of a gesture
        // goes to the same list, in order, as a finger would send them.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void seedsSixTasksAndUnchecksYesterdaysCheck() {
        SwipeActivity first = start();
        String screen = screenText(list(first));
        // Each row shows its 1-based number, three spaces and the task text, with a separate count
        // of checked days.
        assertTrue(screen, screen.contains("1   早起（6:30）"));
        assertTrue(screen, screen.contains("2   读书一小时"));
        assertTrue(screen, screen.contains("0 天"));
        assertEquals(6, list(first).getAdapter().getCount());
        assertEquals(6, stored().size());

        // Marks the first task as checked now and the second as checked exactly one day earlier,
        // each with one counted day.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            TaskBean task = stored().get(i);
            task.setChecked(true);
            task.setCheckedDays(1);
            task.setCheckedTime(now - i * TimeUnit.DAYS.toMillis(1));
            db().saveOrUpdate(task);
        }

        SwipeActivity again = start();
        View row = row(again, 1);
        assertEquals(6, list(again).getAdapter().getCount());
        assertEquals("2   读书一小时", ((TextView) row.findViewById(R.id.tvContentSwipeItem)).getText().toString());
        assertEquals("1 天", ((TextView) row.findViewById(R.id.tvCheckedDAysItem)).getText().toString());
        // Yesterday's check is expected to be cleared on load while its counted day stays at 1.
        assertFalse(((CheckBox) row.findViewById(R.id.cbCheckBoxSwipeItem)).isChecked());
        // -1 is the int form of opaque white, the background of an unchecked row. Meanwhile
        // today's check keeps the first row ticked.
        assertEquals(-1, background(row));
        assertTrue(((CheckBox) row(again, 0).findViewById(R.id.cbCheckBoxSwipeItem)).isChecked());
    }

    @Test
    public void aCheckIsKeptUntilLocalMidnight() {
        start();
        long day = TimeUnit.DAYS.toMillis(1);
        long hour = TimeUnit.HOURS.toMillis(1);
        long now = System.currentTimeMillis();
        // Chooses a zone whose latest local midnight lies 6 to 18 hours before now, so both check
        // times one hour either side of it are in the past. For example, at 15:00 UTC the zone is
        // GMT-6, midnight is 06:00 UTC, and the two times are 05:00 and 07:00 UTC.
        boolean afternoon = now % day >= day / 2;
        // Local midnight falls at 06:00 UTC in GMT-6, or at 18:00 UTC the day before in GMT+6.
        long midnight = now - now % day + (afternoon ? 6 : -6) * hour;
        // Holds the previous default zone. It is restored in finally so that other tests don't run
        // in the shifted zone.
        TimeZone utc = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(afternoon ? "GMT-06:00" : "GMT+06:00"));
        try {
            for (int i = 0; i < 2; i++) {
                TaskBean task = stored().get(i);
                task.setChecked(true);
                // Task 0 falls one hour before local midnight, on the previous local day, and task
                // 1 one hour after it, today. Only task 1 is expected to keep its tick.
                task.setCheckedTime(midnight + (i == 0 ? -hour : hour));
                db().saveOrUpdate(task);
            }
            SwipeActivity again = start();
            assertFalse(((CheckBox) row(again, 0).findViewById(R.id.cbCheckBoxSwipeItem)).isChecked());
            assertTrue(((CheckBox) row(again, 1).findViewById(R.id.cbCheckBoxSwipeItem)).isChecked());
        } finally {
            TimeZone.setDefault(utc);
        }
    }

    @Test
    public void checkingARowCountsADayAndTappingAgainTakesItBack() {
        SwipeActivity activity = start();
        View row = row(activity, 2);
        TextView days = (TextView) row.findViewById(R.id.tvCheckedDAysItem);
        CheckBox box = (CheckBox) row.findViewById(R.id.cbCheckBoxSwipeItem);
        // The background a checked row is expected to take.
        int selected = activity.getResources().getColor(R.color.selected_item_bg);

        // The click goes to the check-box container, not to the CheckBox itself. The screen is
        // expected to toggle the box, the day count, the background and the stored task together.
        assertTrue(row.findViewById(R.id.rlCheckBoxContainerItem).performClick());
        idle();
        assertEquals("1 天", days.getText().toString());
        assertTrue(box.isChecked());
        assertEquals(selected, background(row));
        // Relies on findAll returning rows in seed order, so index 2 is the same task as row 2.
        TaskBean saved = stored().get(2);
        assertEquals("腹肌撕裂者", saved.getContent());
        assertTrue(saved.isChecked());
        assertEquals(1, saved.getCheckedDays());

        // A second tap on the same day is expected to undo the check and take the count back to 0.
        assertTrue(row.findViewById(R.id.rlCheckBoxContainerItem).performClick());
        idle();
        assertEquals("0 天", days.getText().toString());
        assertFalse(box.isChecked());
        assertEquals(-1, background(row));
        assertFalse(stored().get(2).isChecked());
        assertEquals(0, stored().get(2).getCheckedDays());
    }

    @Test
    public void addDialogSavesANamedTaskAtTheEndAndRefusesAnEmptyOne() {
        SwipeActivity activity = start();
        // The add button shows a DialogFragment tagged MyDialogFragment2. Its views are found
        // through the dialog's window because they are outside the activity's hierarchy.
        tap(activity, R.id.rlAddNewTaskContainerMain);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MyDialogFragment2");
        View dialog = fragment.getDialog().getWindow().getDecorView();

        // Confirming with an empty field must show a toast, add nothing and keep the dialog open.
        assertTrue(dialog.findViewById(R.id.tvConfirmCreateTask).performClick());
        idle();
        assertEquals("请输入新计划", ShadowToast.getTextOfLatestToast());
        assertEquals(6, stored().size());
        assertTrue(fragment.getDialog().isShowing());

        ((TextView) dialog.findViewById(R.id.etNewTaskCreateTask)).setText("冥想十分钟");
        assertTrue(dialog.findViewById(R.id.tvConfirmCreateTask).performClick());
        idle();
        // After a successful add the fragment may drop its dialog or just hide it, so either a
        // null dialog or one that isn't showing passes.
        assertFalse(fragment.getDialog() != null && fragment.getDialog().isShowing());
        SwipeMenuListView list = list(activity);
        assertEquals(7, list.getAdapter().getCount());
        String screen = screenText(list);
        assertTrue(screen, screen.contains("7   冥想十分钟"));
        assertEquals(7, stored().size());
        // The new task is appended, so it is the seventh stored row and shows as number 7.
        assertEquals("冥想十分钟", stored().get(6).getContent());
    }

    @Test
    public void leftSwipeAndDeleteRemovesTheTask() {
        SwipeActivity activity = start();
        SwipeMenuListView list = list(activity);
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        // Starts mid-way across the second row and drags 100 pixels left in two moves. The test
        // expects this distance to leave the swipe menu open.
        float x0 = row.getWidth() / 2f;
        float y = (row.getTop() + row.getBottom()) / 2f;

        send(list, MotionEvent.ACTION_DOWN, x0, y);
        send(list, MotionEvent.ACTION_MOVE, x0 - 50, y);
        send(list, MotionEvent.ACTION_MOVE, x0 - 100, y);
        send(list, MotionEvent.ACTION_UP, x0 - 100, y);
        assertTrue(row.isOpen());
        // The first menu child is expected to be delete, which removes the task from both the list
        // and the database.
        assertTrue(row.getMenuView().getChildAt(0).performClick());
        idle();

        assertEquals(5, list.getAdapter().getCount());
        String screen = screenText(list);
        assertFalse(screen, screen.contains("读书一小时"));
        // Deleting renumbers the rows, so the third seeded task now shows as 2.
        assertTrue(screen, screen.contains("2   腹肌撕裂者"));
        List<TaskBean> stored = stored();
        assertEquals(5, stored.size());
        for (TaskBean task : stored) {
            assertFalse("读书一小时".equals(task.getContent()));
        }
    }

    @Test
    public void shareHandsABitmapOfTheListToTheShareService() {
        SwipeActivity activity = start();
        SwipeMenuListView list = list(activity);
        tap(activity, R.id.rlShareContainerMain);

        // The share service is expected to log exactly once at INFO under this tag, with the
        // bitmap size as WIDTHxHEIGHT equal to the list's laid-out size. The positive-size check
        // rules out a list that was never laid out.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMSocialService");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertTrue(logs.get(0).msg, list.getWidth() > 0 && list.getHeight() > 0
                && logs.get(0).msg.contains(list.getWidth() + "x" + list.getHeight()));
    }
}
