/*
 * Shows a list of TaskBean rows. Each row has a numbered name, a sign-in day count, and a checkbox
 * that is checked when the task's last sign-in date is today. Rows are recycled through a
 * ViewHolder kept as the view tag. The checkbox's tag holds the TaskBean that fillHolder bound to
 * it, so the one click listener made in createHolder always acts on the task the row currently
 * shows. A click toggles the sign-in: it updates the task's dates and count, saves the task
 * through DbManager, and redraws the list. It then adds or deletes the TaskScheduleBean row for
 * that task name and today's date.
 */
package com.renrania.onehundred.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrania.onehundred.R;
import com.renrania.onehundred.base.BaseBusiness;
import com.renrania.onehundred.bean.TaskBean;
import com.renrania.onehundred.bean.TaskScheduleBean;
import com.renrania.onehundred.db.DbManager;
import com.renrania.onehundred.util.DateUtils;

import java.util.List;

public class TaskListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;

    /**
     * Null until setTasks or the two-argument constructor supplies a list; getCount treats null as
     * an empty list.
     */
    private List<TaskBean> tasks;
    private Context context;

    public TaskListAdapter(Context context)
    {

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public TaskListAdapter(Context context, List<TaskBean> tasks)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    public void setTasks(List<TaskBean> tasks)
    {
        // The list reference is stored as given, so later changes to it show on the next redraw.
        this.tasks = tasks;

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids follow rows rather than tasks when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Views are inflated only when there is no recycled view; the holder saved as the tag
        // spares later calls the findViewById lookups.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.task_list_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        fillHolder(position, holder);
        return convertView;
    }

    private ViewHolder createHolder(View view)
    {
        final ViewHolder holder = new ViewHolder();
        holder.nameText = (TextView)view.findViewById(R.id.task_name);
        holder.signDaysText = (TextView)view.findViewById(R.id.task_sign_in_days);

        holder.signCheckBox = (CheckBox)view.findViewById(R.id.task_sign_in_status);
        // Registered once per holder. The task is read from the checkbox tag at click time because
        // the row may since have been rebound to another position.
        holder.signCheckBox.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // By the time onClick runs, isChecked already reports the new state.
                boolean signInStatus = ((CheckBox)view).isChecked();
                TaskBean data = (TaskBean)holder.signCheckBox.getTag();
                if(data!=null)
                {
                    long now = System.currentTimeMillis();
                    // Exactly one of the two date fields gets today's "yyyy-MM-dd" string and the
                    // other is cleared. Checking a box today sets lastSignInTime, which
                    // fillHolder's isToday test then renders as checked.
                    data.lastSignInTime = signInStatus ? DateUtils.formatDate(now, "yyyy-MM-dd") : "";
                    data.lastUnSignInTime = !signInStatus ? DateUtils.formatDate(now, "yyyy-MM-dd") : "";
                    // Checking adds one day and unchecking takes one away: 5 becomes 6, and
                    // unchecking the same day returns it to 5.
                    data.task_days_cnt = signInStatus ? data.task_days_cnt + 1 : data.task_days_cnt - 1;
                    //更新任务表
                    DbManager.getInstance(context).update(data);
                    // The redraw lets fillHolder recolor the row from the updated lastSignInTime.
                    notifyDataSetChanged();

                    //查询当次时间是否存在签到的数据
                    String[] args = {data.task_name, DateUtils.formatDate(now, "yyyy-MM-dd")};
                    // The same args serve the query and the delete below, so schedule rows are
                    // matched by task name and today's date, not by task_id.
                    List<TaskScheduleBean> tsbs = DbManager.getInstance(context).queryList(TaskScheduleBean.class, " task_name = ? and signInTime = ? ", args);
                    //签到功能的实现
                    if(signInStatus)//签到
                    {
                        // At most one schedule row is saved per task and day. signInTask runs
                        // only when a new row is saved.
                        if(tsbs==null||tsbs.isEmpty())
                        {
                            TaskScheduleBean tsb = new TaskScheduleBean();
                            tsb.status = 0;
                            tsb.signInTime = DateUtils.formatDate(now, "yyyy-MM-dd");
                            tsb.task_id = data.task_id;
                            tsb.task_name = data.task_name;
                            DbManager.getInstance(context).save(tsb);
                            BaseBusiness.signInTask(context, data, tsb);
                        }
                    }else//签到取消
                    {
                        if(tsbs!=null&&!tsbs.isEmpty())
                        DbManager.getInstance(context).delete(TaskScheduleBean.class, " task_name = ? and signInTime = ? ", args);
                    }
                }
            }
        });

        return holder;
    }

    @SuppressWarnings("deprecation")
    private void fillHolder(int index, ViewHolder holder)
    {
        TaskBean data = tasks.get(index);
        String nameStr = String.format(context.getString(R.string.task_name), index+1, data.task_name);
        holder.nameText.setText(nameStr);

        boolean status = BaseBusiness.isToday(data.lastSignInTime);
        String signDaysStr = String.format(context.getString(R.string.task_sign_in_days), data.task_days_cnt);
        holder.signDaysText.setText(signDaysStr);
        // The tag is set before setChecked. setChecked does not fire the OnClickListener, so
        // rebinding a row never writes to the database.
        holder.signCheckBox.setTag(data);
        holder.signCheckBox.setChecked(status);

        // Both texts turn blue when the task is signed in today, otherwise they use the normal
        // font color; getColor(int) is the deprecated call the annotation covers.
        int textColor = context.getResources().getColor(status ? R.color.global_blue : R.color.global_font_color);
        holder.nameText.setTextColor(textColor);
        holder.signDaysText.setTextColor(textColor);
    }

    private class ViewHolder
    {
        public TextView nameText;

        public TextView signDaysText;

        public CheckBox signCheckBox;

    }
}
