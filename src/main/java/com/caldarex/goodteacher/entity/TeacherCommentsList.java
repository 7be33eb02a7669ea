/*
 * Holds one comment on a teacher: its id, body, time, type, whole-number star rating and praise
 * count, plus the commenter as a string map. Each comment also repeats the teacher-wide total
 * comment count and average star as text, so a screen can read them from any element of a list.
 * commentId and commentUserId can only be set.
 */
package com.caldarex.goodteacher.entity;

import java.util.Map;

/**
 * 老师的一条评论；评论总数和平均星级每条都带
 */
public class TeacherCommentsList {

	private String allCommentCount;// 评论总数
	private String avgStar;// 平均星级
	private String commentId;
	private String body;
	private String commentTime;
	private String commentUserId;
	/**
	 * TeacherCommentAdapter shows the type label only when this equals the text 3.
	 */
	private String type;
	private int star;
	private int totalPraise;
	/**
	 * The commenting user: userId, name, photo, roleId.
	 */
	private Map<String, String> userMap;

	public String getAllCommentCount() {
		return allCommentCount;
	}

	public void setAllCommentCount(String allCommentCount) {
		this.allCommentCount = allCommentCount;
	}

	public String getAvgStar() {
		return avgStar;
	}

	public void setAvgStar(String avgStar) {
		this.avgStar = avgStar;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getTotalPraise() {
		return totalPraise;
	}

	public void setTotalPraise(int totalPraise) {
		this.totalPraise = totalPraise;
	}

	public Map<String, String> getUserMap() {
		return userMap;
	}

	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
	}
}
