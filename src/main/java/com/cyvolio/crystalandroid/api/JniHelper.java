package com.cyvolio.crystalandroid.api;

public class JniHelper {

	public native static void shakeBox();

	public native static void revenge(String userId);// 复仇

	public native static void SendInfo(String userId);

	public native static void ShowGetCrystalAnimate(String type, String crystal);

	public native static void changeDiamon(String boxId, String reason);// 宝石变化

	public native static void changeSilver(String silverRandId, String reason);

	public native static void setThiefPush(String user);// 小偷推送

	public native static void refreshMainUI();

	public native static void shakeWebViewDidDismiss();

	public native static void oreMachineStartWork(String str_userId,
			String boxId, String oreMachineParamAp, String extra);

	public native static void RefreshBox(String machineId, String time);

	public native static void refreshEntry();

	public native static void startSteal();// 开始偷取

	public native static void closeShakingWebViewFlag();

	public native static void verification(String user);

}
