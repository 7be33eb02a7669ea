/*
 * Holds one nearby-teacher entry as plain fields with getters and setters and no logic. The
 * category fields start as empty strings, while most teacher fields start as null, so a getter can
 * return either depending on its group. Distance, price, star level and counts are kept as strings
 * and never parsed here. The map and list fields hold string pairs shaped by whoever fills them.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

//附近老师实体类
public class NearbyTeacher {

	 /**
	  * The five classify fields default to "", so their getters return a non-null value until a
	  * setter passes null.
	  */
	 private String classifyType = "";//分类类型
	 private String classID = "";//分类ID
	 private String classifyPrentId = "";//父ID
	 private String classifyIcon = "";//分类图标
	 private String classifyIsDelete = "";//是否删除
	 private String name;//老师名称
	 private String shortName;//老师角色名称
	 private String roleId;//老师角色ID
	 private String userId;//老师用户ID
	 private String skill;//老师技能
	 /**
	  * mile is stored as text, so any sorting or arithmetic on distance needs the caller to parse
	  * it.
	  */
	 private String mile;//距离
	 private String firstCourse;//老师头牌课程id
	 private String price;//第一课程的价格
	 private String introduction_image;//老师简介中的图片
	 private String introduction_video;//老师简介中的视频
	 private String commentCount;//评论数
	 private String photo;//用户头像
	 private String star ;//星星等级
	 private String phone;//用户电话号码
	 private String collectCount;//收藏总数
	 /**
	  * mList is null until setmList runs, so callers should check for null before iterating.
	  */
	 private List<Map<String, String>> mList = null;//上课有地址集合
	 /**
	  * This is a primitive boolean, so it reads false until setCollect(true) is called.
	  */
	 private boolean isCollect;//是否收藏
	 /**
	  * firstCourseMap is set separately from firstCourse, and nothing here keeps the two in step.
	  */
	 private Map<String,String> firstCourseMap = null;//第一课程
	 private String subRoleName = null;//子角色名称
	 
	 //老师地址
      private Map<String,String> mLocation = null;
      
		public String getCollectCount() {
			return collectCount;
		}

		public void setCollectCount(String collectCount) {
			this.collectCount = collectCount;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getStar() {
			return star;
		}

		public void setStar(String star) {
			this.star = star;
		}

		/**
		 * The accessor names keep the field's lowercase m, giving getmList and setmList.
		 */
		public List<Map<String, String>> getmList() {
			return mList;
		}

		public void setmList(List<Map<String, String>> mList) {
			this.mList = mList;
		}

		/**
		 * The boolean accessors follow the bean pattern: isCollect reads the field and setCollect
		 * writes it.
		 */
		public boolean isCollect() {
			return isCollect;
		}

		public void setCollect(boolean isCollect) {
			this.isCollect = isCollect;
		}

		public String getIntroduction_video() {
			return introduction_video;
		}

		public void setIntroduction_video(String introduction_video) {
			this.introduction_video = introduction_video;
		}

		public String getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(String commentCount) {
			this.commentCount = commentCount;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}


		public String getIntroduction_image() {
			return introduction_image;
		}

		public void setIntroduction_image(String introduction_image) {
			this.introduction_image = introduction_image;
		}

		public String getFirstCourse() {
			return firstCourse;
		}

		public void setFirstCourse(String firstCourse) {
			this.firstCourse = firstCourse;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
		
		public String getSkill() {
			return skill;
		}

		public void setSkill(String skill) {
			this.skill = skill;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getMile() {
			return mile;
		}

		public void setMile(String mile) {
			this.mile = mile;
		}

		public String getShortName() {
			return shortName;
		}

		public void setShortName(String shortName) {
			this.shortName = shortName;
		}

		public String getRoleId() {
			return roleId;
		}

		public void setRoleId(String roleId) {
			this.roleId = roleId;
		}

		/**
		 * Returns the stored map itself, so edits made through it change this entry's location.
		 */
		public Map<String, String> getmLocation() {
			return mLocation;
		}

		public void setmLocation(Map<String, String> mLocation) {
			this.mLocation = mLocation;
		}

		public String getClassifyType() {
			return classifyType;
		}

		public void setClassifyType(String classifyType) {
			this.classifyType = classifyType;
		}

		public String getClassID() {
			return classID;
		}

		public void setClassID(String classID) {
			this.classID = classID;
		}

		public String getClassifyIcon() {
			return classifyIcon;
		}

		public void setClassifyIcon(String classifyIcon) {
			this.classifyIcon = classifyIcon;
		}

		public String getClassifyIsDelete() {
			return classifyIsDelete;
		}

		public void setClassifyIsDelete(String classifyIsDelete) {
			this.classifyIsDelete = classifyIsDelete;
		}

		public String getClassifyPrentId() {
			return classifyPrentId;
		}

		public void setClassifyPrentId(String classifyPrentId) {
			this.classifyPrentId = classifyPrentId;
		}

		/**
		 * Returns null until setFirstCourseMap is called.
		 */
		public Map<String, String> getFirstCourseMap() {
			return firstCourseMap;
		}

		public void setFirstCourseMap(Map<String, String> firstCourseMap) {
			this.firstCourseMap = firstCourseMap;
		}

		public String getSubRoleName() {
			return subRoleName;
		}

		/**
		 * subRoleName is stored apart from shortName and roleId, and setting one leaves the others
		 * untouched.
		 */
		public void setSubRoleName(String subRoleName) {
			this.subRoleName = subRoleName;
		}
		
}
