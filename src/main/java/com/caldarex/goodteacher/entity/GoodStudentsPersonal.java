/*
 * Holds the personal-center fields as strings plus a list of album image maps. Only name, sex and
 * birthday can be read back; roleId, userId and the image list have setters only.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

/**
 * 个人中心信息
 */
public class GoodStudentsPersonal {

	private String name;
	private String sex;
	private String roleId;
	private String userId;
	private String birthday;
	private List<Map<String, String>> mImageList;// 相册图片 id, image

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

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setmImageList(List<Map<String, String>> mImageList) {
		this.mImageList = mImageList;
	}
}
