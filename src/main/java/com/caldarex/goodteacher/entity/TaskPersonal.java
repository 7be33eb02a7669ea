/*
 * Holds one task as plain fields with getters and setters and no logic of its own. Every field
 * starts null or false, so each getter returns null, or false for status, until its setter runs.
 * Attachments come in two slots each for image, video and audio. Counts, points and distance are
 * strings, and the map and list fields carry string pairs filled by whoever builds the object.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

public class TaskPersonal {
       
	   /**
	    * Unlike the other fields, this name starts with a capital T, so setTaskId can write it
	    * without "this" because the parameter taskId differs in case.
	    */
	   private String  TaskId;
       private String  taskName;
       private String  content;
       private String  attacheimgurl01;
       private String  attacheimgurl02;
       private String  attachevideourl01;
       private String  attachevideourl02;
       private String  attacheaudiourl02;
       private String  attacheaudiourl01;
       /**
        * allCount and totalsolution are kept as text, so callers must parse them before doing any
        * counting.
        */
       private String  allCount ;
       /**
        * This is a primitive boolean read through isStatus, so it is false until setStatus(true)
        * is called.
        */
       private boolean status;
       private Map<String,String> locationMap;
       /**
        * Stored as a plain string; no check here ties it to an entry in solvedMap or teacherList.
        */
       private String  solveduserfloor;//我可以采纳的id
       private String  totalsolution;
       private String  rewardpoints;//奖励积分
       private String  videoThumbnail;//视频封面
       private String  createTime;
       private  Map<String,String> computeTimeMap;
       /**
        * teacherList is null until setTeacherList runs, so check it before iterating.
        */
       private  List<Map<String,String>> teacherList;
       private  Map<String,String>  solvedMap;//最佳答案
       
       //个人发布作业专用
       private String mile;
       private Map<String,String> mapUser = null;
       
       
		/**
		 * Returns the stored map itself, so changes made through it reach this task.
		 */
		public Map<String, String> getMapUser() {
			return mapUser;
		}

		public void setMapUser(Map<String, String> mapUser) {
			this.mapUser = mapUser;
		}

		public String getRewardpoints() {
			return rewardpoints;
		}

		public void setRewardpoints(String rewardpoints) {
			this.rewardpoints = rewardpoints;
		}

		public String getAttacheimgurl01() {
			return attacheimgurl01;
		}

		public void setAttacheimgurl01(String attacheimgurl01) {
			this.attacheimgurl01 = attacheimgurl01;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getAttacheimgurl02() {
			return attacheimgurl02;
		}

		public void setAttacheimgurl02(String attacheimgurl02) {
			this.attacheimgurl02 = attacheimgurl02;
		}

		public Map<String, String> getComputeTimeMap() {
			return computeTimeMap;
		}

		public void setComputeTimeMap(Map<String, String> computeTimeMap) {
			this.computeTimeMap = computeTimeMap;
		}

		public String getAttachevideourl01() {
			return attachevideourl01;
		}

		public void setAttachevideourl01(String attachevideourl01) {
			this.attachevideourl01 = attachevideourl01;
		}

		public Map<String, String> getLocationMap() {
			return locationMap;
		}

		public void setLocationMap(Map<String, String> locationMap) {
			this.locationMap = locationMap;
		}

		public Map<String, String> getSolvedMap() {
			return solvedMap;
		}

		public void setSolvedMap(Map<String, String> solvedMap) {
			this.solvedMap = solvedMap;
		}

		public String getSolveduserfloor() {
			return solveduserfloor;
		}

		public void setSolveduserfloor(String solveduserfloor) {
			this.solveduserfloor = solveduserfloor;
		}

		public boolean isStatus() {
			return status;
		}

		public void setStatus(boolean status) {
			this.status = status;
		}

		public String getAttachevideourl02() {
			return attachevideourl02;
		}

		public void setAttachevideourl02(String attachevideourl02) {
			this.attachevideourl02 = attachevideourl02;
		}

		public String getAttacheaudiourl02() {
			return attacheaudiourl02;
		}

		public void setAttacheaudiourl02(String attacheaudiourl02) {
			this.attacheaudiourl02 = attacheaudiourl02;
		}

		public String getAttacheaudiourl01() {
			return attacheaudiourl01;
		}

		public void setAttacheaudiourl01(String attacheaudiourl01) {
			this.attacheaudiourl01 = attacheaudiourl01;
		}

		public String getTaskId() {
			return TaskId;
		}

		public void setTaskId(String taskId) {
			TaskId = taskId;
		}

		public String getTaskName() {
			return taskName;
		}

		public void setTaskName(String taskName) {
			this.taskName = taskName;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTotalsolution() {
			return totalsolution;
		}

		public void setTotalsolution(String totalsolution) {
			this.totalsolution = totalsolution;
		}

		/**
		 * Returns the list reference as stored, so edits made through it change this task.
		 */
		public List<Map<String, String>> getTeacherList() {
			return teacherList;
		}

		public void setTeacherList(List<Map<String, String>> teacherList) {
			this.teacherList = teacherList;
		}

		public String getAllCount() {
			return allCount;
		}

		public void setAllCount(String allCount) {
			this.allCount = allCount;
		}

		/**
		 * This class does not tie videoThumbnail to either video slot.
		 */
		public String getVideoThumbnail() {
			return videoThumbnail;
		}

		public void setVideoThumbnail(String videoThumbnail) {
			this.videoThumbnail = videoThumbnail;
		}

		public String getMile() {
			return mile;
		}

		/**
		 * mile is a string, so any distance comparison needs the caller to parse it.
		 */
		public void setMile(String mile) {
			this.mile = mile;
		}
}
