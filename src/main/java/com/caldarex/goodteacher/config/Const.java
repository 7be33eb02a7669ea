package com.caldarex.goodteacher.config;

/**
 * 常量
 */
public class Const {

	/** "LoginUser" 中保存用户角色 id 的键 */
	public static final String ROLE_ID = "roleId";

}
