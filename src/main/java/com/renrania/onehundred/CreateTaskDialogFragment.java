/*
 * Shows a centered dialog for entering one new task. On confirm, the trimmed text becomes a
 * TaskBean numbered after the current tasks, is saved to the TaskBean database, appended to the
 * shared list in Constant and announced by the add-task broadcast that makes the main list redraw.
 * The dialog closes only if all of that succeeds; cancel closes it with no change. Resume and
 * pause report a page to the analytics agent.
 */
package com.renrania.onehundred;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrania.onehundred.domain.TaskBean;
import com.renrania.onehundred.utils.DisplayUtil;
import com.renrania.onehundred.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CreateTaskDialogFragment extends DialogFragment {
    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Exchange_Dialog_Style);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_task, null, false);

        final TextView tvCancelCreateTask = (TextView) view.findViewById(R.id.tvCancelCreateTask);
        final EditText etNewTaskCreateTask = (EditText) view.findViewById(R.id.etNewTaskCreateTask);
        TextView tvConfirmCreateTask = (TextView) view.findViewById(R.id.tvConfirmCreateTask);

        tvConfirmCreateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means text of only spaces counts as empty, so a blank task is
                // refused with a toast and the dialog stays open.
                if (TextUtils.isEmpty(etNewTaskCreateTask.getText().toString().trim())) {
                    Utils.toast(getActivity(), "请输入新计划");

                } else {
                    TaskBean taskBean = new TaskBean();
                    taskBean.setContent(etNewTaskCreateTask.getText().toString().trim());

                    try {
                        if (Constant.taskBeanList == null) {
                            // Positions are 1-based and come from the list size: with no list
                            // loaded the new task gets 1, with three tasks loaded it gets 4.
                            taskBean.setPosition(1);

                        } else {
                            taskBean.setPosition(Constant.taskBeanList.size() + 1);
                        }

                        // Same database name and version as SwipeActivity uses, so the row goes to
                        // the table the main list loads from and deletes from.
                        DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity());
                        config.setDbName("TaskBean");
                        config.setDbVersion(1);
                        DbUtils taskBeanUtils = DbUtils.create(config);
                        taskBeanUtils.save(taskBean);

                        // The list and broadcast are reached only after save returns; if save
                        // throws, both are skipped, a toast says so and the dialog stays open.
                        if (Constant.taskBeanList == null) {
                            // When nothing was loaded yet, the dialog creates the shared list
                            // itself so later code finds the new task in it.
                            Constant.taskBeanList = new ArrayList<TaskBean>();
                            Constant.taskBeanList.add(taskBean);

                        } else {
                            // Inserting at index size appends, keeping list order in line with the
                            // positions just assigned.
                            Constant.taskBeanList.add(Constant.taskBeanList.size(), taskBean);

                        }

                        Intent intent = new Intent();
                        intent.setAction(Constant.actionAddTask);
                        // SwipeActivity's receiver for this action only calls notifyDataSetChanged
                        // on its adapter, which was built from Constant.taskBeanList; the intent
                        // carries no data.
                        getActivity().sendBroadcast(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.toast(getActivity(), "计划保存失败");
                        return;
                    }

                    dialog.dismiss();

                }
            }
        });

        tvCancelCreateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        // The gravity centers the window, and the width becomes whatever DisplayUtil.getLcdWidth
        // returns for this activity.
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtil.getLcdWidth(getActivity());
        dialogWindow.setAttributes(lp);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired by name, so the dialog's visible time is reported
        // under MainScreen.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    public interface DialogOnClickListener {
        public abstract void getData(String title, String cancel);
    }
}
