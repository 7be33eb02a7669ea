/*
 * Holds a teacher's introduction as plain data: album images as a list of string maps, one video
 * as a string map and a text description, all filled in through setters.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

/**
 * 老师介绍：相册、视频、文字描述
 */
public class TeacherIntroduction {

	private List<Map<String, String>> imageList;// 相册图片 id, image
	/**
	 * One video: image, url.
	 */
	private Map<String, String> videoMap;
	private String description;

	public List<Map<String, String>> getImageList() {
		return imageList;
	}

	public void setImageList(List<Map<String, String>> imageList) {
		this.imageList = imageList;
	}

	public void setVideoMap(Map<String, String> videoMap) {
		this.videoMap = videoMap;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
