/*
 * Describes a home-page course category with its id, parent id, name and three icon strings, and
 * nests its child categories as objects of the same type, so the tree can be walked recursively.
 * Only the id, name and child list can be read back.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;

/**
 * 首页课程分类，一级分类带子分类
 */
public class HomeInfo {

	private String id;
	private String parentId;
	private String name;
	private String icon;
	private String small_icon;
	private String small_active_icon;
	/**
	 * Null when the category has no children.
	 */
	private List<HomeInfo> childCategory;// 子分类

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setSmall_icon(String small_icon) {
		this.small_icon = small_icon;
	}

	public void setSmall_active_icon(String small_active_icon) {
		this.small_active_icon = small_active_icon;
	}

	public List<HomeInfo> getChildCategory() {
		return childCategory;
	}

	public void setChildCategory(List<HomeInfo> childCategory) {
		this.childCategory = childCategory;
	}
}
