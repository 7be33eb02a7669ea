/*
 * Shows each TeacherCourse as a row with its name, seat count and price, building the seat and
 * price texts from the raw fields with tab separators. Rows are recycled through a ViewHolder kept
 * in the tag.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldarex.goodteacher.entity.TeacherCourse;
import com.caldarex.goodteacher.goodteacherui.R;

import java.util.List;

/**
 * 老师开设课程列表适配器
 * 
 * @ClassName: TeacherCurseListAdapter
 */
public class TeacherCurseListAdapter extends BaseAdapter {
	private List<TeacherCourse> list = null;
	private Activity activity = null;

	public TeacherCurseListAdapter(Activity activity, List<TeacherCourse> list) {
		this.activity = activity;
		this.list = list;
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
					R.layout.teacher_course_list_item, null);
			holder = new ViewHolder();
			holder.courseName = (TextView) convertView
					.findViewById(R.id.teacher_course_item_courseName);
			holder.num = (TextView) convertView
					.findViewById(R.id.teacher_course_item_num);
			holder.price = (TextView) convertView
					.findViewById(R.id.teacher_course_item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null coursenum or price is concatenated as the text null.
		TeacherCourse course = list.get(position);
		holder.courseName.setText(course.getName());
		// 可报名人数
		holder.num.setText("名额\t" + course.getCoursenum() + "人");
		// 收费单位 0 表示小时 1表示课
		if ("0".equals(course.getUnit())) {
			// Only the exact string 0 gives the per-hour label; 1, null or any other unit falls to
			// the per-lesson text. For example, price 80 with unit 0 reads as the yuan sign, 80, a
			// tab, then the per-hour word.
			holder.price.setText("¥" + course.getPrice() + "\t每小时");
		} else {
			holder.price.setText("¥" + course.getPrice() + "\t每课");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView courseName;
		TextView num;
		TextView price;
	}
}
