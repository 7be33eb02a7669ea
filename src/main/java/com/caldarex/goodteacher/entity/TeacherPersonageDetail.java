/*
 * Plain data holder for one teacher's profile, filled field by field through setters and read back
 * by screens. The chat screen, for example, parses the logged-in user's stored info into this type
 * and takes the name and photo from it. Price, star, mile and the counts are kept as strings, not
 * numbers. Nested data such as location, cities, experience, education and tags are string maps,
 * so callers must parse anything they compute with. The introduction block is a separate
 * TeacherIntroduction object.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

/**
 * 老师个人详情
 */
public class TeacherPersonageDetail {

	private String userId;
	private String name;
	private String sex;
	private String birthday;
	private String phone;
	private String photo;
	private String roleId;
	private String subRoleName;
	private String teachCategory;
	private String teachYear;// 教龄
	private String college;
	private String skill;// 教学经验
	/**
	 * Held as a string, not a number, so any sum or comparison needs the caller to parse it first,
	 * and a missing value stays null rather than zero.
	 */
	private String price;
	private String star;
	private String mile;
	private String collectCount;
	private String videoCount;
	private String courseCount;
	/**
	 * Its setter is named setCollect, and no getter is declared for it.
	 */
	private boolean isCollect;// 是否收藏
	private boolean myStar;
	private Map<String, String> locationMap;// x, y, info
	private Map<String, String> userCities;// cityName
	/**
	 * Each list stays null when the JSON gives none.
	 */
	private List<Map<String, String>> workExperienceList;// 工作经历 start, end, desc
	private List<Map<String, String>> educationList;// 学历背景 start, end, desc
	private List<Map<String, String>> signList;// 标签 id, icon, name
	/**
	 * Its accessors are getvList and setvList, with a lower-case v after get and set.
	 */
	private List<Map<String, String>> vList;// id, icon, name
	/**
	 * A separate object that stays null until set, so callers reading the album, video or
	 * description must check it before dereferencing.
	 */
	private TeacherIntroduction introduction;// 老师介绍

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setSubRoleName(String subRoleName) {
		this.subRoleName = subRoleName;
	}

	public void setTeachCategory(String teachCategory) {
		this.teachCategory = teachCategory;
	}

	public void setTeachYear(String teachYear) {
		this.teachYear = teachYear;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}

	public void setVideoCount(String videoCount) {
		this.videoCount = videoCount;
	}

	public void setCourseCount(String courseCount) {
		this.courseCount = courseCount;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public void setMyStar(boolean myStar) {
		this.myStar = myStar;
	}

	public void setLocationMap(Map<String, String> locationMap) {
		this.locationMap = locationMap;
	}

	public void setUserCities(Map<String, String> userCities) {
		this.userCities = userCities;
	}

	public List<Map<String, String>> getWorkExperienceList() {
		return workExperienceList;
	}

	public void setWorkExperienceList(List<Map<String, String>> workExperienceList) {
		this.workExperienceList = workExperienceList;
	}

	public List<Map<String, String>> getEducationList() {
		return educationList;
	}

	public void setEducationList(List<Map<String, String>> educationList) {
		this.educationList = educationList;
	}

	public List<Map<String, String>> getSignList() {
		return signList;
	}

	public void setSignList(List<Map<String, String>> signList) {
		this.signList = signList;
	}

	public List<Map<String, String>> getvList() {
		return vList;
	}

	public void setvList(List<Map<String, String>> vList) {
		this.vList = vList;
	}

	public TeacherIntroduction getIntroduction() {
		return introduction;
	}

	public void setIntroduction(TeacherIntroduction introduction) {
		this.introduction = introduction;
	}
}
