/*
 * Builds a plain Dialog from the create-task layout, pre-filled with the name in the task_name
 * argument. Confirm trims the text and, if anything is left, calls onRenameTask on the host and
 * closes; an empty or blank name leaves the dialog open and sends nothing. Cancel only closes it.
 */
package com.renrania.onehundred.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.renrania.onehundred.CalenderActivity;
import com.renrania.onehundred.R;

/**
 * 重命名任务的对话框: shows the task_name argument for editing and hands a non-empty new name to
 * CalenderActivity.onRenameTask.
 */
@SuppressLint("InflateParams")
public class RenameTaskDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Exchange_Dialog_Style);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_task, null, false);

        final EditText nameInput = (EditText) view.findViewById(R.id.etNewTaskCreateTask);
        // Arguments must be set before the dialog is shown; a missing task_name key gives null,
        // which leaves the field empty.
        nameInput.setText(getArguments().getString("task_name"));

        view.findViewById(R.id.tvConfirmCreateTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameInput.getText().toString().trim();
                if (!TextUtils.isEmpty(newName)) {
                    ((CalenderActivity) getActivity()).onRenameTask(newName);
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.tvCancelCreateTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }
}
