/*
 * Plain data holder for one entry of a sortable list. It holds a display name, the letter the name
 * sorts under, a photo, further string fields and a selection flag. No field is checked or
 * derived, so callers must fill sortLetters themselves before sorting or grouping by it.
 */
package com.caldarex.goodteacher.sort.util;

public class SortModel {
	private String name;   //显示的数据
	private String sortLetters;  //显示数据拼音的首字母
	private String photo;//头像
	private String v;
	
	/**
	 * Ids and counts are kept as strings, exactly as given, with no parsing.
	 */
	private String collectid;
	private String allCount;
	
	private String teacherType;
	
	/**
	 * Starts false, so a newly created entry is unselected until setSelect is called.
	 */
	private boolean select = false;
	
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getSortLetters() {
		return sortLetters;
	}


	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}


	public String getPhoto() {
		return photo;
	}


	public void setPhoto(String photo) {
		this.photo = photo;
	}


	public String getV() {
		return v;
	}


	public void setV(String v) {
		this.v = v;
	}


	public String getCollectid() {
		return collectid;
	}


	public void setCollectid(String collectid) {
		this.collectid = collectid;
	}


	public String getAllCount() {
		return allCount;
	}


	public void setAllCount(String allCount) {
		this.allCount = allCount;
	}


	public String getTeacherType() {
		return teacherType;
	}


	public void setTeacherType(String teacherType) {
		this.teacherType = teacherType;
	}


	public boolean isSelect() {
		return select;
	}





	public void setSelect(boolean select) {
		this.select = select;
	}


}
