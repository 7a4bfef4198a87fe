/*
 * Action ids for the user-behaviour report, passed unchanged through
 * ReportUtil.reportUserBehavior. They run from 1 to 17 with no gaps or repeats, so a new action
 * needs an unused number and an existing one must keep its value.
 */
package com.cyvolio.crystalandroid.report;

/**
 * 用户行为上报（r=usr/hand）的 actid
 */
public class ReportActionId {
	public static final int HAND_REGISTER_BEGIN = 1; // 开始注册
	public static final int HAND_REGISTER_BIND = 2; // 注册后绑定手机
	public static final int HAND_REGISTER_BIND_SUCC = 3; // 注册绑定成功
	public static final int HAND_BIND_PHONE = 4; // 提交绑定手机
	public static final int HAND_BIND_PHONE_FAIL = 5; // 绑定手机失败
	public static final int SEND_VOICE_CODE = 6; // 获取语音验证码
	public static final int HAND_MODIFY_PHONE = 7; // 开始更换手机
	public static final int HAND_MODIFY_PHONE_SUCC = 8; // 更换手机成功
	public static final int HAND_CLICK_TIXIAN = 9; // 点击提现
	public static final int HAND_CLICK_TIXIAN_SHARE = 10; // 提现后点击分享
	public static final int HAND_CLICK_TIXIAN_SHARE_FRIEND = 11; // 分享给微信好友
	public static final int HAND_CLICK_TIXIAN_SHARE_SNS = 12; // 分享到朋友圈
	public static final int HAND_CLICK_YIYUANDUOBAO = 13; // 点击一元夺宝
	public static final int HAND_TIPS_SHOW = 14; // 矿机能力提示显示
	public static final int HAND_TIPS_CLICK = 15; // 矿机能力提示点击
	public static final int BOX_INDEX = 16; // 游戏中点击宝箱
	public static final int COLLECT = 17; // 游戏中点击收取
}
