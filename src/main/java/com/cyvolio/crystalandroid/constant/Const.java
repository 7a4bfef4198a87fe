/*
 * Shared constants: the string keys name preference entries, and the rest are fixed values plus
 * one assignable field for the latest order number.
 */
package com.cyvolio.crystalandroid.constant;

public class Const {
	// 偏好设置的键
	public static final String IS_FIRST_TIME = "is_first_time";
	public static final String DOMAIN_URL = "domain_url";
	public static final String USER_ID = "user_id";
	public static final String USER_MID = "user_mid";
	public static final String USER_SESSION_ID = "user_session_id";
	public static final String NICK_NAME = "nick_name";
	public static final String USER_ACCOUNT = "user_account";
	public static final String USER_PASSWD = "user_passwd";
	public static final String USER_PHONE = "user_phone";
	public static final String USER_CHECK_PHONE = "user_check_phone";
	public static final String IMG_URL = "img_url";
	public static final String LOGIN_FROM = "login_from";
	public static final String BAO_INFO_URL = "bao_info_url";
	public static final String FIRST_SHOW_DIGGERTOAST_TIME = "first_show_diggertoast_time";
	public static final String MAX_SYS_MSG_ID = "max_sys_msg_id";
	public static final String TITLE_NEW = "title_new";
	public static final String MSG_NEW = "msg_new";
	public static final String SHARE_CRYSTAL_NEW = "share_crystal_new";
	public static final String PUSH_MSG = "push_msg";
	/**
	 * Followed by the user's mid.
	 */
	public static final String UN_SHOW_CRYSTAL_GUIDE = "un_show_crystal_guide_";
	/**
	 * ORDER_ID is a preference key, while ORDER_ID_VALUE below is a plain static field held only
	 * in memory, starting empty in each new process.
	 */
	public static final String ORDER_ID = "order_id";

	/**
	 * LOGIN_FROM 的值：微信登录
	 */
	public static final String LOGIN_FROM_WX = "wx";

	/**
	 * 最近一次提交的订单号
	 */
	public static String ORDER_ID_VALUE = "";

	/**
	 * 用户权限：关键客户
	 */
	public static final int KEY_CLIENT = 1;

	/**
	 * 验证码类型：短信、语音
	 */
	public static final int TYPE_MMS = 0;
	/**
	 * TYPE_MMS and TYPE_VOICE choose how a verification code is delivered; KEY_CLIENT also equals
	 * 1 but belongs to a different field, the user privilege.
	 */
	public static final int TYPE_VOICE = 1;

	/**
	 * Fixed number of items per page.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * 矿场停留多少秒以上上报一次游戏时长
	 */
	public static final long MINE_ACTIVITY_TIME = 60;
}
