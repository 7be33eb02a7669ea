/*
 * Shows education entries with exactly the rows, keys and layout of WorkExperienceAdapter, so each
 * map needs start, end and desc keys.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * 老师教育背景列表适配器：与工作经历同样的行（时间段 + 学校）
 * 
 * @ClassName: TeacherEducationListAdapter
 */
public class TeacherEducationListAdapter extends WorkExperienceAdapter {

	public TeacherEducationListAdapter(List<Map<String, String>> list, Activity activity) {
		super(list, activity);
	}
}
