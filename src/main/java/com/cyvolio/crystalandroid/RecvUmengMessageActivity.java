/*
 * Screen reached from a Umeng push message that routes onward and finishes itself. When the extras
 * carry openCrystalFragment "true" and a logged-in current user exists, it opens MainActivity with
 * the same flag; in every other case it opens SplashActivity.
 */
package com.cyvolio.crystalandroid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.redcrystalandroid.R;

/**
 * 接收到友盟消息跳 的过度页
 */
public class RecvUmengMessageActivity extends BaseActivity
{
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, or no openCrystalFragment value of "true", it goes through the splash
        // screen.
        if (extras != null)
        {
            String openCrystal = extras.getString("openCrystalFragment");
            if (openCrystal != null && openCrystal.equals("true"))
            {
                XLUserInfo userInfo = XLUserUtil.getInstance().getCurrentUser();
                // Both a current user object and a logged-in state are required; otherwise startup
                // goes through the splash screen.
                if (userInfo != null && XLUserUtil.getInstance().userIsLogined())
                {
                    gotoMain();
                }
                else
                {
                    gotoSplash();
                }
            }
        }
        // Both branches above call finish(), so this fallback runs only when neither was taken,
        // and no second screen is started.
        if (!isFinishing())
        {
            gotoSplash();
        }
    }

    private void gotoSplash()
    {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoMain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("openCrystalFragment", "true");
        startActivity(intent);
        finish();
    }

}
