/*
 * Reuses the parent adapter's rows, focus handling and click callback, and only picks which field
 * of each item becomes the row text.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;

import com.caldarex.goodteacher.entity.TeacherCourseList;

import java.util.List;

/**
 * 技能入驻：一组的可选项（Gallery）适配器。groupPosition 0 为科目（名称），1 为老师类型，
 * 2 为教龄。当前选中的一项（focus）高亮，点击一项即选中它并通过 SelectClassify 回调通知界面
 * 
 * @ClassName: GalleryCourseClassifyListAdapter1
 */
public class GalleryCourseClassifyListAdapter1 extends GalleryCourseClassifyListAdapter {
	private int groupPosition = 0;

	public GalleryCourseClassifyListAdapter1(List<TeacherCourseList> list, Activity activity, int groupPosition) {
		super(list, activity);
		this.groupPosition = groupPosition;
	}

	/**
	 * Group 0 shows the name and group 1 the teacher type; any other value, including 2, shows the
	 * age.
	 */
	@Override
	protected String itemText(TeacherCourseList mCourseList) {
		if (groupPosition == 0) {
			return mCourseList.getName();
		} else if (groupPosition == 1) {
			return mCourseList.getTeacherType();
		}
		return mCourseList.getAge();
	}
}
