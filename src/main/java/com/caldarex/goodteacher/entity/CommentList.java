/*
 * Carries one comment as plain fields with getters and setters and no logic of its own. Replies
 * nest as a tree: subList holds child CommentList objects with the same fields. parentId and
 * dialogId are kept as strings that the class never checks.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

//课程，或者作业评论内容
public class CommentList {

    private String id;
    private String body;
    private String createTime;
    private String type;
    /**
     * Defaults to false, so a comment that is never passed to setStandard reads as not standard.
     */
    private boolean isStandard = false;// 作业专用，是否标准答案
    private String parentId;
    private String editTime;
    /**
     * computeTimeMap and userMap hold string key/value pairs whose keys are chosen by the code
     * that fills them.
     */
    private Map<String, String> computeTimeMap;
    private Map<String, String> userMap;
    private String dialogId;
    /**
     * totalreply starts as the empty string rather than null, so getTotalreply returns a non-null
     * value until a setter passes null.
     */
    private String totalreply = "";
    
    /**
     * Attachments come in fixed pairs, with two slots each for image, video and audio, all kept as
     * strings.
     */
    private String attacheimgurl01;
    private String attacheimgurl02;
    private String attachevideourl01;
    private String attachevideourl02;
    private String attacheaudiourl01;
    private String attacheaudiourl02;
    private String videoThumbnail;

    
    /**
     * subList stays null until setSubList is called, so callers should check for null before
     * walking the replies.
     */
    private List<CommentList> subList = null;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Map<String, String> getComputeTimeMap() {
		return computeTimeMap;
	}

	public void setComputeTimeMap(Map<String, String> computeTimeMap) {
		this.computeTimeMap = computeTimeMap;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getEditTime() {
		return editTime;
	}

	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}

	public Map<String, String> getUserMap() {
		return userMap;
	}

	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
	}

	public String getDialogId() {
		return dialogId;
	}

	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}

	public String getTotalreply() {
		return totalreply;
	}

	public void setTotalreply(String totalreply) {
		this.totalreply = totalreply;
	}

	public String getAttacheimgurl01() {
		return attacheimgurl01;
	}

	public void setAttacheimgurl01(String attacheimgurl01) {
		this.attacheimgurl01 = attacheimgurl01;
	}

	public String getAttacheimgurl02() {
		return attacheimgurl02;
	}

	public void setAttacheimgurl02(String attacheimgurl02) {
		this.attacheimgurl02 = attacheimgurl02;
	}

	public String getAttachevideourl01() {
		return attachevideourl01;
	}

	public void setAttachevideourl01(String attachevideourl01) {
		this.attachevideourl01 = attachevideourl01;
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


	/**
	 * Returns the stored list reference itself, so changes made through it show up in this object.
	 */
	public List<CommentList> getSubList() {
		return subList;
	}

	public void setSubList(List<CommentList> subList) {
		this.subList = subList;
	}

	public boolean isStandard() {
		return isStandard;
	}

	/**
	 * The boolean follows the bean naming pattern: isStandard reads it and setStandard writes it.
	 */
	public void setStandard(boolean isStandard) {
		this.isStandard = isStandard;
	}

	public String getVideoThumbnail() {
		return videoThumbnail;
	}

	/**
	 * videoThumbnail is stored as given, and this class does not tie it to either video slot.
	 */
	public void setVideoThumbnail(String videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}
	
	
 
}
