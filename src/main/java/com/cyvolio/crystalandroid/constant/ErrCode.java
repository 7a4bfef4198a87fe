/*
 * Result codes for the r field of CommonResp, with OK as 0.
 */
package com.cyvolio.crystalandroid.constant;

/**
 * 服务端返回码（CommonResp 的 r）
 */
public class ErrCode {
	public static final int OK = 0;
	/**
	 * 手机号无效（申请验证码时）
	 */
	public static final int WHITE_FAIL_OLDPRIVILEGE = -1;
}
