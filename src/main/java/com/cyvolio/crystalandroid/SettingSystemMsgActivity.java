/*
 * Lists system messages from the local database and then pulls newer ones from the server.
 * onCreate first loads the stored list through showMsgs, attaches the adapter, then asks the
 * server for messages past the largest stored server id. A successful, non-empty answer is
 * inserted and the list is read again from the database. The database is the only source the
 * adapter shows.
 */
package com.cyvolio.crystalandroid;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.bean.Msg;
import com.cyvolio.crystalandroid.bean.SystemMsgResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.dao.DBHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 系统消息：显示本地库中的消息（新的在前），并向服务端只取比库中最新 id 更新的消息存入库中。
 */
public class SettingSystemMsgActivity extends BaseActivity {
	private ListView lvMsg;
	private TextView tvMsgEmpty;
	private DBHelper dbHelper;
	/**
	 * Null until showMsgs runs. The adapter's getCount reads it, so showMsgs must run before
	 * setAdapter, as onCreate does.
	 */
	private List<Msg> mMsgs;

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mMsgs.size();
		}

		@Override
		public Object getItem(int position) {
			return mMsgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; rows have no stable ids across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and all three texts are set every time, so no stale text
			// stays.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.system_msg_item, parent, false);
			}
			Msg msg = mMsgs.get(position);
			((TextView) convertView.findViewById(R.id.tvMsgTitle)).setText(msg.getTitle());
			((TextView) convertView.findViewById(R.id.tvMsgContent)).setText(msg.getContent());
			((TextView) convertView.findViewById(R.id.tvMsgTime)).setText(msg.getTime());
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_system_msg_activity);
		mTitlebar.tvTitle.setText("系统消息");
		lvMsg = (ListView) findViewById(R.id.lvMsg);
		tvMsgEmpty = (TextView) findViewById(R.id.tvMsgEmpty);
		dbHelper = DBHelper.getInstance(this);
		showMsgs();
		lvMsg.setAdapter(mAdapter);
		// Only messages with a server id beyond getMaxServId are asked for. Example: with ids up
		// to 42 stored, only later ones come back and get inserted.
		AppRestClient.getSystemMsg(dbHelper.getMaxServId(), 0, Const.PAGE_SIZE, new ResponseCallback<SystemMsgResp>(this) {
			@Override
			public void onSuccess(JSONObject json, SystemMsgResp resp) {
				// A failed or empty answer leaves the list as loaded from the database.
				if (resp.isOK() && resp.getMsg().length > 0) {
					dbHelper.insertMsgs(Arrays.asList(resp.getMsg()));
					showMsgs();
				}
			}
		});
	}

	private void showMsgs() {
		// Each refresh reads the whole table again instead of merging the new items into the
		// current list.
		mMsgs = dbHelper.queryAllMsg();
		mAdapter.notifyDataSetChanged();
		// The empty hint shows only when the database holds no message.
		tvMsgEmpty.setVisibility(mMsgs.isEmpty() ? View.VISIBLE : View.GONE);
		if (!mMsgs.isEmpty()) {
			// 记下已看到的最新消息 id，主界面据此清掉新消息红点
			PreferenceHelper.getInstance().setLong(Const.MAX_SYS_MSG_ID, mMsgs.get(0).getServId());
		}
	}
}
