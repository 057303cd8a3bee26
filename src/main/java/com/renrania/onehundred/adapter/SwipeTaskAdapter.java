/*
 * Shows the shared static list Constant.taskBeanList as rows, each with a numbered task text, a
 * checked-days count and a checkbox. getView binds each row from that list. Tapping a row's
 * checkbox container flips the task's checked state and moves its day count by one. It also
 * recolors the row, saves the task through xUtils DbUtils into database "TaskBean" version 1, and
 * then reloads the whole list from that database. Because the list is static, whatever else reads
 * or replaces Constant.taskBeanList shares this state with the adapter.
 */
package com.renrania.onehundred.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrania.onehundred.Constant;
import com.renrania.onehundred.R;
import com.renrania.onehundred.domain.TaskBean;
import com.lidroid.xutils.DbUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 列表的适配器
 */
public class SwipeTaskAdapter extends BaseAdapter {


	/**
	 * Used for inflating rows, reading colors, sending analytics events and building the database
	 * config.
	 */
	private Activity activity;
	public SwipeTaskAdapter(Activity activity,List<TaskBean> taskBeanList){
		this.activity=activity;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are then never asked for a
		// position.
		return (Constant.taskBeanList==null)?0:(Constant.taskBeanList.size());
	}

	@Override
	public TaskBean getItem(int position) {
		// There is no range check, so position must be below getCount().
		return  Constant.taskBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a row's id changes if the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder viewHolder;
		// Rows are recycled: a holder is built once per inflated view and stored as its tag, so
		// later binds skip findViewById.
		if (convertView == null) {
			view = View.inflate(activity.getApplicationContext(),R.layout.item_list_app, null);
			viewHolder=new ViewHolder();

			viewHolder.tvContentSwipeItem=(TextView)view.findViewById(R.id.tvContentSwipeItem);
			viewHolder.tvCheckedDaysItem=(TextView)view.findViewById(R.id.tvCheckedDAysItem);
			viewHolder.cbCheckBoxSwipeItem=(CheckBox)view.findViewById(R.id.cbCheckBoxSwipeItem);
			viewHolder.rlCheckBoxContainerItem=(RelativeLayout)view.findViewById(R.id.rlCheckBoxContainerItem);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder=(ViewHolder)view.getTag();
		}
		
		// Example: position 0 with content "Read" shows "1   Read".
		viewHolder.tvContentSwipeItem.setText((position+1) + "   "+Constant.taskBeanList.get(position).getContent());
		viewHolder.tvCheckedDaysItem.setText(Constant.taskBeanList.get(position).getCheckedDays() + " 天");
		viewHolder.cbCheckBoxSwipeItem.setChecked(Constant.taskBeanList.get(position).isChecked());
		// A recycled row keeps its old background, so both branches must set one.
		if(Constant.taskBeanList.get(position).isChecked()){
			view.setBackgroundColor(activity.getResources().getColor(R.color.selected_item_bg));
		}else{
			view.setBackgroundColor(Color.WHITE);
		}
		// Final copy so the click listener can recolor this exact row.
		final View itemView=view;

		// A new listener is set on every bind, so the captured position and holder always match
		// the row's current task.
		viewHolder.rlCheckBoxContainerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						// Only acts when the container's first child is a CheckBox; otherwise the
						// click does nothing.
						View checkboxView=((RelativeLayout) v).getChildAt(0);
						if(checkboxView instanceof CheckBox) {
							// Currently checked means uncheck: the day count drops by one, e.g. 5
							// becomes 4.
							if (((CheckBox) checkboxView).isChecked()) {
								MobclickAgent.onEvent(activity, Constant.CANCEL_CHECK);
								try {
									HashMap<String, String> map = new HashMap<String, String>();
									// The event is sent twice, plain and with an attribute map; a
									// failure in the mapped call is only printed.
									map.put("cancelCheck","3");
									MobclickAgent.onEvent(activity, Constant.CANCEL_CHECK, map);
								}catch (Exception e){
									e.printStackTrace();
								}
								viewHolder.cbCheckBoxSwipeItem.setChecked(false);
								Constant.taskBeanList.get(position).setChecked(false);
								((CheckBox) checkboxView).setChecked(false);
								Constant.taskBeanList.get(position).setCheckedDays(Constant.taskBeanList.get(position).getCheckedDays() - 1);
								viewHolder.tvCheckedDaysItem.setText(Constant.taskBeanList.get(position).getCheckedDays() + " 天");
								itemView.setBackgroundColor(Color.WHITE);
							}else{
								// Not checked means check: the time is recorded and the day count
								// rises by one, e.g. 4 becomes 5.
								viewHolder.cbCheckBoxSwipeItem.setChecked(true);

								MobclickAgent.onEvent(activity, Constant.CONFIRM_CHECK);
								try {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("confirmCheck","1");
									MobclickAgent.onEvent(activity, Constant.CONFIRM_CHECK, map);
								}catch (Exception e){
									e.printStackTrace();
								}
								((CheckBox) checkboxView).setChecked(true);
								Constant.taskBeanList.get(position).setChecked(true);
								Constant.taskBeanList.get(position).setCheckedTime(System.currentTimeMillis());
								Constant.taskBeanList.get(position).setCheckedDays(Constant.taskBeanList.get(position).getCheckedDays()+1);
								viewHolder.tvCheckedDaysItem.setText(Constant.taskBeanList.get(position).getCheckedDays() + " 天");
								itemView.setBackgroundColor(activity.getResources().getColor(R.color.selected_item_bg));
							}
							// Saving runs after the in-memory change; a failure is only printed,
							// so the row and list keep the new state.
							try {
								DbUtils.DaoConfig config = new DbUtils.DaoConfig(activity);//获得数据库的配置信息
								config.setDbName("TaskBean");
								config.setDbVersion(1);
								DbUtils taskBeanUtils = DbUtils.create(config);
								taskBeanUtils.saveOrUpdate(Constant.taskBeanList.get(position));
							}catch (Exception e){
								e.printStackTrace();
							}
							// Must follow the save so the reload includes this change; it replaces
							// the shared list with the database contents in findAll order.
							try {
								DbUtils.DaoConfig config = new DbUtils.DaoConfig(activity);//获得数据库的配置信息
								config.setDbName("TaskBean");
								config.setDbVersion(1);
								DbUtils taskBeanDbUtils=DbUtils.create(config);
								Constant.taskBeanList=taskBeanDbUtils.findAll(TaskBean.class);
							}catch (Exception e){
								e.printStackTrace();
							}
						}

			}
		});
		return view;
	}

	private class ViewHolder{
			RelativeLayout rlCheckBoxContainerItem;
			CheckBox cbCheckBoxSwipeItem;
			TextView tvContentSwipeItem;
		    TextView tvCheckedDaysItem;
	}
}
