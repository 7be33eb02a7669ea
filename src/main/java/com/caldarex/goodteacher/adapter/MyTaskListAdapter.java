/*
 * Fills the task list: each row shows a TaskPersonal's name, its time, its reply count and a
 * status icon. The constructor captures today's date once, and getView compares each task's
 * creation date against it to choose the time text. createTime is a scratch field that getView
 * overwrites for every row, so it only holds the current row's value while that row is being
 * built.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.goodteacher.entity.TaskPersonal;
import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.service.GettimeService;
import com.caldarex.goodteacher.utils.ToolUtils;

import java.util.List;
import java.util.Map;

/**
 * 我的任务列表适配器
 * 
 * @ClassName: MyTaskListAdapter
 */
public class MyTaskListAdapter extends BaseAdapter {
	private List<TaskPersonal> list = null;
	private Activity activity;
	/**
	 * Scratch value that is overwritten on every getView call and not used outside it.
	 */
	private String createTime;//任务创建时间;
	/**
	 * Captured once in the constructor, so an adapter still alive after midnight keeps comparing
	 * against the earlier day.
	 */
	private String curDate;//当前日期

	public MyTaskListAdapter(Activity activity, List<TaskPersonal> list) {
		this.activity = activity;
		this.list = list;
		curDate = GettimeService.getcurDate();
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given and inflates a new one only otherwise.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.my_task_list_item, null);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.my_task_list_item_title);
		TextView time = (TextView) convertView
				.findViewById(R.id.my_task_list_item_time);
		TextView replyCount = (TextView) convertView
				.findViewById(R.id.my_task_list_item_replyCount);
		ImageView state = (ImageView) convertView
				.findViewById(R.id.my_task_list_item_state);
		title.setText(list.get(position).getTaskName());
		
		createTime = list.get(position).getCreateTime();
		
		// createTime must be non-null and start with the date, followed by a space, in the same
		// format that getcurDate returns. Tasks created today show a relative time built from
		// computeTimeMap; older tasks, and today's without one, show the full creation time.
		if(createTime.split(" ")[0].equals(curDate)){
			Map<String, String> computeTimeMap = list.get(position).getComputeTimeMap();
			// A null or empty map falls through to the full creation time.
			if(computeTimeMap != null && computeTimeMap.size() > 0){
				String unit = computeTimeMap.get("unit");
				String key = computeTimeMap.get("key");
				// The map's unit and key values are passed with the time view for ToolUtils to set
				// the text.
				ToolUtils.setTaskTime(unit, key, time);
			}else{
				time.setText(createTime);
			}
		}else{
			time.setText(createTime);
		}
		replyCount.setText(list.get(position).getTotalsolution());
		boolean status = list.get(position).isStatus();
		// Both branches set visibility so a recycled row never shows the previous task's status
		// icon.
		if(status){
			state.setVisibility(View.VISIBLE);
		}else{
			state.setVisibility(View.GONE);
		}
		return convertView;
	}

}
