/*
 * Fills two labels with the app's name and version when the screen is created; nothing changes
 * afterwards.
 */
package com.cyvolio.crystalandroid;

import android.os.Bundle;
import android.widget.TextView;

import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.redcrystalandroid.R;

/**
 * 关于：应用名与版本号
 */
public class SettingAboutActivity extends BaseActivity {
	private TextView tvAboutName;
	private TextView tvAboutVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_activity);
		mTitlebar.tvTitle.setText("关于");
		tvAboutName = (TextView) findViewById(R.id.tvAboutName);
		tvAboutVersion = (TextView) findViewById(R.id.tvAboutVersion);
		// The name is the manifest label resolved through the PackageManager, so it follows the
		// installed build rather than a fixed string.
		tvAboutName.setText(getApplicationInfo().loadLabel(getPackageManager()));
		tvAboutVersion.setText("版本 " + AppInfoUtil.getVersionName(this));
	}
}
