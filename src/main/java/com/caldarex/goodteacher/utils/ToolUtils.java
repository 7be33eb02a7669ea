/*
 * Holds static helpers for picker column data, the app version, dp conversion, a first-visit flag
 * and task age text. It also holds static lists that screens use to hand data to one another.
 * Those lists live for the whole process and stay null until some screen assigns them.
 */
package com.caldarex.goodteacher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.caldarex.goodteacher.entity.TeacherCommentsList;
import com.caldarex.goodteacher.entity.TeacherCourse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 公用工具和页面间共享的数据
 */
public class ToolUtils {

	/** 课程上课时间段（CourseStartTimeActivity 编辑） */
	public static List<Map<String, String>> courseList = null;
	/** 老师主页取到的第一页评论 */
	public static List<TeacherCommentsList> commentsLists = null;
	/** 老师开设的课程 */
	public static List<TeacherCourse> listTeacherCourses = null;

	/**
	 * 当前版本名称
	 */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException if the package manager cannot find this package.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 出生年份可选列表：1950 年到今年
	 */
	public static List<Integer> getYears() {
		List<Integer> list = new ArrayList<Integer>();
		// The upper bound is the current year, inclusive, so the list grows each new year and
		// index 0 is always 1950.
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 1950; i <= curYear; i++) {
			list.add(i);
		}
		return list;
	}

	/**
	 * 课程编码选择的三列：字母 A-Z，编号 0-9，班级人数 1-30
	 */
	public static List<ArrayList<String>> getCourseCode() {
		// Returns the columns in the order letters, digits, class sizes, with 26, 10 and 30
		// entries. Index 0 of the class-size column is "1".
		List<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		ArrayList<String> letters = new ArrayList<String>();
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add(String.valueOf(c));
		}
		ArrayList<String> codes = new ArrayList<String>();
		for (int i = 0; i <= 9; i++) {
			codes.add(String.valueOf(i));
		}
		ArrayList<String> nums = new ArrayList<String>();
		for (int i = 1; i <= 30; i++) {
			nums.add(String.valueOf(i));
		}
		list.add(letters);
		list.add(codes);
		list.add(nums);
		return list;
	}

	/**
	 * 总课时和单价选择用的数字列：第一列 0-9（课时十位、价格各位），第二列 1-9 再到 0（课时个位，默认 1）
	 */
	public static List<ArrayList<String>> getCourseTotal() {
		List<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		ArrayList<String> digits = new ArrayList<String>();
		for (int i = 0; i <= 9; i++) {
			digits.add(String.valueOf(i));
		}
		ArrayList<String> units = new ArrayList<String>();
		// The second column starts at 1, so a picker showing index 0 shows "1", and "0" sits last
		// at index 9.
		for (int i = 1; i <= 9; i++) {
			units.add(String.valueOf(i));
		}
		units.add("0");
		list.add(digits);
		list.add(units);
		return list;
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. At density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1,
		// which is truncated to 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 是否第一次查看该页面，第一次返回 true，以后都返回 false
	 */
	public static boolean queryFirstLookForTeacher(Context context, String key) {
		// Uses the "FirstLook" preferences file. A key is seen once it holds any non-empty value,
		// and the first call stores "over".
		SharedPreferences sp = context.getSharedPreferences("FirstLook", Context.MODE_PRIVATE);
		if (sp.getString(key, "").equals("")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, "over");
			// commit writes synchronously, so an immediate second call already sees the value and
			// returns false.
			editor.commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示任务发布了多久，如 "5分钟前"
	 * @param unit 时间单位（秒/分钟/小时/天）
	 * @param key 数值
	 */
	public static void setTaskTime(String unit, String key, TextView tv) {
		// The text is value, then unit, then "前". For example, ("分钟", "5") shows "5分钟前".
		tv.setText(key + unit + "前");
	}

}
