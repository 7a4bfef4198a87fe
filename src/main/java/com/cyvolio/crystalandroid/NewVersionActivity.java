/*
 * Shows the installed version name and, on the button, opens the main screen and closes itself.
 */
package com.cyvolio.crystalandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.redcrystalandroid.R;

/**
 * 应用更新后第一次启动时显示一次的新版本页，“进入”到主界面。
 */
public class NewVersionActivity extends BaseActivity {
	private TextView tvNewVersion;

	public static void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, NewVersionActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_version_activity);
		tvNewVersion = (TextView) findViewById(R.id.tvNewVersion);
		// The text follows AppInfoUtil's version name, so it always matches the running package.
		tvNewVersion.setText("已更新到 " + AppInfoUtil.getVersionName(this));
		findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This path passes true to MainActivity, while LoginActivity's normal path passes
				// false.
				MainActivity.startActivity(NewVersionActivity.this, true);
				// Finishing means Back from the main screen does not return here.
				finish();
			}
		});
	}
}
