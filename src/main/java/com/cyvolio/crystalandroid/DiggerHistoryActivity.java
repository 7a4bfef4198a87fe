/*
 * Shows the user's mining devices and a bar graph of produce figures, and keeps both current while
 * the activity is in the foreground. onCreate reads the "type" extra to pick the device family and
 * title, then builds the list and graph. onResume starts a 20-second device-status poll and a 400
 * ms graph redraw loop, fetches produce data once and checks whether to show a hint banner;
 * onPause cancels both loops. Status results are copied into mDevicesStat, which DevicesAdapter
 * renders with one of two row layouts; "HW2" rows also embed a horizontal plugin grid fed by
 * AppCenterAdapter. Banner visibility combines a server flag with per-user timestamps saved
 * through DetectionHWAbility.
 */
package com.cyvolio.crystalandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.DetectionDiggerResp;
import com.cyvolio.crystalandroid.bean.DetectionHWAbility;
import com.cyvolio.crystalandroid.bean.DeviceStatResp;
import com.cyvolio.crystalandroid.bean.DeviceType;
import com.cyvolio.crystalandroid.bean.DevicesStatResp;
import com.cyvolio.crystalandroid.bean.PluginInfoResp;
import com.cyvolio.crystalandroid.bean.ProduceStatResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.DisplayUtil;
import com.cyvolio.crystalandroid.util.ImageDownLoader;
import com.cyvolio.crystalandroid.util.ImageDownLoader.onImageLoaderListener;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.crystalandroid.view.BarGraphView;
import com.cyvolio.crystalandroid.view.BarGraphView.CoordinateFormater;
import com.cyvolio.crystalandroid.view.BarGraphView.XYListener;
import com.cyvolio.crystalandroid.view.TitlebarHolder;
import com.cyvolio.redcrystalandroid.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener only for the hint banner, which initEvent registers; onClick
 * dispatches on the view id.
 */
public class DiggerHistoryActivity extends BaseActivity implements OnClickListener {
	private ListView listview;
	private BarGraphView cgvDiggerHistory;
	private LayoutInflater layoutInflater;
	private DevicesAdapter adapter;
	private final int REFRESH_PRODUCE = 99;
	/**
	 * Built while the activity is constructed, so it posts to the main looper. The polling
	 * runnables and their removal in stopUpdate all go through this one instance.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Top of the graph's y axis in graph units. getValueY scales produce into this range, so the
	 * largest value reaches maxScale of it, i.e. 70.
	 */
	private final int MAX_Y_COORDINATE_VALUE = 100;
	private final int MAX_X_COORDINATE_VALUE = 54;
	/**
	 * Both responses start as empty objects, so graph callbacks and calcTotalDeviceStat have
	 * something to read before the first reply. Each OK reply replaces them whole.
	 */
	private ProduceStatResp mProduceStatResp = new ProduceStatResp();
	private DevicesStatResp mDeviceStatResp = new DevicesStatResp();

	private int totalSt = 2; // 0 down, 1 up, 2 inactive
	/**
	 * Reset to zero and recounted on every successful status poll.
	 */
	private int totalWorkingDevicesCnt = 0;
	/**
	 * Fraction of the y axis that the largest bar fills: 0.7 × 100 = 70 units.
	 */
	private double maxScale = 0.7;
	private int currentSpeedPointColor = Color.GRAY;
	/**
	 * Its tag holds the decoded detail URL set in detectionHwAbility and read back in onClick.
	 */
	private View mHwDiggerToastll;
	private TextView mHwDiggerToasttv;
	private ImageDownLoader mImageDownLoader;

	/**
	 * Backing list for DevicesAdapter. Row click listeners look items up here by position at click
	 * time.
	 */
	public List<DeviceStatResp> mDevicesStat = new ArrayList<DeviceStatResp>();
	private HashMap<String, Bitmap> mGridViewBitmapMap = new HashMap<String, Bitmap>();
	private int type = DeviceType.NORMAL;// 老矿机和赚钱宝

	/**
	 * The app-center fields are filled only for "HW2" rows and stay null in the other layout, so
	 * they are touched only under an "HW2" check.
	 */
	private class ViewHolder {
		public View deviceUrl;
		public View iconUpgrade;
		public View icon;
		public TextView deviceName;
		public TextView deviceStat;
		public TextView returnMoney;
		public TextView speed;
		public TextView speed_unit;
		public View enter;
		public TextView flagName;
		public AppCenterAdapter mAppCenterAdapter;
		public View mAppCenterTips;
		public View middleline;
		public View mAppCenterUrl;
		public HorizontalScrollView mAppCenterScrollView;
		public GridView mAppCenterView;
	}

	private class DevicesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDevicesStat.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevicesStat.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two view types keep recycled "HW2" rows apart from other rows, so a holder with null
		 * app-center fields is never rebound as an "HW2" row. Type 0 is "HW2" and 1 is everything
		 * else; getDeviceType() must be non-null.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mDevicesStat.get(position).getDeviceType().equals("HW2") ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DeviceStatResp stat = (DeviceStatResp) getItem(position);
			if (stat != null) {
				ViewHolder h = null;
				if (convertView == null) {
					h = new ViewHolder();
					if (stat.getDeviceType().equals("HW2")) {
						convertView = layoutInflater.inflate(R.layout.device_stat_item, null);
						h.middleline = convertView.findViewById(R.id.middleline);
						h.mAppCenterUrl = convertView.findViewById(R.id.app_center_ll);
						h.mAppCenterTips = convertView.findViewById(R.id.app_center_tips);
						h.mAppCenterScrollView = (HorizontalScrollView) convertView
								.findViewById(R.id.app_center_scrollview);
						h.mAppCenterView = (GridView) convertView.findViewById(R.id.app_center);
						// One grid adapter per inflated row. Later bindings refill it with that
						// row's plugins instead of creating a new one.
						h.mAppCenterAdapter = new AppCenterAdapter();
					} else {
						convertView = layoutInflater.inflate(R.layout.device_stat_item2, null);
					}
					h.deviceUrl = convertView.findViewById(R.id.device_url);
					h.iconUpgrade = convertView.findViewById(R.id.icon_upgrade);
					h.icon = convertView.findViewById(R.id.icon);
					h.deviceName = (TextView) convertView.findViewById(R.id.name);
					h.deviceStat = (TextView) convertView.findViewById(R.id.deviceStat);
					h.returnMoney = (TextView) convertView.findViewById(R.id.return_money);
					h.speed = (TextView) convertView.findViewById(R.id.speed);
					h.speed_unit = (TextView) convertView.findViewById(R.id.item_kbps);
					h.enter = convertView.findViewById(R.id.enter);
					convertView.setTag(h);
				} else {
					h = (ViewHolder) convertView.getTag();
				}
				inflateViewByItem(h, stat, position);
				return convertView;
			}
			return convertView;
		}

		/**
		 * Rebinds every view and replaces every listener on each call, because a holder may still
		 * carry the values of another position.
		 */
		private void inflateViewByItem(ViewHolder h, DeviceStatResp stat, final int index) {

			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
			// shift.
			h.iconUpgrade.setVisibility(stat.isUpgrade() ? View.VISIBLE : View.INVISIBLE);
			h.icon.setBackgroundResource(DeviceStatResp.getDeviceIcon(stat.getDeviceType()));
			h.deviceName.setText(stat.getName());

			h.deviceStat.setText(DeviceStatResp.formatDeviceSwitch(stat.getDeviceSwitch()));
			h.deviceStat.setBackgroundResource(DeviceStatResp.getDeviceSwitchBg(stat.getDeviceSwitch()));
			h.returnMoney.setVisibility(stat.getReturnprogress() == 1 ? View.VISIBLE : View.GONE);
			double speedValue = stat.getSpeedValue();

			// 速度显示
			if (speedValue > 9999) {
				speedValue = speedValue / 1024;

				DecimalFormat df = new DecimalFormat("#.#");
				String currentSpeed = df.format(speedValue);
				h.speed.setText(currentSpeed);
				h.speed_unit.setText("Mbps");
			} else {
				String currentSpeed = (int) speedValue + "";
				h.speed.setText(currentSpeed);
				h.speed_unit.setText("Kbps");
			}
			// The item is looked up at click time, not captured. Request code 1 is what
			// onActivityResult checks.
			h.deviceUrl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HelpActivity.startActivityForResult(DiggerHistoryActivity.this, mDevicesStat.get(index)
							.getDiggerurl(), null, false, true, 1);
				}
			});
			if (stat.getDeviceType().equals("HW2")) {
				// The plugin grid shows when the device has a plugin list and either the device
				// switch is 2 or the list is not empty. Otherwise only the tips view shows.
				if (stat.getmPlugInfo() != null && (stat.getDeviceSwitch() == DeviceStatResp.DEVICE_STATE_OFFLINE || stat.getmPlugInfo().size() > 0)) {
					h.mAppCenterTips.setVisibility(View.GONE);
					h.mAppCenterScrollView.setVisibility(View.VISIBLE);

					// The visible strip is capped at three 50dp cells (2 plugins give 100dp, 5
					// give 150dp). The grid itself is 50dp × count wide, so 5 plugins make a 250dp
					// grid that scrolls inside 150dp.
					if (stat.getmPlugInfo().size() < 3) {

						// The cast requires the scroll view's parent in device_stat_item to be a
						// RelativeLayout; any other parent throws ClassCastException.
						LayoutParams scrollParams = (LayoutParams) h.mAppCenterScrollView.getLayoutParams();
						scrollParams.width = (DisplayUtil.getPxByDp(50) * stat.getmPlugInfo().size());

						h.mAppCenterScrollView.setLayoutParams(scrollParams);
					} else {
						LayoutParams scrollParams = (LayoutParams) h.mAppCenterScrollView.getLayoutParams();
						scrollParams.width = (DisplayUtil.getPxByDp(50) * 3);

						h.mAppCenterScrollView.setLayoutParams(scrollParams);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.getPxByDp(50)
							* stat.getmPlugInfo().size(), LayoutParams.WRAP_CONTENT);
					h.mAppCenterView.setLayoutParams(params);
					// One row with a column per plugin makes the grid lay out horizontally.
					h.mAppCenterView.setNumColumns(stat.getmPlugInfo().size());
					h.mAppCenterView.setColumnWidth(DisplayUtil.getPxByDp(50));

					// The list and URL are set before setAdapter, so the grid redraws from this
					// row's data on every bind.
					h.mAppCenterAdapter.setmPluginInfoList(stat.getmPlugInfo());
					h.mAppCenterAdapter.setUrl(mDevicesStat.get(index).getmAppCenterUrl());
					h.mAppCenterView.setAdapter(h.mAppCenterAdapter);
				} else {
					h.mAppCenterTips.setVisibility(View.VISIBLE);
					h.mAppCenterScrollView.setVisibility(View.GONE);
				}

				h.mAppCenterUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoAppCenter(mDevicesStat.get(index).getmAppCenterUrl());
					}
				});
			}
		}
	}

	/**
	 * Fetches status for the current type. An OK reply recomputes totals, copies the list and
	 * refreshes rows; a non-OK reply or a network failure clears the rows. An OK reply with a null
	 * or empty list leaves the previous rows in place.
	 */
	private void updateStat() {
		AppRestClient.getDevicesStat(new ResponseCallback<DevicesStatResp>(CrystalApplication.getInstance()) {
			@Override
			public void onSuccess(JSONObject response, DevicesStatResp resp) {
				XLLog.log(TAG, "DeviceStat:", resp);
				if (resp.isOK()) {
					mDeviceStatResp = resp;
					calcTotalDeviceStat();

					List<DeviceStatResp> devicesStat = resp.getDevicesStat();
					sortDevicesStat(devicesStat);
					adapter.notifyDataSetChanged();
				} else {
					OnGetDevicesStatFailed();
					XLLog.e(TAG, resp.getReturnDesc());
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				OnGetDevicesStatFailed();
				XLLog.e(TAG, error.toString());
			}
		}, type);
	}

	/**
	 * Called once per startUpdate rather than polled. On failure the previous produce data and
	 * graph scale stay as they were.
	 */
	private void updateProduce() {
		AppRestClient.getProduceStat(new ResponseCallback<ProduceStatResp>(CrystalApplication.getInstance()) {
			@Override
			public void onSuccess(JSONObject response, ProduceStatResp produceStatResp) {
				super.onSuccess(response, produceStatResp);
				if (produceStatResp.isOK()) {
					mProduceStatResp = produceStatResp;
					cgvDiggerHistory.setMaxIndex(mProduceStatResp.getMaxProduceIndex());
					// The cast drops any fraction of the maximum produce value.
					cgvDiggerHistory.setMaxValueY((int) mProduceStatResp.getMaxProduce());
					cgvDiggerHistory.invalidate();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
			}
		});
	}

	/**
	 * Clearing and notifying removes stale rows so outdated status is not shown.
	 */
	private void OnGetDevicesStatFailed() {
		mDevicesStat.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Without the extra, onCreate falls back to DeviceType.NORMAL.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, DiggerHistoryActivity.class);
		activity.startActivity(intent);
		ReportUtil.reportDigClickMachine(activity);
	}

	public static void startActivity(Activity activity, int type) {
		Intent intent = new Intent(activity, DiggerHistoryActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
		ReportUtil.reportDigClickMachine(activity, type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diggerhistory_activity);
		mTitlebar = new TitlebarHolder(this);
		cgvDiggerHistory = (BarGraphView) findViewById(R.id.cgvDiggerHistory);
		layoutInflater = getLayoutInflater();
		adapter = new DevicesAdapter();
		mHwDiggerToastll = findViewById(R.id.hwDiggerToastll);
		mHwDiggerToasttv = (TextView) findViewById(R.id.hwDiggerToasttv);

		// Any value other than ZHUAN_QIAN_BAO, including a missing extra, keeps the NORMAL type
		// and its title.
		if (getIntent().getIntExtra("type", DeviceType.NORMAL) == DeviceType.ZHUAN_QIAN_BAO) {
			type = DeviceType.ZHUAN_QIAN_BAO;
			mTitlebar.tvTitle.setText("赚钱宝监控");
		} else {
			mTitlebar.tvTitle.setText("老式矿机监控");
		}
		// Must exist before any plugin cell is bound, because AppCenterAdapter loads logos through
		// it.
		if (mImageDownLoader == null) {
			mImageDownLoader = new ImageDownLoader(getBaseContext());
		}

		// Runs after adapter, graph and banner views are assigned, because initUi and initEvent
		// use them.
		initUi();
		initEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the pending polls so no status requests or redraws run while paused.
		stopUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startUpdate();
		detectionHwAbility();
	}

	/**
	 * Only non-NORMAL types ask the server. Per user: with no record, or a 7-day mark that is
	 * unset or at least 7 days old, both marks reset to now and the banner shows. Otherwise it
	 * hides if the 3-day mark was clicked or is at least 3 days old. For example, first shown on
	 * day 0, it still shows on day 2, hides on day 4 and shows again on day 8.
	 */
	private void detectionHwAbility() {
		if (type != DeviceType.NORMAL) {
			AppRestClient.detectionHwAbility(new ResponseCallback<DetectionDiggerResp>(CrystalApplication.getInstance()) {
				@Override
				public void onSuccess(JSONObject response, DetectionDiggerResp detectionDiggerResp) {
					super.onSuccess(response, detectionDiggerResp);
					boolean canShow = false;
					canShow = detectionDiggerResp.isShow();
					if (canShow) {
						String userId = PreferenceHelper.getInstance().getString(Const.USER_ID, "");
						DetectionHWAbility hwAbility = DetectionHWAbility.getObject(userId);
						if (hwAbility != null) {
							if (hwAbility.getSeven_day() <= 0) {
								hwAbility.setSeven_day(System.currentTimeMillis());
								hwAbility.setThree_day((System.currentTimeMillis()));
								DetectionHWAbility.saveObject(userId, hwAbility);
							} else {
								// 604,800,000 ms fits in an int. It is widened to long for the
								// comparison with the millisecond difference.
								if (System.currentTimeMillis() - hwAbility.getSeven_day() >= (1000 * 60 * 60 * 24 * 7)) {
									hwAbility.setSeven_day(System.currentTimeMillis());
									hwAbility.setThree_day((System.currentTimeMillis()));
									DetectionHWAbility.saveObject(userId, hwAbility);
								} else {
									// a three-day value of 1 marks that the tip was already clicked
									if (hwAbility.getThree_day() == 1) {
										canShow = false;
									} else {
										if (hwAbility.getThree_day() <= 0) {
											hwAbility.setThree_day((System.currentTimeMillis()));
											DetectionHWAbility.saveObject(userId, hwAbility);
										} else {
											if (System.currentTimeMillis() - hwAbility.getThree_day() >= (1000 * 60 * 60 * 24 * 3)) {
												canShow = false;
											}
										}
									}
								}
							}
						} else {
							DetectionHWAbility newHwAbility = new DetectionHWAbility();
							newHwAbility.setSeven_day(System.currentTimeMillis());
							newHwAbility.setThree_day((System.currentTimeMillis()));
							DetectionHWAbility.saveObject(userId, newHwAbility);
						}
					}
					// Runs on every reply, so a false flag also hides a banner shown earlier.
					mHwDiggerToastll.setVisibility(canShow ? View.VISIBLE : View.GONE);
					if (canShow) {
						mHwDiggerToasttv.setText(decodeStringToUtf8(detectionDiggerResp.getInfo()));
						mHwDiggerToastll.setTag(decodeStringToUtf8(detectionDiggerResp.getUrl()));
						ReportUtil.reportUserBehavior(ReportActionId.HAND_TIPS_SHOW);
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
				}
			});
		}
	}

	/**
	 * Decodes %XX escapes as UTF-8 and turns '+' into a space. If UTF-8 is reported unsupported,
	 * the result is "". Malformed escapes throw IllegalArgumentException, which is not caught
	 * here.
	 */
	public String decodeStringToUtf8(String urlResult) {
		String result = "";
		try {
			result = URLDecoder.decode((urlResult), "UTF-8").toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true when no first-show time is stored (0). It returns false once the stored time is
	 * at least 3 days (259,200,000 ms) old.
	 */
	private boolean canHwDiggerToastShowByApp() {
		boolean canShow = true;
		if (PreferenceHelper.getInstance().getLong(Const.FIRST_SHOW_DIGGERTOAST_TIME, 0) > 0) {
			if (System.currentTimeMillis()
					- PreferenceHelper.getInstance().getLong(Const.FIRST_SHOW_DIGGERTOAST_TIME, 0) >= 1000 * 60 * 60 * 24 * 3) {
				canShow = false;
			}
		}
		return canShow;
	}

	/**
	 * Fixes the y axis to 0–100; getValueY maps real produce into that range.
	 */
	private void initUi() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		cgvDiggerHistory.setyCoordinateMinValue(0);
		cgvDiggerHistory.setyCoordinateMaxValue(MAX_Y_COORDINATE_VALUE);
		cgvDiggerHistory.setColorOfCoordinateSystem(Color.LTGRAY);
		cgvDiggerHistory.setyCoordinateValueSize(DisplayUtil.getPxByDp(9));
		cgvDiggerHistory.setLineWidth(DisplayUtil.getPxByDp(1));
		cgvDiggerHistory.setLineWidthOfCoordinateSystem(1);
		cgvDiggerHistory.setxOffset(DisplayUtil.getPxByDp(19));
		cgvDiggerHistory.setxCoordinateValueTextSize(DisplayUtil.getPxByDp(8));
		cgvDiggerHistory.setXyListener(new XYListener() {
			@Override
			public int getValueY(int x) {
				// For example, with a maximum of 200 and a value of 50: 50/200 × 0.7 × 100 = 17.5,
				// which truncates to 17. A maximum of 0 or less is treated as 1, so the division
				// stays defined.
				double maxValue = mProduceStatResp.getMaxProduce();
				if (maxValue <= 0) {
					maxValue = 1;
				}
				double value = mProduceStatResp.getProduce(x);
				return (int) ((value) / maxValue * maxScale * MAX_Y_COORDINATE_VALUE);
			}

			@Override
			public int getBarColor(int x) {
				return Color.RED;
			}

			@Override
			public int getBarValueColor(int x) {
				return currentSpeedPointColor;
			}

			@Override
			public CoordinateFormater getFormaterX(CoordinateFormater formater, int x) {
				if (null == formater) {
					formater = new CoordinateFormater();
				}
				// Only every third x gets a time label and assist line; other x values return the
				// formatter unchanged.
				if (x % 3 == 0) {
					String timeStr = mProduceStatResp.getTimeByOffset(x);
					formater.text = timeStr;
					formater.assiteLine = 10;
				}
				return formater;
			}

			@Override
			public String getTextY(int x) {
				// The label shows the raw produce value truncated to int, while the bar height
				// uses the scaled value.
				int value = (int) mProduceStatResp.getProduce(x);
				return value + "";
			}
		});
	}

	private void startTorefreshProduce() {
		mHandler.post(mRefreshProduceRunnable);
	}

	/**
	 * Polls status, then reschedules itself 20 s later. The chain ends only when stopUpdate
	 * removes it.
	 */
	private Runnable mDeviceStateRunnable = new Runnable() {
		@Override
		public void run() {
			updateStat();
			mHandler.postDelayed(this, 20000);
		}
	};

	/**
	 * Redraws the graph every 400 ms until stopUpdate removes it.
	 */
	private Runnable mRefreshProduceRunnable = new Runnable() {
		@Override
		public void run() {
			cgvDiggerHistory.invalidate();
			mHandler.postDelayed(this, 400);
		}
	};

	private void initEvent() {

		mHwDiggerToastll.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts when the page opened from a device row (request 1) returns result 100. It opens the
		// stored BAO_INFO_URL page if one is saved, then always closes this activity.
		if (requestCode == 1 && resultCode == 100) {

			String bao_info_url = PreferenceHelper.getInstance().getString(Const.BAO_INFO_URL, "");
			if (!bao_info_url.equals("")) {
				HelpActivity.startActivity(DiggerHistoryActivity.this, bao_info_url, "启用矿机", true, false);
			}
			finish();
		}
	}

	/**
	 * Posting rather than calling directly means the first status poll and redraw run on the next
	 * pass of the main looper.
	 */
	public void startUpdate() {
		updateProduce();
		mHandler.post(mDeviceStateRunnable);
		mHandler.post(mRefreshProduceRunnable);
	}

	public void stopUpdate() {
		mHandler.removeCallbacks(mDeviceStateRunnable);
		mHandler.removeCallbacks(mRefreshProduceRunnable);
	}

	private void setDiggerSpeed(double speed) {
		if (9999 < speed) {
			speed = speed / 1024;
			DecimalFormat df = new DecimalFormat("#.#");
			String sspeed = df.format(speed);
		}
	}

	/**
	 * totalSt becomes 1 if any device is on, 2 if the list is null or empty or every device is
	 * offline, and 0 otherwise. For example, [offline, offline, other] gives 0 working and 2
	 * offline out of 3, so totalSt is 0.
	 */
	private void calcTotalDeviceStat() {
		totalWorkingDevicesCnt = 0;

		if (null != mDeviceStatResp) {
			List<DeviceStatResp> devicesStat = mDeviceStatResp.getDevicesStat();
			if (null != devicesStat && devicesStat.size() > 0) {
				int offlineCnt = 0;
				for (DeviceStatResp stat : devicesStat) {
					if (stat.getDeviceSwitch() == DeviceStatResp.DEVICE_STATE_ON) {
						totalWorkingDevicesCnt++;
					} else if (stat.getDeviceSwitch() == DeviceStatResp.DEVICE_STATE_OFFLINE) {
						offlineCnt++;
					}
				}
				if (totalWorkingDevicesCnt > 0) {
					totalSt = 1;
				} else if (offlineCnt == devicesStat.size()) {
					totalSt = 2;
				} else {
					totalSt = 0;
				}

			} else {
				totalSt = 2;
			}

		} else {
			totalSt = 2;
		}
	}

	/**
	 * Copies into the shared list; a null or empty input leaves it untouched.
	 */
	private void sortDevicesStat(List<DeviceStatResp> devicesStat) {
		if (null != devicesStat && !devicesStat.isEmpty()) {
			mDevicesStat.clear();
			mDevicesStat.addAll(devicesStat);
		}
	}

	/**
	 * Grid adapter for one "HW2" row's plugins. The no-argument constructor leaves the list null,
	 * so setmPluginInfoList must run before the grid calls getCount.
	 */
	class AppCenterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPluginInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPluginInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private String url;

		public void setmPluginInfoList(List<PluginInfoResp> mPluginInfoList) {
			this.mPluginInfoList = mPluginInfoList;
		}

		private List<PluginInfoResp> mPluginInfoList;

		public void setUrl(String url) {
			this.url = url;
		}

		public AppCenterAdapter(List<PluginInfoResp> mPlugInfo) {
			mPluginInfoList = mPlugInfo;
		}

		public AppCenterAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppCenterViewHolder h = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.plugin_stat_item, null);
				h = new AppCenterViewHolder();
				h.icon = (ImageView) convertView.findViewById(R.id.plugin_item_icon);
				h.icon_flag = (ImageView) convertView.findViewById(R.id.plugin_item_flag);
				convertView.setTag(h);
			} else {
				h = (AppCenterViewHolder) convertView.getTag();
			}

			// Each cell opens the row's app-center URL, not a plugin-specific one.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoAppCenter(url);
				}
			});

			inflatViewByItem(h, mPluginInfoList.get(position), position);

			return convertView;
		}

		private void inflatViewByItem(final AppCenterViewHolder h, final PluginInfoResp pluginInfoResp, int position) {
			// A status below 1 dims the icon to alpha 90 of 255; a reused cell is set back to 255.
			if (pluginInfoResp.getStatus() < 1) {
				h.icon.setAlpha(90);
			} else {
				h.icon.setAlpha(255);
			}
			if (pluginInfoResp.isUpgrade()) {
				h.icon_flag.setImageResource(R.drawable.app_center_icon_upgrade);
				h.icon_flag.setVisibility(View.VISIBLE);
			} else if (pluginInfoResp.isNew_plugin()) {
				h.icon_flag.setImageResource(R.drawable.app_center_icon_new);
				h.icon_flag.setVisibility(View.VISIBLE);
			} else {
				h.icon_flag.setVisibility(View.GONE);
			}

			String key = pluginInfoResp.getKey();
			String logoUrl = pluginInfoResp.getLogo();
			// A cached logo is shown at once. Otherwise the default icon is set and a download
			// starts; a null result leaves the default icon in place.
			Bitmap bitmap = mImageDownLoader.showCacheBitmap(logoUrl);
			if (bitmap == null) {
				h.icon.setImageResource(R.drawable.app_center_icon_default);
				mImageDownLoader.downloadImage(logoUrl, new onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if (bitmap != null) {
							h.icon.setImageBitmap(bitmap);
						}
					}
				});
			} else {
				h.icon.setImageBitmap(bitmap);
			}

		}
	}

	public class AppCenterViewHolder {
		ImageView icon;
		ImageView icon_flag;
	}

	@Override
	public void onClick(View v) {
		// A banner click stores 1 as the 3-day mark, which hides the banner on later checks until
		// the 7-day reset. If the user has no saved record, nothing is written. The click is then
		// reported and the URL from the tag is opened.
		switch (v.getId()) {
		case R.id.hwDiggerToastll:
			String userId = PreferenceHelper.getInstance().getString(Const.USER_ID, "");
			DetectionHWAbility hwAbility = DetectionHWAbility.getObject(userId);
			if (hwAbility != null) {
				hwAbility.setThree_day(1);
				DetectionHWAbility.saveObject(userId, hwAbility);
			}
			ReportUtil.reportUserBehavior(ReportActionId.HAND_TIPS_CLICK);
			String url = (String) v.getTag();
			HelpActivity.startActivity(getBaseContext(), url, "详情", false, false, true);
			break;
		}
	}

	/**
	 * Shared by the row's app-center link and every plugin cell.
	 */
	private void gotoAppCenter(String url) {
		HelpActivity.startActivity(this, url, null, false, true);
	}
}
