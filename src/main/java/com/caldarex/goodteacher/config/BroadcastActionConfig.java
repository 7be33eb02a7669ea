package com.caldarex.goodteacher.config;

/**
 * 应用内广播的 action
 */
public class BroadcastActionConfig {

	/** 注册或重置密码完成，关闭登录页 */
	public static final String REGISTER_SUCCESS = "com.caldarex.goodteacher.REGISTER_SUCCESS";
	/** 退出登录，关闭主页 */
	public static final String FINISH_PAGE = "com.caldarex.goodteacher.FINISH_PAGE";
	/** 再次关闭页面 */
	public static final String FINISH_AGAIN_PAGE = "com.caldarex.goodteacher.FINISH_AGAIN_PAGE";
	/** 断开 xmpp 连接 */
	public static final String UPDATA_XMPP_CONNECTION = "com.caldarex.goodteacher.UPDATA_XMPP_CONNECTION";
	/** 个人信息被修改 */
	public static final String QUERY_USER_INFO = "com.caldarex.goodteacher.QUERY_USER_INFO";
	/** 收到新消息，刷新消息列表 */
	public static final String XMPP_MESSAGE_LIST_UPDATA = "com.caldarex.goodteacher.XMPP_MESSAGE_LIST_UPDATA";
	/** 课程有变动，刷新老师课程列表 */
	public static final String UPDATE_TEACHER_COURSE_LIST = "com.caldarex.goodteacher.UPDATE_TEACHER_COURSE_LIST";
	/** 评论有变动，刷新主页评论 */
	public static final String UPDATE_TEACHER_DETAIL_COMMENT = "com.caldarex.goodteacher.UPDATE_TEACHER_DETAIL_COMMENT";

}
