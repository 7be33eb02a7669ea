/*
 * Lists experience entries stored as maps with start, end and desc keys; each row shows a year
 * range and the description. TeacherEducationListAdapter reuses it unchanged. Rows are recycled
 * through a ViewHolder kept in the tag.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldarex.goodteacher.goodteacherui.R;

import java.util.List;
import java.util.Map;

/**
 * 老师工作经历列表适配器
 * 
 * @ClassName: WorkExperienceAdapter
 */
public class WorkExperienceAdapter extends BaseAdapter {
	private List<Map<String, String>> list = null;
	private Activity activity = null;

	public WorkExperienceAdapter(List<Map<String, String>> list, Activity activity) {
		this.list = list;
		this.activity = activity;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.work_experience_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView
					.findViewById(R.id.work_experience_item_time);
			holder.school = (TextView) convertView
					.findViewById(R.id.work_experience_item_school);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// 时间段，与经历编辑页相同：2010年-2014年，结束为“至今”时不加“年”
		String end = map.get("end");
		// Start 2010 with end 2014 gives 2010年-2014年, while start 2010 with end 至今 gives 2010年-至今.
		// A missing key prints null in its place.
		if ("至今".equals(end)) {
			holder.time.setText(map.get("start") + "年-" + end);
		} else {
			holder.time.setText(map.get("start") + "年-" + end + "年");
		}
		holder.school.setText(map.get("desc"));
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView school;
	}
}
