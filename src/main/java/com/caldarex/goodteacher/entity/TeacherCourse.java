/*
 * Holds one teacher-offered course as plain mutable fields with getter and setter pairs and no
 * logic of its own, so whatever code fills it decides the meaning and format of each value. Dates,
 * times, prices, counts and ids are kept as strings. The exceptions are the signup count, which is
 * an int, and the four flags, which are booleans. The lists of maps and the single maps are stored
 * and returned as the same references, so a caller that edits a returned collection edits this
 * object's data.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

/**
 * 
 *@Description: 老师课程实体
 */
public class TeacherCourse
{
	private String id;
	private String courseID;// 课程ID
	/**
	 * courseId and courseID are separate fields with their own accessors (getCourseId versus
	 * getCourseID), so setting one leaves the other untouched.
	 */
	private String courseId;
	private String coursenum;// 课程所在第{0}期，有{1}人有意向，现有{2}人报名
	private String name;// 课程名称
	private String description;// 课程描述
	private String price;// 课程价格·
	private String unit;// 课程单位
	private String photo;// 课程图片
	private String address;// 上课地址
	private String suit;// 适宜人群
	private String teachStartDate;// 开课时间
	private String teachEndDate;// 结课时间
	private String signUpEndDate;// 报名截止日期
	private String signUpStartDate;// 报名开始日期
	private String purpose;// 上课目的
	private String teacherName;
	private String phone;
	private String userId;
	private String T_photo;
	/**
	 * allCount is public, so other code can read or write it directly as well as through
	 * getAllCount and setAllCount.
	 */
	public String allCount;
	/**
	 * Stays null until setParticipationList is called, and getParticipationList returns null in
	 * that case.
	 */
	private List<Map<String, String>> participationList = null;// 用户参与者列表
	private boolean isCollect;// 是否收藏
	private boolean isExpired;// 课程是否过期
	private boolean isSignUp;// 是否报名
	/**
	 * isSameTime starts as true, while the other three flags start as false by Java default.
	 */
	private boolean isSameTime = true;// 是否为同一时段授课
	/**
	 * The capitalised name means the setter assigns SignUpCount without a this prefix; an unset
	 * value reads as 0.
	 */
	private int SignUpCount;// 可报名的人数
	private String teachTime;// 授课时间
	private String teacherStartTime;// 开始授课时间
	private String teachEndTime;// 结束授课时间
	private String remark;
	private Map<String, String> locationMap;
	private String number;// 报名人数
	/**
	 * userMap starts as null; locationMap is also null until set, by Java default.
	 */
	private Map<String, String> userMap = null;
	/**
	 * Stays null until setTeachdurationtimeList is called; nothing here fills it from the
	 * single-period time fields.
	 */
	private List<Map<String, String>> teachdurationtimeList = null;// 多时间段教授课程时间
	private String totalHours;// 总授课时数
	private String categoryName;
	private String introduction;//老师介绍
	private String categoryID;//category ID
	/**
	 * isteachhome is held as a String rather than a boolean, and nothing here parses or checks its
	 * value.
	 */
	private String isteachhome;
	public String getTeacherStartTime()
	{
		return teacherStartTime;
	}

	public void setTeacherStartTime(String teacherStartTime)
	{
		this.teacherStartTime = teacherStartTime;
	}

	public String getTeachEndTime()
	{
		return teachEndTime;
	}

	public void setTeachEndTime(String teachEndTime)
	{
		this.teachEndTime = teachEndTime;
	}

	public int getSignUpCount()
	{
		return SignUpCount;
	}

	public void setSignUpCount(int signUpCount)
	{
		SignUpCount = signUpCount;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public Map<String, String> getLocationMap()
	{
		return locationMap;
	}

	public void setLocationMap(Map<String, String> locationMap)
	{
		this.locationMap = locationMap;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getTeachEndDate()
	{
		return teachEndDate;
	}

	public void setTeachEndDate(String teachEndDate)
	{
		this.teachEndDate = teachEndDate;
	}

	public String getSignUpEndDate()
	{
		return signUpEndDate;
	}

	public void setSignUpEndDate(String signUpEndDate)
	{
		this.signUpEndDate = signUpEndDate;
	}

	public String getSignUpStartDate()
	{
		return signUpStartDate;
	}

	public void setSignUpStartDate(String signUpStartDate)
	{
		this.signUpStartDate = signUpStartDate;
	}

	public String getPurpose()
	{
		return purpose;
	}

	public void setPurpose(String purpose)
	{
		this.purpose = purpose;
	}

	public String getCourseId()
	{
		return courseId;
	}

	public void setCourseId(String courseId)
	{
		this.courseId = courseId;
	}

	/**
	 * The boolean accessors use the isX and setX naming, so this setter is setSignUp and not
	 * setIsSignUp; setExpired, setCollect and setSameTime follow the same pattern.
	 */
	public boolean isSignUp()
	{
		return isSignUp;
	}

	public void setSignUp(boolean isSignUp)
	{
		this.isSignUp = isSignUp;
	}

	public String getTeachTime()
	{
		return teachTime;
	}

	public void setTeachTime(String teachTime)
	{
		this.teachTime = teachTime;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public boolean isExpired()
	{
		return isExpired;
	}

	public void setExpired(boolean isExpired)
	{
		this.isExpired = isExpired;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	public String getSuit()
	{
		return suit;
	}
	public void setSuit(String suit)
	{
		this.suit = suit;
	}
	public String getTeachStartDate()
	{
		return teachStartDate;
	}
	public void setTeachStartDate(String teachStartDate)
	{
		this.teachStartDate = teachStartDate;
	}
	public String getCoursenum()
	{
		return coursenum;
	}
	public void setCoursenum(String coursenum)
	{
		this.coursenum = coursenum;
	}

	public String getCourseID()
	{
		return courseID;
	}

	public void setCourseID(String courseID)
	{
		this.courseID = courseID;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this course's
	 * participants.
	 */
	public List<Map<String, String>> getParticipationList()
	{
		return participationList;
	}

	public void setParticipationList(List<Map<String, String>> participationList)
	{
		this.participationList = participationList;
	}

	public boolean isCollect()
	{
		return isCollect;
	}

	public void setCollect(boolean isCollect)
	{
		this.isCollect = isCollect;
	}

	public String getTeacherName()
	{
		return teacherName;
	}

	public void setTeacherName(String teacherName)
	{
		this.teacherName = teacherName;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPhoto()
	{
		return photo;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}

	public String getAllCount()
	{
		return allCount;
	}

	public void setAllCount(String allCount)
	{
		this.allCount = allCount;
	}

	public Map<String, String> getUserMap()
	{
		return userMap;
	}

	public void setUserMap(Map<String, String> userMap)
	{
		this.userMap = userMap;
	}

	public boolean isSameTime()
	{
		return isSameTime;
	}

	public void setSameTime(boolean isSameTime)
	{
		this.isSameTime = isSameTime;
	}

	public List<Map<String, String>> getTeachdurationtimeList()
	{
		return teachdurationtimeList;
	}

	public void setTeachdurationtimeList(List<Map<String, String>> teachdurationtimeList)
	{
		this.teachdurationtimeList = teachdurationtimeList;
	}

	public String getTotalHours()
	{
		return totalHours;
	}

	public void setTotalHours(String totalHours)
	{
		this.totalHours = totalHours;
	}

	public String getCategoryName()
	{
		return categoryName;
	}

	public void setCategoryName(String categoryName)
	{
		this.categoryName = categoryName;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * T_photo is a field separate from photo, and getT_photo and setT_photo touch only T_photo.
	 */
	public String getT_photo()
	{
		return T_photo;
	}

	public void setT_photo(String t_photo)
	{
		T_photo = t_photo;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public void setIntroduction(String introduction)
	{
		this.introduction = introduction;
	}

	public String getCategoryID()
	{
		return categoryID;
	}

	public void setCategoryID(String categoryID)
	{
		this.categoryID = categoryID;
	}

	public String getIsteachhome()
	{
		return isteachhome;
	}

	public void setIsteachhome(String isteachhome)
	{
		this.isteachhome = isteachhome;
	}

	
	

}
