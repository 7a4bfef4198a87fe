/*
 * Shows the user's devices with a total speed and a count of working ones, and refreshes them by
 * polling. startActivity copies the caller's list into the static sDevicesStat, and onCreate
 * reorders it into mDevicesStat, which both the totals and DevicesAdapter read. While the screen
 * is resumed, mDeviceStateRunnable requests device stats and reposts itself every 6 seconds until
 * onPause or a network loss removes it. Success re-sorts the list, recomputes the totals and
 * refreshes the list; any failure zeroes the totals and empties the list.
 */
package com.cyvolio.crystalandroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.DeviceStatResp;
import com.cyvolio.crystalandroid.bean.DeviceType;
import com.cyvolio.crystalandroid.bean.DevicesStatResp;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.HandlerUtil;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.crystalandroid.view.TitlebarHolder;
import com.cyvolio.redcrystalandroid.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DevicesStatActivity extends BaseActivity implements HandlerUtil.MessageListener {

	/**
	 * Static hand-off list: filled by startActivity before launch and read once in onCreate.
	 */
	public static List<DeviceStatResp> sDevicesStat = new ArrayList<DeviceStatResp>();
	/**
	 * Static list in display order, working devices first; it is rebuilt in place by
	 * sortDevicesStat on every successful poll.
	 */
	public static List<DeviceStatResp> mDevicesStat = new ArrayList<DeviceStatResp>();

	private LayoutInflater layoutInflater;

	protected TitlebarHolder mTitlebar;

	private HandlerUtil.StaticHandler mHandler = new HandlerUtil.StaticHandler(this);

	/**
	 * The callback is built with the application context. The runnable reposts itself right after
	 * sending the request, so polls keep a 6-second spacing whether or not earlier replies have
	 * arrived.
	 */
	private Runnable mDeviceStateRunnable = new Runnable() {

		@Override
		public void run() {
			AppRestClient.getDevicesStat(new ResponseCallback<DevicesStatResp>(
					CrystalApplication.getInstance()) {
				@Override
				public void onSuccess(JSONObject jsonObject,
						DevicesStatResp devicesStatResp) {
					XLLog.log(TAG, "DeviceStat:", devicesStatResp);
					if (devicesStatResp.isOK()) {
						OnGetDevicesStatSuccess(devicesStatResp.getDevicesStat());
					} else {
						OnGetDevicesStatFailed();
						XLLog.e(TAG, devicesStatResp.getReturnDesc());
					}
				}

				@Override
				public void onFailure(int errorCode, Throwable throwable) {
					OnGetDevicesStatFailed();
					XLLog.e(TAG, throwable.toString());
				}

			}, DeviceType.NORMAL);

			// The loop continues until removeCallbacks runs in onPause or doDisNetworkConnected.
			mHandler.postDelayed(this, 6 * 1000);
		}
	};

	/**
	 * A null list neither launches the screen nor sends the report.
	 */
	public static void startActivity(BaseActivity baseActivity, List<DeviceStatResp> devicesStat) {
		if(devicesStat != null) {
			sDevicesStat.clear();
			sDevicesStat.addAll(devicesStat);
			Intent intent = new Intent(baseActivity, DevicesStatActivity.class);
			baseActivity.startActivity(intent);
			ReportUtil.reportDigClickMachine(baseActivity);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devices_stat_activity);

		sortDevicesStat(sDevicesStat);

		// After sorting, a first entry with an empty name is dropped; this happens only here, not
		// after later polls.
		if (!mDevicesStat.isEmpty()) {
			DeviceStatResp stat = mDevicesStat.get(0);
			if(TextUtils.isEmpty(stat.getName())) {
				mDevicesStat.remove(0);
			}
		}

		layoutInflater = getLayoutInflater();
		initUi();
	}

	private TextView totalCountView;
	private TextView totalSpeedView;
	private TextView speedUnitView;
	private ListView listview;
	private DevicesAdapter adapter;
	private int totalWorkingCnt;
	private double totalSpeed;

	private void initUi() {
		mTitlebar = new TitlebarHolder(this);
		mTitlebar.tvTitle.setText(R.string.crystal_fragment_devices_stat);

		totalCountView = (TextView) findViewById(R.id.totalCount);
		totalSpeedView = (TextView) findViewById(R.id.totalSpeed);
		speedUnitView = (TextView) findViewById(R.id.ds_kbps);

		calcTotalStat();
		setTotalSpeed();
		totalCountView.setText(String.format("总速度 (共%d台矿机工作中)", totalWorkingCnt));

		adapter = new DevicesAdapter();
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	// Working devices (switch == 1) are moved to the front of the list
	private void sortDevicesStat(List<DeviceStatResp> devicesStat) {
		mDevicesStat.clear();
		for (DeviceStatResp device : devicesStat) {
			if(device.getDeviceSwitch() == DeviceStatResp.DEVICE_STATE_ON) {
				mDevicesStat.add(0, device);
			}
			else {
				mDevicesStat.add(device);
			}
		}
	}

	/**
	 * Only devices switched on are counted, but the speed sum includes every device in the list.
	 */
	private void calcTotalStat() {
		totalWorkingCnt = 0;
		double speedSum = 0;
		for(DeviceStatResp stat : mDevicesStat) {
			if(stat.getDeviceSwitch() == DeviceStatResp.DEVICE_STATE_ON) {
				++totalWorkingCnt;
			}
			speedSum += stat.getSpeedValue();
		}
		totalSpeed = speedSum;
	}

	/**
	 * Values above 9999 Kbps are divided by 1024 and shown in Mbps with at most one decimal.
	 * Example: 12800 gives 12.5 and 10240 gives "10". Smaller values are truncated to whole Kbps.
	 * totalSpeed is overwritten with the converted value.
	 */
	private void setTotalSpeed() {
		if (9999D < totalSpeed) {
			totalSpeed = totalSpeed / 1024;
			DecimalFormat df = new DecimalFormat("#.#");
			String currentSpeed = df.format(totalSpeed);
			totalSpeedView.setText(currentSpeed);
			speedUnitView.setText("Mbps");
		} else {
			String currentSpeed = (int)totalSpeed + "";
			totalSpeedView.setText(currentSpeed);
			speedUnitView.setText("Kbps");
		}
	}

	private void OnGetDevicesStatSuccess(List<DeviceStatResp> devicesStat) {
		sortDevicesStat(devicesStat);
		calcTotalStat();
		setTotalSpeed();
		totalCountView.setText(String.format("总速度 (共%d台矿机工作中)", totalWorkingCnt));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows a zero speed, which totalSpeed + "" renders as "0.0", and a zero working count, then
	 * empties the list.
	 */
	private void OnGetDevicesStatFailed() {
		totalSpeed = 0;
		totalSpeedView.setText(totalSpeed + "");
		speedUnitView.setText("Kbps");

		totalWorkingCnt = 0;
		totalCountView.setText(String.format("总速度 (共%d台矿机工作中)", totalWorkingCnt));

		mDevicesStat.clear();

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void doNetworkConnected() {
		super.doNetworkConnected();
		// 设备状态
		mHandler.post(mDeviceStateRunnable);
	}

	@Override
	protected void doDisNetworkConnected() {
		super.doDisNetworkConnected();
		// 设备状态
		mHandler.removeCallbacks(mDeviceStateRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 设备状态
		mHandler.post(mDeviceStateRunnable);
	}

	@Override
	public void onPause() {
		// 设备状态
		mHandler.removeCallbacks(mDeviceStateRunnable);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handleMessage(Message msg) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.device_stat_item2, null);
				vh = new ViewHolder();
				vh.icon = convertView.findViewById(R.id.icon);
				vh.deviceName = (TextView) convertView.findViewById(R.id.name);
				vh.deviceStat = (TextView) convertView.findViewById(R.id.deviceStat);
				vh.speed = (TextView) convertView.findViewById(R.id.speed);
				vh.speed_unit = (TextView) convertView.findViewById(R.id.item_kbps);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			DeviceStatResp stat = (DeviceStatResp) getItem(position);
			inflateViewByItem(vh, stat);
			return convertView;
		}

		/**
		 * Applies the same Kbps/Mbps threshold and formatting as setTotalSpeed, but per device.
		 */
		private void inflateViewByItem(ViewHolder vh, DeviceStatResp stat) {
			vh.icon.setBackgroundResource(DeviceStatResp.getDeviceIcon(stat.getDeviceType()));
			vh.deviceName.setText(stat.getName());
			vh.deviceStat.setText(DeviceStatResp.formatDeviceSwitch(stat.getDeviceSwitch()));
			vh.deviceStat.setBackgroundResource(DeviceStatResp.getDeviceSwitchBg(stat.getDeviceSwitch()));

			double speedValue = stat.getSpeedValue();
			if (9999D < speedValue) {
				speedValue = speedValue / 1024;
				DecimalFormat df = new DecimalFormat("#.#");
				String currentSpeed = df.format(speedValue);
				vh.speed.setText(currentSpeed);
				vh.speed_unit.setText("Mbps");
			} else {
				String currentSpeed = (int)speedValue + "";
				vh.speed.setText(currentSpeed);
				vh.speed_unit.setText("Kbps");
			}
		}
	}
	

	private class ViewHolder {
		public View icon;
		public TextView deviceName;
		public TextView deviceStat;
		public TextView speed;
		public TextView speed_unit;
	}
}
