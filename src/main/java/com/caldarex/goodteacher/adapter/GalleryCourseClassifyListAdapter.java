/*
 * Shows TeacherCourseList items in an AdapterView and keeps single selection in each item's focus
 * flag. getView draws the focused item highlighted with its image visible, and the rest plain with
 * the image hidden. onItemClick moves the focus to the tapped item, redraws, and reports it
 * through SelectClassify. Subclasses change only the row text, through itemText.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.goodteacher.entity.TeacherCourseList;
import com.caldarex.goodteacher.goodteacherui.R;

import java.util.List;

/**
 * 课程分类：一个分类下的二级课程（Gallery）适配器。当前选中的课程（focus）高亮，
 * 点击一项即选中它并通过 SelectClassify 回调通知界面
 * 
 * @ClassName: GalleryCourseClassifyListAdapter
 */
public class GalleryCourseClassifyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List<TeacherCourseList> list = null;
	private Activity activity = null;
	/**
	 * Null until setOnSelectLinener is called; clicks then only move the focus.
	 */
	private SelectClassify selectClassify = null;

	public interface SelectClassify {
		void select(TeacherCourseList mCourseList);
	}

	public GalleryCourseClassifyListAdapter(List<TeacherCourseList> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	public void setOnSelectLinener(SelectClassify selectClassify) {
		this.selectClassify = selectClassify;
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

	/**
	 * Each call installs this adapter as the parent's item-click listener, replacing any listener
	 * that was set on it before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 界面没有给 Gallery 设置点击事件，由适配器接收 Gallery 的点击（项本身不拦截触摸，Gallery 仍可滑动）
		if (parent instanceof AdapterView
				&& ((AdapterView<?>) parent).getOnItemClickListener() != this) {
			((AdapterView<?>) parent).setOnItemClickListener(this);
		}
		ViewHolder holder;
		// Recycled rows reuse the holder kept in the tag, so color and visibility are set again
		// for every item.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.classify_course_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.classify_course_item_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.classify_course_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TeacherCourseList mCourseList = list.get(position);
		holder.text.setText(itemText(mCourseList));
		if (mCourseList.isFocus()) {
			holder.text.setTextColor(Color.parseColor(activity.getString(R.color.color_5f67a6)));
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.text.setTextColor(Color.parseColor(activity.getString(R.color.color_787881)));
			holder.image.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/** 一项显示的文字 */
	protected String itemText(TeacherCourseList mCourseList) {
		return mCourseList.getName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With three items and a tap on position 1, the flags become false, true, false, so at
		// most one stays true.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setFocus(i == position);
		}
		notifyDataSetChanged();
		// The callback runs after the flags change, so the listener sees the tapped item already
		// focused.
		if (selectClassify != null) {
			selectClassify.select(list.get(position));
		}
	}

	static class ViewHolder {
		TextView text;
		ImageView image;
	}
}
