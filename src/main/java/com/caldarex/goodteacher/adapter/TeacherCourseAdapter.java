/*
 * Renders first-level course categories as single-text rows. The item whose colorUpdate flag is
 * set gets one background and text color pair, and every other item gets the second pair. Unlike
 * the Gallery adapter, it changes no flag itself; the caller sets colorUpdate and refreshes the
 * list.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldarex.goodteacher.entity.TeacherCourseList;
import com.caldarex.goodteacher.goodteacherui.R;

import java.util.List;

/**
 * 技能入驻：课程一级分类（Gallery）适配器，colorUpdate 为 true 的一项高亮
 * 
 * @ClassName: TeacherCourseAdapter
 */
public class TeacherCourseAdapter extends BaseAdapter {
	private List<TeacherCourseList> list = null;
	private Activity activity = null;

	public TeacherCourseAdapter(List<TeacherCourseList> list, Activity activity) {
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
					R.layout.teachet_course_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.teacher_course_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TeacherCourseList mCourseList = list.get(position);
		holder.text.setText(mCourseList.getName());
		// Both colors are set in each branch because recycled rows carry the last item's colors.
		// More than one row is highlighted if more than one flag is true.
		if (mCourseList.isColorUpdate()) {
			holder.text.setBackgroundColor(Color.parseColor(activity.getString(R.color.color_5f67a6)));
			holder.text.setTextColor(Color.parseColor(activity.getString(R.color.color_FFFFFF)));
		} else {
			holder.text.setBackgroundColor(Color.parseColor(activity.getString(R.color.color_FFFFFF)));
			holder.text.setTextColor(Color.parseColor(activity.getString(R.color.color_787881)));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView text;
	}
}
