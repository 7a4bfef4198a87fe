/*
 * Sends every server call of the app through one shared AsyncHttpClient, posting form parameters
 * to a single entry point whose route goes in the query string. Each endpoint method first calls
 * addPublic, which checks connectivity and sets the Cookie header that getCookie builds from the
 * user captured at class load, with stored preferences as the fallback. It then fills a
 * RequestParams and calls post with an anonymous AppHttpHandler that hands the response to the
 * caller's ResponseCallback. getAbsoluteUrl picks the base address from build signing, a debug
 * switch and switchDomain, which switchDomain() flips and persists so the choice outlives a
 * restart.
 */
package com.cyvolio.crystalandroid.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.callback.AppHttpHandler;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.AliPayOrderItemResp;
import com.cyvolio.crystalandroid.bean.AppConfigResp;
import com.cyvolio.crystalandroid.bean.BindPhoneResp;
import com.cyvolio.crystalandroid.bean.CommonResp;
import com.cyvolio.crystalandroid.bean.CrystalIncomeSummaryResp;
import com.cyvolio.crystalandroid.bean.CrystalMineInfoResp;
import com.cyvolio.crystalandroid.bean.CrystalRecordResp;
import com.cyvolio.crystalandroid.bean.DetectionDiggerResp;
import com.cyvolio.crystalandroid.bean.DeviceTokenResp;
import com.cyvolio.crystalandroid.bean.DevicesStatResp;
import com.cyvolio.crystalandroid.bean.GetPkgResp;
import com.cyvolio.crystalandroid.bean.GetWechatCashInfoResp;
import com.cyvolio.crystalandroid.bean.LastSpeedStatResp;
import com.cyvolio.crystalandroid.bean.MineActivityResp;
import com.cyvolio.crystalandroid.bean.MyAssetResp;
import com.cyvolio.crystalandroid.bean.PayOrderItemResp;
import com.cyvolio.crystalandroid.bean.PayStateResp;
import com.cyvolio.crystalandroid.bean.PriviledgeResp;
import com.cyvolio.crystalandroid.bean.ProduceStatResp;
import com.cyvolio.crystalandroid.bean.ReportStatResp;
import com.cyvolio.crystalandroid.bean.SystemMsgResp;
import com.cyvolio.crystalandroid.bean.VertifyImgResp;
import com.cyvolio.crystalandroid.config.GlobalConfig;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.ActivityUtil;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.crystalandroid.util.NetHelper;
import com.cyvolio.crystalandroid.util.PackageSignHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.XLLog;

import java.net.URLEncoder;

public class AppRestClient {

	/**
	 * Shared by all requests, so any header added here, the Cookie in particular, applies to every
	 * later call until it is replaced.
	 */
	public static AsyncHttpClient client;
	public static final String BASE_URL = "http://1-api.mining.example/index.php";
	public static final String STANDBY_URL = "http://2-api.mining.example/index.php";
	public static final String TEST_URL = "http://10.10.30.107/index.php";

	private static boolean isReal = true;
	/**
	 * Remembers that the disconnect toast was already shown, so addPublic shows it once per
	 * offline spell instead of on every request.
	 */
	private static boolean isToastNetworkDisconnect = false;
	/**
	 * Read once in the static block; getCurrentUser, getCookie and post all use this reference,
	 * and resetLoginInfo clears its data in place instead of replacing it.
	 */
	public static XLUserInfo copyUserInfo;

	/**
	 * True selects STANDBY_URL; restored at class load from Const.DOMAIN_URL and toggled by
	 * switchDomain().
	 */
	public static boolean switchDomain = false;
	static {
		client = new AsyncHttpClient();
		// 20000 ms, i.e. 20 seconds, for every request until setTimeout changes it.
		client.setTimeout(20000);
		// Only an exact match with STANDBY_URL selects the standby; an empty stored value or
		// BASE_URL keeps the default.
		if (PreferenceHelper.getInstance().getString(Const.DOMAIN_URL, "")
				.equals(STANDBY_URL)) {
			switchDomain = true;
		}
		copyUserInfo = XLUserUtil.getInstance().getCurrentUser();
	}

	public static void setTimeout(int value) {
		client.setTimeout(value);
	}

	public static void cancel(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * Puts a freshly built Cookie header on the shared client, so every later request carries the
	 * current user fields.
	 */
	public static void addAuth() {
		XLLog.log("AppRestClient", "add auth cookie");
		client.addHeader("Cookie", getCookie());
	}

	public static AsyncHttpClient getAsyncHttpClient() {
		return client;
	}

	public static void storeLoginInfo() {
		XLUserUtil.getInstance().getCurrentUser();
	}

	public static void resetLoginInfo() {
		copyUserInfo.clearUserData();
	}

	public static XLUserInfo getCurrentUser() {
		return copyUserInfo;
	}

	/**
	 * Builds the cookie from the captured user and falls back to stored preferences for each
	 * missing field. Example: an in-memory id of 0 with "42" stored gives userid=42. A blank
	 * nickname falls back to the user name and then to the stored nickname; the result is
	 * URL-encoded and used for nickname, usernick and usrname. With no user at all the id stays 0,
	 * and String.valueOf writes the null session id and nickname as the text null.
	 */
	public static String getCookie() {

		int userid = 0;
		String sessionid = null;
		String nickname = null;

		XLUserInfo userInfo = getCurrentUser();
		if (userInfo != null) {
			userid = userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserID);

			// 0 means the in-memory user holds no id, so the id saved in preferences is used
			// instead.
			if (userid == 0) {
				XLLog.w("test", "userInfo is clear");
				userid = Integer.valueOf(PreferenceHelper.getInstance()
						.getString(Const.USER_ID, "0"));
			}

			sessionid = userInfo
					.getStringValue(XLUserInfo.USERINFOKEY.SessionID);
			// Only the stored session id is URL-encoded here; a session id taken from the user
			// object is used as it is.
			if (TextUtils.isEmpty(sessionid)) {
				sessionid = URLEncoder.encode(PreferenceHelper.getInstance()
						.getString(Const.USER_SESSION_ID, ""));
			}
			nickname = userInfo
					.getStringValue(XLUserInfo.USERINFOKEY.NickName);
			if (TextUtils.isEmpty(nickname)) {
				nickname = userInfo
						.getStringValue(XLUserInfo.USERINFOKEY.UserName);
			}
			if (TextUtils.isEmpty(nickname)) {
				nickname = PreferenceHelper.getInstance().getString(
						Const.NICK_NAME, "");
			}
			nickname = URLEncoder.encode(nickname);
		}

		final String fmt = "sessionid=%1$s;userid=%2$s;origin=1;nickname=%3$s;usernick=%4$s;usrname=%5$s";
		return String.format(fmt, String.valueOf(sessionid),
				URLEncoder.encode(String.valueOf(userid)),
				String.valueOf(nickname), String.valueOf(nickname),
				String.valueOf(nickname));
	}

	/**
	 * Applies the same fallbacks as getCookie, but only reports whether a nonzero user id and a
	 * non-empty session id were both found; a null user gives false.
	 */
	public static boolean isCookieOK() {
		XLUserInfo userInfo = getCurrentUser();
		if (userInfo != null) {

			int userid = userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserID);

			if (userid == 0) {
				userid = Integer.valueOf(PreferenceHelper.getInstance()
						.getString(Const.USER_ID, "0"));
			}
			String sessionid = userInfo
					.getStringValue(XLUserInfo.USERINFOKEY.SessionID);
			if (TextUtils.isEmpty(sessionid)) {
				sessionid = PreferenceHelper.getInstance().getString(
						Const.USER_SESSION_ID, "");
			}
			if (userid != 0 && !TextUtils.isEmpty(sessionid)) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}

	}

	/**
	 * The endpoint methods below share one pattern: addPublic, then a RequestParams, then post
	 * with an anonymous AppHttpHandler subclass. The empty braces create that subclass, so its
	 * type argument stays readable at runtime through the generic superclass.
	 */
	public static void crystalIncomeSummary(
			ResponseCallback<CrystalIncomeSummaryResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("addgft", 1);
		post("r=mine/summary", params,
				new AppHttpHandler<CrystalIncomeSummaryResp>(
						callback) {
				});
	}

	public static void crystalMineInfo(
			ResponseCallback<CrystalMineInfoResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", 4);
		post("r=mine/info", params, new AppHttpHandler<CrystalMineInfoResp>(
				callback) {
		});
	}

	public static void openSecret(
			ResponseCallback<CommonResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		post("r=silver/play", params,
				new AppHttpHandler<CommonResp>(callback) {
				});

	}

	public static void lastSpeedStat(
			ResponseCallback<LastSpeedStatResp> callback, int type) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", 1);
		params.put("type", type);
		post("r=mine/speed_stat", params,
				new AppHttpHandler<LastSpeedStatResp>(callback) {
				});
	}

	public static void detectionHwAbility(
			ResponseCallback<DetectionDiggerResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		post("r=mine/ability", params,
				new AppHttpHandler<DetectionDiggerResp>(callback) {
				});
	}

	public static void privilege(
			ResponseCallback<PriviledgeResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", 1);
		// The version name is sent twice: here as ver, and again as appversion, which post adds to
		// every request.
		params.put("ver",
				AppInfoUtil.getVersionName(CrystalApplication.getInstance()));
		post("r=usr/privilege", params,
				new AppHttpHandler<PriviledgeResp>(callback) {
				});
	}

	public static void getDevicesTotalStat(
			ResponseCallback<DevicesStatResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		// This method and getDevicesStat call the same route; this one sends total=1 where
		// getDevicesStat sends a type.
		params.put("total", "1");
		params.put("v", 3);
		post("r=mine/devices_stat", params,
				new AppHttpHandler<DevicesStatResp>(callback) {
				});
	}

	public static void getDevicesStat(
			ResponseCallback<DevicesStatResp> callback, int type) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("v", 3);
		post("r=mine/devices_stat", params,
				new AppHttpHandler<DevicesStatResp>(callback) {
				});
	}

	public static void getProduceStat(
			ResponseCallback<ProduceStatResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		post("r=mine/produce_stat", params,
				new AppHttpHandler<ProduceStatResp>(callback) {
				});
	}

	public static void getSystemMsg(long id, int page, int pageSize,
			ResponseCallback<SystemMsgResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", 1);
		params.put("id", id);
		params.put("p", page);
		params.put("ps", pageSize);
		post("r=sys/msg", params, new AppHttpHandler<SystemMsgResp>(
				callback) {
		});
	}

	public static void getMyAsset(
			ResponseCallback<MyAssetResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", 2);
		post("r=usr/asset", params, new AppHttpHandler<MyAssetResp>(
				callback) {
		});
	}

	public static void collectCrystal(
			ResponseCallback<CommonResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		post("r=mine/collect", params,
				new AppHttpHandler<CommonResp>(callback) {
				});
	}

	public static void getPkg(ResponseCallback<GetPkgResp> callback , String v , double money) {
		addPublic();
		RequestParams params = new RequestParams();
		// The route travels twice, once in the query that post builds and once as the r form
		// field.
		params.put("r", "usr/drawpkg");
		params.put("v", v);
		params.put("m", money);
		post("r=usr/drawpkg", params, new AppHttpHandler<GetPkgResp>(callback) {
		});
	}
	public static void getCashInfo(ResponseCallback<GetWechatCashInfoResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", "1");
		post("r=usr/drawcashInfo", params, new AppHttpHandler<GetWechatCashInfoResp>(callback) {
		});
	}
	public static void loadCrystalRecord(int filter, int page, int pageSize,
			ResponseCallback<CrystalRecordResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("tp", filter);
		params.put("p", page);
		params.put("ps", pageSize);
		post("r=usr/assetio", params, new AppHttpHandler<CrystalRecordResp>(
				callback) {
		});
	}

	public static void reportStat(int actionid,
			ResponseCallback<ReportStatResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("actid", actionid);
		post("r=usr/hand", params, new AppHttpHandler<ReportStatResp>(
				callback) {
		});
	}

	public static void reportMineActivity(long stayTime, long delayTime,
			ResponseCallback<MineActivityResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", 1);
		params.put("t", stayTime);
		params.put("dl", delayTime);
		post("r=usr/reportPlayTime", params, new AppHttpHandler<MineActivityResp>(
				callback) {
		});
	}
	
	public static void reportLoadingMineActivity(long loadTime,int isCache,
			ResponseCallback<MineActivityResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", 1);
		params.put("t", loadTime);
		params.put("cache", isCache);
		post("r=usr/reportLoadTime", params, new AppHttpHandler<MineActivityResp>(
				callback) {
		});
	}
	
	/**
	 * The wx and ali submit and query methods differ only in route and response bean.
	 */
	public static void getSubmitOrder(String goods_id, int goods_num,int srcid,
			ResponseCallback<PayOrderItemResp> PayOrderCallback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("goods_id", goods_id);
		params.put("goods_num", goods_num);
		params.put("srcid", srcid);
		post("r=appPay/wxSubmitOrder", params, new AppHttpHandler<PayOrderItemResp>(
				PayOrderCallback) {
		});
	}

	public static void getAliSubmitOrder(String goods_id, int goods_num,int srcid,
			ResponseCallback<AliPayOrderItemResp> PayOrderCallback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("goods_id", goods_id);
		params.put("goods_num", goods_num);
		params.put("srcid", srcid);
		post("r=appPay/aliSubmitOrder", params, new AppHttpHandler<AliPayOrderItemResp>(
				PayOrderCallback) {
		});
	}

	public static void getQueryOrder(String order_id,
			ResponseCallback<PayStateResp> QueryOrderCallback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		post("r=appPay/wxQueryOrder", params, new AppHttpHandler<PayStateResp>(
				QueryOrderCallback) {
		});
	}

	public static void getAliQueryOrder(String order_id,
			ResponseCallback<PayStateResp> QueryOrderCallback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		post("r=appPay/aliQueryOrder", params, new AppHttpHandler<PayStateResp>(
				QueryOrderCallback) {
		});
	}
	
	public static void bindPhone(String phone, String vcode , int type,
			ResponseCallback<BindPhoneResp> bindPhoneCallback) {
		addPublic();
		// The behavior report is sent before the bind request, whether or not the binding later
		// succeeds.
		ReportUtil.reportUserBehavior(ReportActionId.HAND_BIND_PHONE);
		RequestParams parames = new RequestParams();
		parames.put("phone", phone);
		parames.put("vcode", vcode);
		parames.put("type", type);
		post("r=usr/bindPhone", parames, new AppHttpHandler<BindPhoneResp>(
				bindPhoneCallback) {
		});
	}

	public static void getApplyCode(String phone, int type, int check,
			ResponseCallback<CommonResp> callback) {
		addPublic();
		RequestParams parames = new RequestParams();
		parames.put("phone", phone);
		parames.put("type",type);
		parames.put("check", check);
		post("r=sys/applyCode", parames, new AppHttpHandler<CommonResp>(
				callback) {
		});
	}

	public static void getcheckCode(String phone, String vcode,
			ResponseCallback<CommonResp> checkCodeCallback) {
		addPublic();
		RequestParams parames = new RequestParams();
		parames.put("phone", phone);
		parames.put("vcode", vcode);
		post("r=sys/checkCode", parames, new AppHttpHandler<CommonResp>(
				checkCodeCallback) {
		});
	}

	/**
	 * Only the old verification code stands for the current phone; the user comes from the cookie.
	 */
	public static void getmodifyPhone(String o_vcode, String n_phone,
			String n_vcode, ResponseCallback<CommonResp> modifyPhoneCallback) {
		addPublic();
		RequestParams parames = new RequestParams();
		parames.put("n_phone", n_phone);
		parames.put("o_vcode", o_vcode);
		parames.put("n_vcode", n_vcode);
		post("r=usr/modifyPhone", parames, new AppHttpHandler<CommonResp>(
				modifyPhoneCallback) {
		});
	}
	
	public static void getAppConfig(ResponseCallback<AppConfigResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		post("r=sys/config", params, new AppHttpHandler<AppConfigResp>(callback) {
		});
	}
	
	public static void reportDeviceToken(int version,int type, String appVersion , String deviceToken , ResponseCallback<DeviceTokenResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", version);
		params.put("c", type);
		params.put("dtn", deviceToken);
		params.put("appv", appVersion);
		post("r=usr/reportDevice", params, new AppHttpHandler<DeviceTokenResp>(callback) {
		});
		
	}
	
	public static void removeDeviceToken(int version,String userid , ResponseCallback<DeviceTokenResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		params.put("v", version);
		params.put("userid", userid);
		post("r=usr/removeToken", params, new AppHttpHandler<DeviceTokenResp>(callback) {
		});
		
	}

	public static void getVtifyUrl(
			ResponseCallback<VertifyImgResp> callback) {
		addPublic();
		RequestParams params = new RequestParams();
		post("r=verify/getImgUrl", params, new AppHttpHandler<VertifyImgResp>(
				callback) {
		});
	}

	public static void getBindVertifySMS(String key_code, String verify_code,
			String phone, ResponseCallback<CommonResp> bindPhoneCallback) {
		addPublic();
		// Replaces the Cookie header that addPublic just set with one that adds VERIFY_KEY.
		// Because the client is shared, this cookie stays on later requests until addAuth sets the
		// header again. When offline, addPublic sets no header, but this line still builds one.
		client.addHeader("Cookie", getCookie() + ";VERIFY_KEY=" + key_code);
		RequestParams parames = new RequestParams();
		parames.put("img_code", verify_code);
		parames.put("phone", phone);
		post("r=verify/sendSmsCode", parames, new AppHttpHandler<CommonResp>(
				bindPhoneCallback) {
		});
	}

	/**
	 * Unlike post, this adds neither appversion nor the route as a query; url goes only to
	 * getAbsoluteUrl.
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Appends the route after "?", so that r=mine/summary is requested as the chosen base address
	 * followed by ?r=mine/summary, and adds appversion to the form fields. With no captured user
	 * the request is dropped and the callback never runs.
	 */
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		params.put("appversion",
				AppInfoUtil.getVersionName(CrystalApplication.getInstance()));
		XLUserInfo userInfo = getCurrentUser();
		if (userInfo != null) {
			client.post(getAbsoluteUrl(url) + "?" + url, params,
					responseHandler);
		}
	}

	/**
	 * Offline, this shows the toast only on the first of several offline calls in a row and leaves
	 * the cookie as it was; the caller still goes on to post. Online, it clears the flag so the
	 * next outage shows the toast again, and it refreshes the cookie.
	 */
	private static void addPublic() {
		if (!NetHelper.isNetworkAvailable(CrystalApplication.getInstance())) {
			if (!isToastNetworkDisconnect) {
				Toast.makeText(CrystalApplication.getInstance(), "网络已经断开",
						Toast.LENGTH_SHORT).show();
			}
			isToastNetworkDisconnect = true;
		} else {
			isToastNetworkDisconnect = false;
			addAuth();
		}
	}

	/**
	 * Returns only the base address. A release-signed build uses STANDBY_URL or BASE_URL depending
	 * on switchDomain. Any other build uses TEST_URL while the crystal debug switch is on, and the
	 * same pair otherwise. post adds the route.
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		if (PackageSignHelper.isRelease(CrystalApplication.getInstance())) {
			if (switchDomain) {
				return STANDBY_URL;
			} else {
				return BASE_URL;
			}

		} else {
			if (GlobalConfig.getInstance().getCrystalDebugOpen()) {
				return TEST_URL;
			} else {
				if (switchDomain) {
					return STANDBY_URL;
				} else {
					return BASE_URL;
				}
			}

		}

	}
	
	/**
	 * Release builds, and other builds with the debug switch off, get the fixed domain with its
	 * leading dot. With the switch on, they get the host of TEST_URL without a dot.
	 */
	public static String getDomain() {
		String domain = ".mining.example";
		if (!PackageSignHelper.isRelease(CrystalApplication.getInstance())) {
			if (GlobalConfig.getInstance().getCrystalDebugOpen()) {
				domain = Uri.parse(TEST_URL).getHost();
			}
		}
		return domain;
	}

	/**
	 * Whether a web page may issue crystalcmd commands: the app's own asset pages, pages of the
	 * API domain (getDomain) and pages on the host that the screen opened.
	 */
	public static boolean isAppPage(String pageUrl, String openedUrl) {
		if (pageUrl == null) {
			return false;
		}
		if (pageUrl.startsWith("file:///android_asset/")) {
			return true;
		}
		// A leading dot goes on both sides, so only the domain itself or its subdomains match.
		// Under domain .b, host a.b becomes .a.b and matches, while host xb becomes .xb and does
		// not. Failing that, the page must be on exactly the host of openedUrl. A URL with no
		// host, such as data: or javascript:, is refused.
		String host = Uri.parse(pageUrl).getHost();
		String domain = getDomain();
		return host != null && (("." + host).endsWith(domain.startsWith(".") ? domain : "." + domain)
				|| openedUrl != null && host.equals(Uri.parse(openedUrl).getHost()));
	}

	/**
	 * Flips the choice and saves the matching address, so the static block restores it on the next
	 * start; requests already sent keep their old address.
	 */
	public static void switchDomain() {
		switchDomain = !switchDomain;
		if (switchDomain) {
			PreferenceHelper.getInstance().setString(Const.DOMAIN_URL,
					STANDBY_URL);
		} else {
			PreferenceHelper.getInstance().setString(Const.DOMAIN_URL, BASE_URL);
		}
	}

	/**
	 * Writes the current choice back to Const.DOMAIN_URL only when running in the process with
	 * this name; other processes leave the stored value untouched.
	 */
	public static void init() {
		String proname = ActivityUtil
				.getCurProcessName(CrystalApplication.getInstance());
		if (proname.equals("com.cyvolio.redcrystalandroid")) {
			PreferenceHelper.getInstance().setString(Const.DOMAIN_URL,
					switchDomain ? STANDBY_URL : BASE_URL);
		}
	}
}
