/*
 * Represents one course category, or one teacher-type or teaching-age option, with a child list
 * for sub-categories. Three independent flags hold UI state: colorUpdate highlights a row in
 * TeacherCourseAdapter, isFocus marks the single selection in the Gallery adapters, and isSelect
 * has only a setter here.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;

/**
 * 教学课程分类（一级带子列表）；选择教师类型、教龄时也用它装一项
 */
public class TeacherCourseList {

	private String id;
	private String icon;
	private String parentId;
	private String name;
	private String isDelete;
	private boolean colorUpdate;// 选中的一级分类
	private boolean isSelect;// 老师是否已选这门课程
	/**
	 * Written by GalleryCourseClassifyListAdapter.onItemClick for every item of its list, leaving
	 * at most one true.
	 */
	private boolean isFocus;
	private List<TeacherCourseList> childList;
	/**
	 * Used as row text by GalleryCourseClassifyListAdapter1 for group 1; age is used for groups
	 * other than 0 and 1.
	 */
	private String teacherType;// 教师类型
	private String teacherTypeId;
	private String age;// 教龄

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isColorUpdate() {
		return colorUpdate;
	}

	public void setColorUpdate(boolean colorUpdate) {
		this.colorUpdate = colorUpdate;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isFocus() {
		return isFocus;
	}

	public void setFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	public List<TeacherCourseList> getChildList() {
		return childList;
	}

	public void setChildList(List<TeacherCourseList> childList) {
		this.childList = childList;
	}

	public String getTeacherType() {
		return teacherType;
	}

	public void setTeacherType(String teacherType) {
		this.teacherType = teacherType;
	}

	public String getTeacherTypeId() {
		return teacherTypeId;
	}

	public void setTeacherTypeId(String teacherTypeId) {
		this.teacherTypeId = teacherTypeId;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}
}
