/*
 * Carries one homework detail as string maps for the task, its publisher, time data and location,
 * plus a list of teacher maps and a list of CommentList answers. Every field has a setter, and
 * none has a getter here.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

/**
 * 作业详情
 */
public class TaskDetail {

	private Map<String, String> taskMap;// 作业内容
	private Map<String, String> userMap;// 发布人
	private Map<String, String> computeTimeMap;
	private List<Map<String, String>> teacherList;
	private Map<String, String> locationMap;
	private List<CommentList> commentList;// 解答

	public void setTaskMap(Map<String, String> taskMap) {
		this.taskMap = taskMap;
	}

	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
	}

	public void setComputeTimeMap(Map<String, String> computeTimeMap) {
		this.computeTimeMap = computeTimeMap;
	}

	public void setTeacherList(List<Map<String, String>> teacherList) {
		this.teacherList = teacherList;
	}

	public void setLocationMap(Map<String, String> locationMap) {
		this.locationMap = locationMap;
	}

	public void setCommentList(List<CommentList> commentList) {
		this.commentList = commentList;
	}
}
