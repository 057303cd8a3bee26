/*
 * Builds the task list screen: on first start it saves the default tasks, then shows the
 * database's tasks through TaskListAdapter, with the tasks field and the adapter pointing at the
 * same list. It registers for login and push events in initContent and unregisters in onDestroy.
 * Either event, when it brings a non-null list, wipes the TaskBean table, then saves and shows the
 * server list instead. A row opens CalenderActivity with its task, and the task that comes back
 * under the same key replaces the entry with the same id.
 */
package com.renrania.onehundred;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrania.onehundred.adapter.TaskListAdapter;
import com.renrania.onehundred.base.BaseActivity;
import com.renrania.onehundred.base.BaseBusiness;
import com.renrania.onehundred.bean.TaskBean;
import com.renrania.onehundred.db.DbManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 任务列表主界面: the local tasks, each opening its calendar; the header opens the settings. After a
 * login or a registration's push, the user's server tasks replace the local ones.
 */
public class TaskActivity extends BaseActivity implements LoginNotifier.LoginListener,
        BaseBusiness.PushTaskListener {
    /**
     * Request code for the calendar screen; onActivityResult reads only results that carry it.
     */
    private static final int REQUEST_CALENDER = 1;

    @ViewInject(R.id.task_list)
    private ListView taskList;

    private TaskListAdapter adapter;

    private List<TaskBean> tasks;

    @Override
    protected void initContent() {
        addView(R.layout.activity_task);
        setTitle(R.string.app_name);
        setLeftVisibility(View.GONE);
        setRightTxt(R.string.setting);

        adapter = new TaskListAdapter(this);
        taskList.setAdapter(adapter);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskActivity.this, CalenderActivity.class);
                // Indexes tasks directly, so tasks must stay the list the adapter shows; showTasks
                // keeps the two in step.
                intent.putExtra("task_bean", tasks.get(position));
                startActivityForResult(intent, REQUEST_CALENDER);
            }
        });

        List<TaskBean> localTasks = DbManager.getInstance(this).findAll(TaskBean.class);
        // A null or empty table means first start; the defaults are saved one by one so each gets
        // its database id written back.
        if (localTasks == null || localTasks.isEmpty()) { // 首次启动，保存默认任务
            localTasks = BaseBusiness.getDefaultTasks(getResources());
            for (TaskBean task : localTasks) {
                DbManager.getInstance(this).save(task);
            }
        }
        showTasks(localTasks);

        // Ties this activity to the shared notifier and to the static push listener; onDestroy
        // undoes both so a destroyed screen is not called back.
        LoginNotifier.getInstance().addListener(this);
        BaseBusiness.setPushTaskListener(this);
    }

    @OnClick({R.id.right_view})
    public void onClick(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void showTasks(List<TaskBean> list) {
        tasks = list;
        adapter.setTasks(tasks);
    }

    /**
     * 用服务器上的任务替换本地任务
     */
    private void replaceTasks(List<TaskBean> serverTasks) {
        // Deletes every local task before saving the server's, so the table ends with only the
        // server list; an empty server list leaves no tasks at all.
        DbManager.getInstance(this).deleteAll(TaskBean.class);
        for (TaskBean task : serverTasks) {
            DbManager.getInstance(this).save(task);
        }
        showTasks(serverTasks);
    }

    @Override
    public void onLogin(boolean success) {
        if (success) {
            BaseBusiness.fetchTasks(this, new BaseBusiness.TaskListListener() {
                @Override
                public void onTaskList(boolean fetched, List<TaskBean> listTask) {
                    if (fetched && listTask != null) {
                        replaceTasks(listTask);
                    }
                }
            });
        }
    }

    @Override
    public void onPushTask(boolean success, List<TaskBean> listTask) {
        if (success && listTask != null) {
            replaceTasks(listTask);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CALENDER && data != null) {
            TaskBean changed = (TaskBean) data.getSerializableExtra("task_bean");
            for (int i = 0; i < tasks.size(); i++) {
                // Matches by database id and replaces the entry in place; the adapter shares this
                // list, so notifying it is enough to redraw the row.
                if (tasks.get(i).id == changed.id) {
                    tasks.set(i, changed);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginNotifier.getInstance().removeListener(this);
        BaseBusiness.clearPushTaskListener();
    }
}
