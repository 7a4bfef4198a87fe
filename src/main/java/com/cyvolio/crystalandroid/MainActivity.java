/*
 * Main screen that sits over a sliding menu and shows crystal and silver mining figures. onCreate
 * builds the menu and views, registers for push, and reports the push token. It also loads system
 * messages to decide the "new" dot and registers a game-report receiver. While the activity is
 * resumed and the network is up, a handler loop calls crystalMineInfo every 300 seconds; that call
 * replaces the stored CrystalMineInfoResp, redraws the counters and box icon, and remembers the
 * activity id. Clicks go through onClick to the game, device pages, asset page or help pages, and
 * several per-user preference keys carry seen and new state between visits.
 */
package com.cyvolio.crystalandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.BaseFragment;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.app.SlideBaseActivity;
import com.cyvolio.crystalandroid.bean.CommonResp;
import com.cyvolio.crystalandroid.bean.CrystalMineInfoResp;
import com.cyvolio.crystalandroid.bean.DetectionHWAbility;
import com.cyvolio.crystalandroid.bean.DeviceTokenResp;
import com.cyvolio.crystalandroid.bean.DeviceType;
import com.cyvolio.crystalandroid.bean.DevicesStatResp;
import com.cyvolio.crystalandroid.bean.Msg;
import com.cyvolio.crystalandroid.bean.SystemMsgResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.dao.DBHelper;
import com.cyvolio.crystalandroid.dialog.XLOneButtonDialog;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.crystalandroid.util.DisplayUtil;
import com.cyvolio.crystalandroid.util.HandlerUtil;
import com.cyvolio.crystalandroid.util.ImageDownLoader;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.crystalandroid.view.TitlebarHolder;
import com.cyvolio.redcrystalandroid.R;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Serves as the click listener for every view wired in binddingUI and initView, and as the
 * listener for both StaticHandlers built on it.
 */
public class MainActivity extends SlideBaseActivity implements HandlerUtil.MessageListener, View.OnClickListener {
	
	protected static final String TAG = "MainActivity";
	
	/**
	 * Static, so the value outlives this instance; checkIfHasNewVersion writes it and
	 * changeMsgNewVisible reads it to keep the "new" dot shown.
	 */
	public static boolean HasNewVersion = false;//是否有新版本更新
	
	/**
	 * Both methods only log; they do not touch the polling loop that the activity's own startUpdte
	 * and stopUpdte control.
	 */
	public static class MainFragment extends BaseFragment {
		public void startUpdte() {
			XLLog.log(TAG, "startUpdte");
		}
	    
	    public void stopUpdte() {
	    	XLLog.log(TAG, "stopUpdte");
		}
	   
	}
	
	@Override
	public Resources getResources() {
		// Every call resets the shared Resources to a default Configuration (for example fontScale
		// 1), so the user's system font scale is overridden.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
	
	private View secret_view;
	private ImageView ivMyNew;
	private boolean isFromWelcomeActivity;
	private TextView headerTipsTextView;
	private View headerTipsView;
	private TextView tvGuide, tvBoxIncome, tvZHUANQIANBAOCollected, tvZHUANQIANBAOSpeed;
	private ImageView inner_circle;
	private View zhuanqianbaoSpeed;
	PreferenceHelper pref;
	private View info_crystal;
	private TextView tvSecretCollect, tvCrystalUncollected, tvSecretUncollected;
	private View crystalCollect,mHWDiggerView;
	private ImageView ivCrystalBox;
	private View btnCrystalEnterMine,upgrade;
	private TextView openZQB;
	
	private RelativeLayout rlRoot;
	private TitlebarHolder mTitlebar;

	public static void startActivity(BaseActivity baseActivity,boolean isFromWelcomeActivity) {
		Intent intent = new Intent(baseActivity, MainActivity.class);
		// onCreate reads this extra back; when it is true the transition also runs without
		// animation.
		intent.putExtra("isFromWelcomeActivity", isFromWelcomeActivity);
		if(isFromWelcomeActivity){
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		baseActivity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		//初始化bugly，设置userId
		CrashReport.setUserId(PreferenceHelper.getInstance().getString(Const.USER_MID, "unknow"));
		initSlidingMenu(savedInstanceState);
		isFromWelcomeActivity=getIntent().getBooleanExtra("isFromWelcomeActivity", false);
		initView();
		// Must be set before updateData below, which reads the highest stored message id from it.
		dbHelper=DBHelper.getInstance(this);
		 
		UmengUpdateAgent.update(this);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// mRegisterCallback reports the token once registration completes; the check below reports
		// right away if an id already exists, so the token can be sent on both paths.
		mPushAgent.enable(mRegisterCallback);
		String device_token = mPushAgent.getRegistrationId();
		String appVersion=AppInfoUtil.getVersionName(MainActivity.this);
		if (device_token!=null&&!device_token.equals(""))reportDeviceToken(appVersion, device_token);
	
		// While this placeholder is stored, the hw_digger click does nothing; the first successful
		// crystalMineInfo response replaces the object.
		mCrystalMineInfoResp.fake = true;
		updateData();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(GameReportBR.GAMECPP_REPORTACTION);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mGameReportBR, filter);
	}
	
	
	
	//友盟推送
	private PushAgent mPushAgent;
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void doDisNetworkConnected() {
		super.doDisNetworkConnected();
		// Losing the network stops polling, and reconnecting restarts it; the isUpdating guard
		// stops a reconnect during resume from starting a second loop.
		stopUpdte();
	}
	@Override
	protected void doNetworkConnected() {
		super.doNetworkConnected();
		startUpdte();
	}
	public void stopUpdte() {
    	// Removes only the pending runnable; a crystalMineInfo request already in flight still
    	// finishes and updates the views.
    	isUpdating = false;
        mHandler.removeCallbacks(crystalIncomeRunnable);
    }
	
	private void initSlidingMenu(Bundle savedInstanceState) {
		setBehindContentView(R.layout.menu_frame);
		// MyFragment fills the behind (menu) view; the title-bar left button opens it through
		// toggle().
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MyFragment()).commit();
		// 设置slideMenu的属性
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Full-screen touch mode lets a swipe anywhere on the content open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	private void initView() {
		pref = PreferenceHelper.getInstance();
		ivMyNew = (ImageView) findViewById(R.id.iv_my_new);
		headerTipsView = findViewById(R.id.header_tips);
		headerTipsTextView = (TextView) findViewById(R.id.header_tips_tv);
		tvBoxIncome=(TextView) findViewById(R.id.tvBoxIncome);
		tvZHUANQIANBAOCollected=(TextView) findViewById(R.id.tvZHUANQIANBAOCollected);
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		tvGuide=(TextView)findViewById(R.id.tv_guide);
		tvGuide.setVisibility(View.GONE);
		info_crystal = findViewById(R.id.info_crystal);
		// The guide key is per member (flag name plus member id) and defaults to true, so a user
		// sees the guide until gotoGame stores false.
		if (pref != null && pref.getString(Const.USER_MID, "") != null && pref.getBoolean(Const.UN_SHOW_CRYSTAL_GUIDE + pref.getString(Const.USER_MID, ""), true)) {
			tvGuide.setVisibility(View.VISIBLE);
		}
		tvSecretCollect = (TextView) findViewById(R.id.tvTotalBoxIncome);
		btnCrystalEnterMine=  findViewById(R.id.btnCrystalEnterMine);
		tvCrystalUncollected = (TextView) findViewById(R.id.tvCrystalUncollected);//视觉上的水晶均是未收取的
		tvSecretUncollected = (TextView) findViewById(R.id.tvSecretUncollected);
		crystalCollect = findViewById(R.id.crystalCollect);
		tvZHUANQIANBAOSpeed=(TextView) findViewById(R.id.tvZHUANQIANBAOSpeed);
		zhuanqianbaoSpeed=findViewById(R.id.zhuanqianbaoSpeed);
		openZQB = (TextView) findViewById(R.id.openZQB);
		ivCrystalBox = (ImageView) findViewById(R.id.ivCrystalBox);
		mHWDiggerView = findViewById(R.id.hw_digger_ll);
		mHWDiggerView.setOnClickListener(this);
		secret_view = findViewById(R.id.secret_rl);
		secret_view.setOnClickListener(this);
		upgrade = findViewById(R.id.upgrade);
		mTitlebar = new TitlebarHolder(rlRoot);
		// The UI is bound with zero counters before any response arrives.
		binddingUI();
		getData();
		// Starting at -1 makes the first tap pass the 1000 ms check in gotoGame.
		btnEnterClickTime=-1;
	}
	private void getData() {
	}

	
	
	
	
	@SuppressLint("NewApi")
	@TargetApi(11)
	private void binddingUI() {
		// Setting Header
		mTitlebar.llHeaderLeft.setVisibility(View.VISIBLE);
		mTitlebar.llHeaderLeft.setOnClickListener(this);
		mTitlebar.ivHeaderLeft.setVisibility(View.GONE);
		mTitlebar.ivHeader.setVisibility(View.VISIBLE);
		mTitlebar.ivHeader.setImageResource(R.drawable.header_back_head);
		// The avatar is used only for WeChat logins. A cached bitmap is shown if present;
		// otherwise the default head is shown and replaced when the download returns a non-null
		// bitmap. An empty URL keeps the default.
		if(pref.getString(Const.LOGIN_FROM,"").equals(Const.LOGIN_FROM_WX)){//如果是微信登录,显示头像
			ImageDownLoader mImageDownLoader = new ImageDownLoader(this);
			String user_head=pref.getString(Const.IMG_URL,"");
			if(!TextUtils.isEmpty(user_head)&&mImageDownLoader.showCacheBitmap(user_head) !=null){
				mTitlebar.ivHeader.setImageBitmap(mImageDownLoader.showCacheBitmap(user_head));//使用缓存的头像
			}else if(!TextUtils.isEmpty(user_head)){
				mTitlebar.ivHeader.setImageResource(R.drawable.header_back_head);//头像丟圖,先拿默認的头像充上
				mImageDownLoader.downloadImage(user_head, new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if(bitmap!=null){
							mTitlebar.ivHeader.setImageBitmap(bitmap);//头像下载好了,换上
						}
					}
				});
			}else{
				mTitlebar.ivHeader.setImageResource(R.drawable.header_back_head);
			}
			
		}
		mTitlebar.tvTitle.setText(R.string.crystal_fragment_title);

		// llFinish carries the right-hand "my asset" label, and its click opens MyAssetActivity.
		mTitlebar.llFinish.setVisibility(View.VISIBLE);
		mTitlebar.llHeaderMy.setVisibility(View.GONE);
		mTitlebar.tvHeaderRight.setVisibility(View.VISIBLE);
		mTitlebar.tvHeaderRight.setText(R.string.my_asset_title);
		mTitlebar.llFinish.setOnClickListener(this);
		info_crystal .setOnClickListener(this);
		crystalCollect.setOnClickListener(this);
		btnCrystalEnterMine.setOnClickListener(this);
		setCrystalIncome(0, 0, 0, 0, 0,0);
	}
	
	
	
	private void setDiggerSpeed(int speed) {
    }
	/**
	 * zhuanqianbaoDeviceNum is shown as the number of working 赚钱宝, silverDeviceNum as working
	 * 秘银 miners, and silverTotal as the 秘银 total.
	 */
	private void setCrystalIncome(long uncollected, long uncollectedSilver, int silverDeviceNum, int zhuanqianbaoDeviceNum, int silverTotal,long zhuanqianbao) {

		// Both uncollected values are capped by formatUncollectedIncome; the device counts are
		// rendered bold through Html.fromHtml.
		tvCrystalUncollected.setText(formatUncollectedIncome(uncollected));
		tvSecretUncollected.setText(formatUncollectedIncome(uncollectedSilver));
		tvZHUANQIANBAOSpeed.setText(Html.fromHtml("<b>"+zhuanqianbaoDeviceNum+"</b> 台赚钱宝工作中"));
		tvBoxIncome.setText(Html.fromHtml("<b>"+silverDeviceNum + "</b> 台秘银矿机工作中"));
		tvZHUANQIANBAOCollected.setText(formatCrystalTodayCollected(zhuanqianbao));//这里显示赚钱宝收益
		// The silver total is shown in units of ten thousand once it passes 9999.
		tvSecretCollect.setText(formatSilverTodayCollected(silverTotal));
	}
	
	private String formatUncollectedIncome(long uncollectedIncome) {
		String ret;
		// For example, 12,345,678 becomes "1000w+", while 9,999,999 is shown in full.
		if (uncollectedIncome > 9999999) {
			ret = "1000w+";
		} else {
			ret = uncollectedIncome + "";
		}
		return ret;
	}

	private String formatCrystalTodayCollected(long crystalNum) {
		String ret;
		// For example, 1,000,000 becomes "999999+"; 999,999 is shown as is.
		if(crystalNum>999999){
			ret = "999999+";
		}else{
			ret = crystalNum + "";
		}
		return ret;
		
	}

	private String formatSilverTodayCollected(long silverTotal) {
		String ret;
		// Integer division truncates. For example, 45,678 gives 45678/10000 = 4, shown as "4w+";
		// 9,999 stays "9999"; 100,000,000 becomes "9999w+".
		if (silverTotal > 99999999) {
			ret = "9999w+";
		} else if (silverTotal > 9999) {
			ret = (silverTotal / 10000) + "w+";
		} else {
			ret = silverTotal + "";
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGameReportBR);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with stopUpdte in onPause, so polling runs only while the screen is in front.
		startUpdte();
		// A stored TITLE_NEW flag forces the dot on; otherwise changeMsgNewVisible works it out,
		// which also takes HasNewVersion into account.
		if(PreferenceHelper.getInstance().getBoolean(Const.TITLE_NEW, false)){
			ivMyNew.setVisibility(View.VISIBLE);
		}else{
			changeMsgNewVisible();
		}
		// Installs the Umeng update listener that handles the outcome of update checks such as the
		// one started in onCreate.
		checkIfHasNewVersion();
		// Closes the menu without animation each time the screen returns.
		getSlidingMenu().showContent(false);//重新进来,收起menu面板
		MobclickAgent.onPageStart("MainScreen"); //统计页面,"MainScreen"为页面名称
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    	stopUpdte();
    	MobclickAgent.onPageEnd("MainScreen");
    }
	
	
	protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
	}
	
	
	
	/**
	 * Time of the last accepted game-entry tap, used for the one-second debounce in gotoGame.
	 */
	private long btnEnterClickTime;
	
	
	//更新挖矿信息
	private int act_id; 
	/**
	 * The isUpdating flag ensures repeated calls from onResume and doNetworkConnected post at most
	 * one loop.
	 */
	public void startUpdte() {
		if(!isUpdating){
			isUpdating = true;
			mHandler.post(crystalIncomeRunnable);
		}
	}
    
    private boolean isUpdating = false;
    /**
     * handler runs the push-token tasks, and mHandler runs the polling loop, so stopUpdte's
     * removeCallbacks touches only polling.
     */
    private HandlerUtil.StaticHandler handler = new HandlerUtil.StaticHandler(this);
    private HandlerUtil.StaticHandler mHandler = new HandlerUtil.StaticHandler(this);
    /**
     * Runs once as soon as it is posted, then reschedules itself. A resume at t=0 fetches at 0,
     * 300 and 600 seconds until stopUpdte removes it.
     */
    private Runnable crystalIncomeRunnable = new Runnable() {
		@Override
		public void run() {
			crystalMineInfo();
			
			mHandler.postDelayed(this, 300*1000);
		}
	};
	private CrystalMineInfoResp mCrystalMineInfoResp = new CrystalMineInfoResp();
	private DBHelper dbHelper;
	/**
	 * 钻石出矿信息sumary
	 */
	private void crystalMineInfo(){
		AppRestClient.crystalMineInfo(new ResponseCallback<CrystalMineInfoResp>() {
			@Override
			public void onSuccess(JSONObject json, CrystalMineInfoResp resp) {
				XLLog.log(TAG, "crystalIncomeSummary success:", resp);
				// The stored response is replaced before the isOK check, so a non-OK reply also
				// clears the fake placeholder.
				mCrystalMineInfoResp = resp;//保存挖矿信息
				if (resp.isOK()) {
					// A non-empty info text means the service is not yet open: the text replaces
					// the speed row, and the hw_digger click opens the help page.
					if (!TextUtils.isEmpty(resp.getZhuanqianbaoInfo())) {
						openZQB.setVisibility(View.VISIBLE);
						openZQB.setText(resp.getZhuanqianbaoInfo());
						zhuanqianbaoSpeed.setVisibility(View.GONE);
					}else{
						openZQB.setVisibility(View.GONE);
						zhuanqianbaoSpeed.setVisibility(View.VISIBLE);
					}
					if(resp.isUpgrade()) {
						upgrade.setVisibility(View.VISIBLE);
					} else {
						upgrade.setVisibility(View.GONE);
					}
					// Only positive ids are kept, so a reply with 0 leaves the last activity id in
					// place for gotoGame.
					if(resp.getAct_id()>0){
						act_id=resp.getAct_id();//保存活动id
					}
					setCrystalIncome(resp.uncollectedCrystal, resp.getSecret_Cnt(), resp.getSecret_device_num(), resp.getCrystal_device_num(),resp.getSecret_num(),resp.getCrystal_num());
					PreferenceHelper.getInstance().setString(Const.BAO_INFO_URL, mCrystalMineInfoResp.getZhuanqianbaoUrl());
					// The activity icon wins when present and not yet seen under the key user id
					// plus act_id. Otherwise the default box shows when unclaimed boxes exceed 0.
					// Otherwise the view is hidden but keeps its space.
					if(!TextUtils.isEmpty(resp.getIcon())&&!pref.getBoolean(pref.getString(Const.USER_ID, "")+act_id, false)){
						ivCrystalBox.setBackgroundDrawable(null);
						ivCrystalBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
						ImageLoader.getInstance().displayImage(URLDecoder.decode(resp.getIcon()), ivCrystalBox);
						ivCrystalBox.setVisibility(View.VISIBLE);
						
					}else if(resp.ungetBoxCnt>0){
						
						ivCrystalBox.setBackgroundResource(R.drawable.crystal_box_circle_bg);
						ivCrystalBox.setImageResource(R.drawable.crystal_box);
						ivCrystalBox.setVisibility(View.VISIBLE);
						ivCrystalBox.setScaleType(ImageView.ScaleType.CENTER);
					}else {
						ivCrystalBox.setVisibility(View.INVISIBLE);
					}
					if(resp.getS_novice()==1){
					       openSecret();
					}
					
					
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				// Failures are only logged; the next 300-second tick tries again.
				XLLog.log(TAG, "crystalIncomeSummary failure:", statusCode, throwable);
			}
		});
	}
	
	/**
	 * 更新WEB泡泡
	 * @param icon
	 * @param tips
	 */
	protected void showAssetBubble(String icon, String tips) {
		// Non-empty tips show the bubble bobbing 7 dp up and back with a 2-second reversing,
		// endless animation; empty tips hide it.
		if (!TextUtils.isEmpty(tips)) {
			headerTipsView.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, DisplayUtil.getPxByDp(-7));
			animation.setDuration(2000);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
			headerTipsView.setAnimation(animation);
			headerTipsTextView.setText(tips);
		} else {
			headerTipsView.setVisibility(View.GONE);
		}
	}
	protected void openSecret() {
		AppRestClient.openSecret(new ResponseCallback<CommonResp>() {
		});
	}
	
	
	

	/**
	 * 收到通知刷新收益
	 */
	private GameReportBR mGameReportBR = new GameReportBR();

	private void updateData() {
		//获取系统消息总条数,
		getSystemMsg(dbHelper.getMaxServId());
		
	}

	private DevicesStatResp mLastDevicesStatResp = new DevicesStatResp();
	private DevicesStatResp mLastZHUANQIANBAOResp = new DevicesStatResp();
	private Runnable mDeviceStateRunnable = new Runnable() {
		@Override
		public void run() {
			updateZHUANQIANBAOStat();
			mHandler.postDelayed(this, 10*1000);
		}
	};
	private void updateNormalDevicesStat() {
		AppRestClient.getDevicesStat(new ResponseCallback<DevicesStatResp>(CrystalApplication.getInstance()) {
			@Override
			public void onSuccess(JSONObject json, DevicesStatResp resp) {
				XLLog.log(TAG, "DeviceStat:", resp);
				if (resp.isOK()) {
					mLastDevicesStatResp = resp;
					setDiggerSpeed(resp.getTotalSpeed());
				} else {
					XLLog.e(TAG, resp.getReturnDesc());
					// 此处不处理
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				XLLog.e(TAG, throwable.toString());
				// 此处不处理
			}
		}, DeviceType.NORMAL);
	}
	
	private boolean red_detectionDigger(){
		String userId = PreferenceHelper.getInstance().getString(Const.USER_ID, "");
		boolean showRedDot = true;
		DetectionHWAbility ability = DetectionHWAbility.getObject(userId);
		if(ability == null){
			//当第一次使用时调用，没有存取值，所以为null，点红
			showRedDot = true;
		} else {
			if(ability.getSeven_day()>0 && System.currentTimeMillis() - ability.getSeven_day() < 7*24*3600*1000L){
				//检测能力记录在7天内有效
				if(ability.getThree_day() == 1){
					//用户自行点击关闭提示，不再点红
					showRedDot = false;
				} else {
					//已满3天，不再点红
					if(ability.getThree_day()>0 && System.currentTimeMillis() - ability.getThree_day() >= 3 * 24 * 3600 * 1000L ){
						showRedDot = false;
					} 
				}
			} else {
				//点红提示
				showRedDot = true;
			}
		}
		return showRedDot;
	}

	private void updateZHUANQIANBAOStat() {
	}

	
	

	/**
	 * 显示升级提示,一天内最多显示一次
	 */
	private XLOneButtonDialog mUpgradeDialog;
	private void showUpgradeDialog() {
		if (!mShowNewVersionDialog) {
			long lastShowTime = PreferenceHelper.getInstance().getLong("showupgrade", 0);
			if (Math.abs(System.currentTimeMillis() - lastShowTime) > 86400000) {
				if (mUpgradeDialog == null) {
					mUpgradeDialog = new XLOneButtonDialog(this);
					mUpgradeDialog.setContent("您有赚钱宝可以升级啦,升级后挖矿更给力!");
				}
				mUpgradeDialog.show();
				PreferenceHelper.getInstance().setLong("showupgrade", System.currentTimeMillis());
			}
		}
	}

	/**
	 * Set once forceUpdate is called and cleared by the Umeng dialog listener when any dialog
	 * button is pressed.
	 */
	private boolean mShowNewVersionDialog = false;
	private void showNewVersionDialog() {
		// Replaces the listener installed by checkIfHasNewVersion, so the forced check below shows
		// Umeng's dialog on status 0 and toasts on status 2 or 3; other statuses are ignored.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
					break;
				case 2: // none wifi
					showToast("没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					showToast("超时");
					break;
				}
			}
		});
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				// The default branch catches every button status, so any close resets the flag.
				default: // 对话框关闭后重置标记
					mShowNewVersionDialog = false;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(this);
		mShowNewVersionDialog = true;
		// A pending upgrade dialog is dismissed so it does not stack over the version dialog.
		if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
			mUpgradeDialog.dismiss();
		}
	}

	/**
	 * Posts the report to handler. On failure, run() is called again directly, up to five times.
	 */
	private void reportDeviceToken(final String appVersion, final String deviceToken) {
		
		Runnable reportDeviceTokenRunnable = new Runnable() {
			@Override
			public void run() {
				AppRestClient.reportDeviceToken(1, 1, appVersion, deviceToken, new ResponseCallback<DeviceTokenResp>(CrystalApplication.getInstance()) {
					@Override
					public void onSuccess(JSONObject json, DeviceTokenResp resp) {
						resp.isOK();
					}

					@Override
					public void onFailure(int statusCode, Throwable throwable) {
						XLLog.e(TAG, throwable.toString());
						if (retryCnt < 5) {
							retryCnt ++;
							run(); //重试
						}
					}
				});	
			}
		};
		handler.post(reportDeviceTokenRunnable);
	}
	/**
	 * Shared by every report and never reset, so the five retries are a limit across the whole
	 * life of the activity, not per token.
	 */
	private int retryCnt=0;
	
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			// Reports only when a current user exists and is logged in; the token is read again
			// from the push agent.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (AppRestClient.getCurrentUser() != null&&XLUserUtil.getInstance().userIsLogined()) {
						String device_token = mPushAgent.getRegistrationId();
						final String appVersion=AppInfoUtil.getVersionName(MainActivity.this);
						reportDeviceToken(appVersion, device_token);
					}
				}
			});
		}
	};
	
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
		@Override
		public void onUnregistered(String registrationId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	};
	
	/**
	 * maxServId系统消息中最大id
	 */
	private void getSystemMsg(long maxServId) {
		// Requests from offset 0 with Const.PAGE_SIZE items. Empty, error and failure replies all
		// just recompute the dot.
		AppRestClient.getSystemMsg(maxServId,0, Const.PAGE_SIZE, new ResponseCallback<SystemMsgResp>(CrystalApplication.getInstance()) {
			@Override
			public void onSuccess(JSONObject json, SystemMsgResp resp) {
				if (resp.isOK()) {
					if(resp.getMsg().length>0){//服务端有返回消息
						// The dot is recomputed first, then raised if any returned message is
						// newer than MAX_SYS_MSG_ID. With a stored 40 and ids 38 and 41, the loop
						// stops at 41 and sets TITLE_NEW and MSG_NEW.
						changeMsgNewVisible();
						long max_sys_msg_id=PreferenceHelper.getInstance().getLong(Const.MAX_SYS_MSG_ID,0);
						for(Msg msg :resp.getMsg()){
							if(msg.getId()>max_sys_msg_id){
								ivMyNew.setVisibility(View.VISIBLE);
								pref.setBoolean(Const.TITLE_NEW, true);
								pref.setBoolean(Const.MSG_NEW, true);
								MyFragment.changeVisible();
								break;
							}
						}
					}else{
						changeMsgNewVisible();
					}
				} else {
					XLLog.e(TAG, resp.getReturnDesc());
					changeMsgNewVisible();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				XLLog.e(TAG, throwable.toString());
				changeMsgNewVisible();
			}
		});
	}

	private void changeMsgNewVisible() {
		// INVISIBLE rather than GONE keeps the title layout steady when the dot hides.
		ivMyNew.setVisibility(!HasNewVersion&&!PreferenceHelper.getInstance().getBoolean(Const.TITLE_NEW, false)?View.INVISIBLE:View.VISIBLE);
	}

	private void checkIfHasNewVersion() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 marks a new version, shows the dot and opens the dialog flow; status 1
				// clears the flag but leaves the dot to other logic; other statuses change
				// nothing.
				switch (updateStatus) {
				case 0: // has update
					HasNewVersion = true;
					ivMyNew.setVisibility(View.VISIBLE);
					MyFragment.changeNewVersionVisible();
					showNewVersionDialog();
					break;
				case 1: // has no update
					HasNewVersion = false;
					MyFragment.changeNewVersionVisible();
					break;
				}
			}
		});
	}
	
	/**
	 * Back sends the whole task to the background, so this activity and its polling state stay
	 * alive.
	 */
	@Override
	public void onBackPressed() {
		//退到后台而不是关闭页面
		moveTaskToBack(true);
	}
	
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

	
	@Override
	public void handleMessage(Message msg) {
		// Handler 处理信息
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Both the collect area and the enter button lead to the game through the same debounce.
		case R.id.crystalCollect:
		case R.id.btnCrystalEnterMine:
			gotoGame();
			break;
		case R.id.hw_digger_ll:
			//进入赚钱宝
			if (!mCrystalMineInfoResp.fake) {
				// An empty info text opens the device history for ZHUAN_QIAN_BAO; otherwise the
				// help page opens with the opening URL and text.
				if(TextUtils.isEmpty(mCrystalMineInfoResp.getZhuanqianbaoInfo())){//直接打开赚钱宝
					DiggerHistoryActivity.startActivity(this, DeviceType.ZHUAN_QIAN_BAO);
				}else{//打开开通页说明先开通赚钱宝
					HelpActivity.startActivity(this, mCrystalMineInfoResp.getZhuanqianbaoUrl(),mCrystalMineInfoResp.getZhuanqianbaoInfo(), true,false);
				}
			}
			break;
			
		case R.id.ll_setting_header_left:
			toggle();
			break;
		case R.id.setting_header_finish:
			MyAssetActivity.startActivity(this);
			break;
		case R.id.info_crystal:
			showInfoCrystal();
			break;
		case R.id.secret_rl:
			// The silver account page URL is built from the client's base URL plus a fixed query
			// and the app version.
			String url = AppRestClient.getAbsoluteUrl("")+"?r=kcv3/silveraccount&from=1"+"&version="+AppInfoUtil.getVersionName(this);
			HelpActivity.startKcActivity(this,url, "秘银", false,true, true,false,true);
			break;
		default:
			break;
		}	
	}

	
	private void gotoGame(){
		// A tap at t is accepted, and one at t+600 ms is ignored. One at t+1200 ms passes because
		// the stamp is updated only on accepted taps.
		if(System.currentTimeMillis()-btnEnterClickTime>1000){
			pref.setBoolean(Const.UN_SHOW_CRYSTAL_GUIDE+pref.getString(Const.USER_MID, ""), false);
			// Entering the game marks the current activity box as seen under user id plus act_id
			// and hides it until a later response shows another.
			if(act_id>0&&!pref.getBoolean(pref.getString(Const.USER_ID, "")+act_id, false)){//点击过就记为已查看
				pref.setBoolean(pref.getString(Const.USER_ID, "")+act_id, true);
				ivCrystalBox.setVisibility(View.INVISIBLE);
			}
			tvGuide.setVisibility(View.GONE);
			btnEnterClickTime=System.currentTimeMillis();
			Intent intent = new Intent(this, GameCpp.class);
			// The session cookie is passed so GameCpp can make requests as the same user.
			intent.putExtra(GameCpp.COOKIE, AppRestClient.getCookie());
			startActivity(intent);
		}
	}
	
	private void showInfoCrystal() {
		XLOneButtonDialog.showDialog(this, "水晶今日收益包括了今日赚钱宝和矿场游戏的水晶收益。秘银今日收益包括了今日秘银矿机产出、进攻收获、矿场游戏收获的衰变秘银。");
	}
	
}
