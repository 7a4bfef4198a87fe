/*
 * Declares static native entry points that let Java code call into native code for UI events such
 * as box shaking, crystal and silver changes and ore machine updates. Every argument crosses the
 * boundary as a String, counts and positions included, so callers convert numbers before calling.
 */
package com.cyvolio.crystalandroid.api;

public class JniHelper {

	public native static void shakeBox();

	public native static void revenge(String userId);// 复仇

	public native static void SendInfo(String userId);

	public native static void ShowGetCrystalAnimate(String crystalCount, String decCrystal);

	public native static void changeDiamon(String add, String dec);// 宝石变化

	public native static void changeSilver(String add, String dec);

	public native static void setThiefPush(String thiefPush);// 小偷推送

	public native static void refreshMainUI();

	public native static void shakeWebViewDidDismiss();

	public native static void oreMachineStartWork(String position,
			String name, String cmid, String digTime);

	public native static void RefreshBox(String boxCount, String oreMachineStatus);

	public native static void refreshEntry();

	public native static void startSteal();// 开始偷取

	public native static void closeShakingWebViewFlag();

	public native static void verification(String position);

}
