/*
 * Shows one task's sign-in calendar and lets the user toggle sign-ins by tapping days up to now.
 * The task and its sign-in date strings come from the launching intent, and initContent attaches a
 * Caldroid month view. TaskSignLoader then collects the locally stored sign-in dates off the main
 * thread, and onLoadFinished paints them, adds the intent's dates and starts a background pass
 * over the local records. dateDrawables is the shared map of highlighted dates; the loader result,
 * the intent dates and each tap all edit it before it is handed to the calendar. On leaving,
 * setResult returns the task only when it was renamed or a sign-in changed.
 */
package com.renrania.onehundred;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrania.onehundred.task.AsyncExecutor;
import com.renrania.onehundred.task.Task;
import com.renrania.onehundred.base.BaseActivity;
import com.renrania.onehundred.base.BaseBusiness;
import com.renrania.onehundred.bean.TaskBean;
import com.renrania.onehundred.bean.TaskMonthSignBean;
import com.renrania.onehundred.bean.TaskScheduleBean;
import com.renrania.onehundred.db.DbManager;
import com.renrania.onehundred.fragment.RenameTaskDialogFragment;
import com.renrania.onehundred.util.DateUtils;
import com.renrania.onehundred.util.Logger;
import com.renrania.onehundred.util.ResultLoader;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 日历界面
 */
public class CalenderActivity extends BaseActivity<HashMap<Date, Drawable>> {
    @ViewInject(R.id.sign_days)
    private TextView signDaysText;

    @ViewInject(R.id.calendar_view)
    private FrameLayout calendarContainer;

    /**
     * Task read from the "task_bean" extra. Its name is the key for every local query, and its day
     * count and last-sign dates are edited in place.
     */
    private TaskBean taskBean;

    /**
     * Date strings in yyyy-MM-dd form from the "task_sign_records" extra. When this is null,
     * applySignDates adds nothing.
     */
    private ArrayList<String> signRecords;

    /**
     * Name at launch, compared with the current name in setResult to detect a rename.
     */
    private String originalTaskName;

    private CaldroidFragment calendarFragment;

    /**
     * Set after any toggle so setResult returns the task even when the name is unchanged.
     */
    private boolean dataChanged = false;

    /**
     * One blue drawable shared by every highlight this activity adds.
     */
    private ColorDrawable signDrawable;

    /**
     * Stays null until the loader finishes or loadSignDates runs. While it is null, taps still
     * change the database but leave the calendar as it is.
     */
    private HashMap<Date, Drawable> dateDrawables;

    /**
     * Created on the first onCreateLoader call and reused if a loader is requested again.
     */
    private TaskSignLoader loader;

    /**
     * 修改签到状态的监听器
     */
    private CaldroidListener calendarListener = new CaldroidListener() {
        // Toggles the tapped day. If a local row for this task name has that date, the row is
        // deleted and the day loses its highlight; otherwise a new row is saved and the day is
        // highlighted. Either way the count moves by one, BaseBusiness.updateSignStatus is told
        // which case it was, the calendar is redrawn, and the task row is rewritten by name.
        @Override
        public void onSelectDate(Date date, View view) {
            Logger.d("aaa", "===" + DateUtils.formatDate(date.getTime(), "yyyy-MM-dd"));
            // Any date whose timestamp lies after the current instant is ignored, so later days
            // cannot be signed.
            if (date.getTime() > System.currentTimeMillis()) { // 如果点击的是未来的日期，则忽略
                return;
            }

            List<TaskScheduleBean> tasks = DbManager.getInstance(CalenderActivity.this).queryList(TaskScheduleBean.class,
                    " task_name = ?", new String[] {taskBean.task_name});

            // Both days are formatted the same way, so string equality compares calendar days and
            // ignores the time of day.
            String selectedDay = DateUtils.formatDate(date.getTime(), "yyyy-MM-dd");
            String today = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");

            TaskScheduleBean task = null;
            if (tasks != null) {
                for (TaskScheduleBean schedule : tasks) {
                    // Takes the first row with a matching date. Rows are matched by task name
                    // only, not by task_id.
                    if (selectedDay.equals(schedule.signInTime)) {
                        task = schedule;
                        break;
                    }
                }
            }
            // Captured before task is reassigned in the else branch, so it still tells
            // updateSignStatus whether this tap signed the day (true) or cancelled it (false).
            boolean isNew = (task == null);
            if (task != null) { // 取消签到
                // Deletes by name and date, so any duplicate rows for that day are removed as
                // well.
                DbManager.getInstance(CalenderActivity.this).delete(TaskScheduleBean.class,
                        " task_name = ? and signInTime = ? ", new String[] {task.task_name, task.signInTime});

                // 取消日历上该日期的高亮显示
                if (dateDrawables != null) {
                    Set<java.util.Map.Entry<Date, Drawable>> set = dateDrawables.entrySet();
                    if (set != null) {
                        Iterator<java.util.Map.Entry<Date, Drawable>> iterator = set.iterator();
                        while (iterator.hasNext()) {
                            java.util.Map.Entry<Date, Drawable> entry = iterator.next();
                            // Keys are compared by formatted day rather than by Date equality, so
                            // a key that carries a time of day still matches. Removing through the
                            // iterator lets entries be dropped during the loop.
                            String date4Check = DateUtils.formatDate(entry.getKey().getTime(), "yyyy-MM-dd");
                            if (task.signInTime.equals(date4Check)) {
                                iterator.remove();
                            }
                        }
                    }

                    // Clears the day directly in the fragment, in addition to dropping it from the
                    // map that is re-sent below.
                    calendarFragment.clearBackgroundDrawableForDate(DateUtils.parseDate(task.signInTime, "yyyy-MM-dd"));
                }

                // 标记此次的任务已取消签到
                taskBean.task_days_cnt -= 1;
                // Only a toggle on today touches the last-sign fields; toggling an earlier day
                // changes just the count.
                if (today.equals(selectedDay)) {
                    taskBean.lastSignInTime = ""; // 今天日期，清空上次签到日期
                    taskBean.lastUnSignInTime = today; // 记录取消签到的日期
                }
            } else { // 添加签到
                // status 0, the task's id and its name tie the new row to this task, and
                // signInTime holds the yyyy-MM-dd day.
                task = new TaskScheduleBean();
                task.status = 0;
                task.signInTime = selectedDay;
                task.task_id = taskBean.task_id;
                task.task_name = taskBean.task_name;
                // 添加到本地
                DbManager.getInstance(CalenderActivity.this).save(task);

                // 高亮显示该日期
                if (dateDrawables != null) {
                    dateDrawables.put(DateUtils.parseDate(task.signInTime, "yyyy-MM-dd"), signDrawable);
                }

                taskBean.task_days_cnt += 1;
                if (today.equals(selectedDay)) {
                    taskBean.lastSignInTime = today;
                    taskBean.lastUnSignInTime = ""; // 今天日期，清空上次取消签到日期
                }
            }

            BaseBusiness.updateSignStatus(CalenderActivity.this, isNew, task);

            // 刷新日历
            if (dateDrawables != null) {
                // The whole map is re-sent and the view refreshed so the added or removed
                // highlight shows.
                calendarFragment.setBackgroundDrawableForDates(dateDrawables);
                calendarFragment.refreshView();
            }

            dataChanged = true;
            // The total-days string is a format pattern that takes the count. For example, a count
            // of 4 becomes 5 after a sign-in and is shown as 5.
            signDaysText.setText(String.format(getString(R.string.task_sign_in_total_days), taskBean.task_days_cnt));

            // Persists the edited count and last-sign dates, matching the row by the current task
            // name.
            DbManager.getInstance(CalenderActivity.this).update(taskBean, " task_name = ?",
                    new String[] {taskBean.task_name});
        }

        @Override
        public void onChangeMonth(int month, int year) {
            Logger.d("aaa", "==year=" + year + "   month=" + month);

        }
    };

    /**
     * Handle to the background pass started in onLoadFinished, cancelled in onDestroy.
     */
    Task<Void> backgroundTask;

    @Override
    protected void initContent() {
        addView(R.layout.activity_calender);

        taskBean = (TaskBean) getIntent().getSerializableExtra("task_bean");
        signRecords = getIntent().getStringArrayListExtra("task_sign_records");
        // Without a task bean there is nothing to show, so the screen closes before any setup that
        // reads it.
        if (taskBean == null) {
            finish();
            return;
        }

        originalTaskName = taskBean.task_name;

        signDrawable = new ColorDrawable(getResources().getColor(R.color.global_blue));

        setTitle(taskBean.task_name);
        // The right header button opens the rename dialog.
        setRightTxt(R.string.modify);

        setupCalendar(taskBean);
    }

    @OnClick({R.id.left_view, R.id.right_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                // Back goes through setResult so the result is set before the screen finishes.
                setResult();
                break;

            case R.id.right_view:
                openRenameDialog();
                break;

            default:
                break;
        }
    }

    private void setupCalendar(TaskBean task) {
        String strTemp = getString(R.string.task_sign_in_total_days);
        signDaysText.setText(String.format(strTemp, task.task_days_cnt));

        calendarFragment = new CaldroidFragment();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added. For example, March is 2 and is sent as 3.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        calendarFragment.setArguments(args);
        // The listener is attached before the fragment is committed, so taps are handled from the
        // start.
        calendarFragment.setCaldroidListener(calendarListener);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar_view, calendarFragment);
        t.commit();
    }

    /**
     * 打开重命名任务的对话框
     */
    private void openRenameDialog() {
        RenameTaskDialogFragment dialog = new RenameTaskDialogFragment(); // 打开重命名对话框
        Bundle args = new Bundle();
        args.putString("task_name", taskBean.task_name);
        dialog.setArguments(args);
        // The new name comes back through onRenameTask.
        dialog.show(getSupportFragmentManager(), "rename_task");
    }

    /**
     * 重命名任务的对话框的结果回调
     * 
     * @param newName 新的任务名
     */
    public void onRenameTask(String newName) {
        setTitle(newName); // 更新显示的标题
        // 查询本地签到记录
        List<TaskScheduleBean> tasks = DbManager.getInstance(this).queryList(TaskScheduleBean.class, " task_name = ?",
                new String[] {taskBean.task_name});
        // The local rows were queried under the old name just above. Changing the name only
        // afterwards is what lets renameTask receive them.
        taskBean.task_name = newName;
        BaseBusiness.renameTask(this, taskBean, tasks);
    }

    /**
     * 结束当前界面，并返回之前的界面。 如果任务信息有改动或更新，则返回给之前的界面
     */
    public void setResult() {
        Intent data = null;
        // data stays null when nothing changed, so the caller gets RESULT_OK with no extras. A
        // rename or any toggle sends the whole updated task under "task_bean".
        if ((originalTaskName != null && !originalTaskName.equals(taskBean.task_name)) || dataChanged) {
            data = new Intent();
            data.putExtra("task_bean", taskBean);
        }
        setResult(RESULT_OK, data);
        finish(); // 结束当前界面，回到之前的界面
    }

    /**
     * Asks BaseBusiness.getTaskDetail for the task's signed dates around the given day and merges
     * them into the highlight map. The callback redraws whatever fetchSucc says, adding dates only
     * when monthSign carries them.
     */
    private void loadSignDates(long time) {
        String dateStr = DateUtils.formatDate(time, "yyyy-MM-dd");

        BaseBusiness.getTaskDetail(this, taskBean, dateStr, new BaseBusiness.TaskDetailListener() {
            @Override
            public void onTaskDetail(boolean fetchSucc, TaskMonthSignBean monthSign) {
                if (dateDrawables == null) {
                    dateDrawables = new HashMap<Date, Drawable>();
                }
                if (monthSign != null) {
                    if (monthSign.dates != null) {
                        for (String date : monthSign.dates) {
                            dateDrawables.put(DateUtils.parseDate(date, "yyyy-MM-dd"), signDrawable);
                        }
                    }
                }

                calendarFragment.setBackgroundDrawableForDates(dateDrawables);
                calendarFragment.refreshView();
            }
        });
    }

    /**
     * 将传入的签到记录显示到日历上
     */
    private void applySignDates() {
        // Adds the intent's dates on top of whatever the loader put in the map. A date that is
        // already present just overwrites the same key.
        if (dateDrawables == null) {
            dateDrawables = new HashMap<Date, Drawable>();
        }
        if (signRecords != null) {
            for (String date : signRecords) {
                dateDrawables.put(DateUtils.parseDate(date, "yyyy-MM-dd"), signDrawable);
            }
        }

        calendarFragment.setBackgroundDrawableForDates(dateDrawables);
        calendarFragment.refreshView();
    }

    @Override
    public Loader<HashMap<Date, Drawable>> onCreateLoader(int id, Bundle args) {
        if (loader == null) {
            loader = new TaskSignLoader(this, taskBean);
        }
        // The progress indicator shown here is closed in onLoadFinished.
        showProgress(true);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<Date, Drawable>> loader, HashMap<Date, Drawable> data) {
        closeProgress();
        // The loader result is null when the task has no local rows. applySignDates then creates a
        // fresh map, so from this point dateDrawables is non-null.
        dateDrawables = data;
        if (dateDrawables != null && !dateDrawables.isEmpty()) {
            calendarFragment.setBackgroundDrawableForDates(dateDrawables);
            calendarFragment.refreshView();
        }

        applySignDates();

        // 在后台处理该任务的本地签到记录
        backgroundTask = AsyncExecutor.getInstance().execute(new AsyncExecutor.Task<Void>() {
            @Override
            public Void run(AsyncExecutor.TaskContext context) {
                List<TaskScheduleBean> tasksCloud = DbManager.getInstance(CalenderActivity.this).queryList(
                        TaskScheduleBean.class, " task_name = ?", new String[] {taskBean.task_name});

                BaseBusiness.signInSchedules(CalenderActivity.this, tasksCloud);
                return null;
            }

        });
    }

    @Override
    public void onLoaderReset(Loader loader) {
        super.onLoaderReset(loader);
    }

    @Override
    protected boolean shouldInitLoader() {
        // Returning true opts this screen into the base class's loader, which runs TaskSignLoader.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // setResult sets the result and finishes before the key is passed on.
            setResult();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the highlight map and requests cancellation of the background pass if it was
        // started.
        if (dateDrawables != null) {
            dateDrawables.clear();
            dateDrawables = null;
        }

        if (backgroundTask != null) {
            backgroundTask.cancel();
        }
    }

    /**
     * 日程加载器
     */
    private static class TaskSignLoader extends ResultLoader {
        private Context context;

        private TaskBean task;

        public TaskSignLoader(Context context, TaskBean task) {
            super(context);
            this.context = context;
            this.task = task;
        }

        @Override
        public Object loadInBackground() {
            // The returned map becomes the data passed to onLoadFinished.
            return queryMarkedDates();
        }

        /**
         * 查询该任务已签到的日期
         */
        public HashMap<Date, Drawable> queryMarkedDates() {
            // Stays null when there are no rows, and onLoadFinished then paints nothing from the
            // loader.
            HashMap<Date, Drawable> markedDates = null;
            List<TaskScheduleBean> tasks = DbManager.getInstance(context).queryList(TaskScheduleBean.class,
                    " task_name = ?", new String[] {task.task_name});
            if (tasks != null && !tasks.isEmpty()) {
                markedDates = new HashMap<Date, Drawable>();
                // A new drawable is made here because this static class cannot reach the
                // activity's signDrawable.
                ColorDrawable signDrawable = new ColorDrawable(context.getResources().getColor(R.color.global_blue));

                // 更新已签到的日期高亮显示
                for (TaskScheduleBean schedule : tasks) {
                    // A row with a task_id counts only if that id matches this task. A row without
                    // an id falls back to its name, which always matches here because the query
                    // filtered by name.
                    if (!TextUtils.isEmpty(schedule.task_id)) {
                        if (schedule.task_id.equals(task.task_id)) {
                            markedDates.put(DateUtils.parseDate(schedule.signInTime, "yyyy-MM-dd"), signDrawable);
                        }
                    } else if (!TextUtils.isEmpty(schedule.task_name)) {
                        if (schedule.task_name.equals(task.task_name)) {
                            markedDates.put(DateUtils.parseDate(schedule.signInTime, "yyyy-MM-dd"), signDrawable);
                        }
                    }
                }
            }

            return markedDates;
        }

    }
}
