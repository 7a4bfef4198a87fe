/*
 * Settings screen with three toggles and a version row. The push, music and shake switches each
 * flip their shown state on click and store it: push goes to the PUSH_MSG preference and also
 * enables or disables the Umeng PushAgent, while music and shake go to GlobalConfig. getData
 * restores all three and starts a background update check whose listener rewrites the version
 * label. Tapping the version row runs a forced check that can show Umeng's update dialog, and the
 * protocol link opens the user agreement page in HelpActivity.
 */
package com.cyvolio.crystalandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.config.GlobalConfig;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.crystalandroid.util.NetHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.view.SlipButton;
import com.cyvolio.redcrystalandroid.R;

/**
 * 设置
 */
public class MySettingActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout rlSettingVersion;

    private TextView tvSettingVersion;

    private ImageView ivSettingVersion;

    private SlipButton tgPushSwitch;
    private SlipButton tgMusicSwitch;
    private SlipButton tgShakeSwitch;

    private View tvCrystalProtocol;

    private PreferenceHelper pref = PreferenceHelper.getInstance();

    /**
     * Set in getData and used by the push switch listener; onCreate runs getData before any click
     * can reach that listener.
     */
    private PushAgent mPushAgent;

    /**
     * Set only when the background check in checkIfHasNewVersion reports no update. Once it is
     * true, tapping the version row only shows a toast and does not check again.
     */
    private boolean isNewestVersion = false;

    /**
     * Built once when the class loads, from the API base URL plus the user-agreement route and a
     * trailing slash.
     */
    private static final String USER_PROTOCOL_URL = AppRestClient.getAbsoluteUrl("") + "?r=useragreement" + "/";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The content view is set before super.onCreate. getData runs last because it sets switch
        // states on views that bingdingUI looks up.
        setContentView(R.layout.my_setting);
        super.onCreate(savedInstanceState);
        bingdingTitleUI();
        bingdingUI();
        bindingEvent();
        getData();
    }

    /**
     * 绑定标题UI
     */

    private void bingdingTitleUI()
    {
        // The finish control is hidden but keeps its space, because it uses INVISIBLE.
        mTitlebar.llFinish.setVisibility(View.INVISIBLE);
        mTitlebar.tvTitle.setText(getString(R.string.my_settting));
    }

    /**
     * 绑定UI
     */
    private void bingdingUI()
    {
        rlSettingVersion = (RelativeLayout) findViewById(R.id.rl_setting_version);
        tvSettingVersion = (TextView) findViewById(R.id.tvSettingVersion);
        ivSettingVersion = (ImageView) findViewById(R.id.ivSettingVersion);
        tgPushSwitch = (SlipButton) findViewById(R.id.tgPushSwitch);
        tgMusicSwitch = (SlipButton) findViewById(R.id.tgMusicSwitch);
        tgShakeSwitch = (SlipButton) findViewById(R.id.tgSharkSwitch);
        tvCrystalProtocol = findViewById(R.id.tv_crystal_protocol);
        tgPushSwitch.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The new state is the opposite of what the switch shows. The agent is enabled or
                // disabled only when its current state differs, and the choice is saved to
                // PUSH_MSG for the next getData.
                boolean push = !tgPushSwitch.getSwitchState();
                if (push)
                {
                    if (!mPushAgent.isEnabled())
                    {
                        mPushAgent.enable();
                    }
                }
                else
                {
                    if (mPushAgent.isEnabled())
                    {
                        mPushAgent.disable();
                    }
                }
                tgPushSwitch.setSwitchState(push, false);
                pref.setBoolean(Const.PUSH_MSG, push);
            }
        });

        tgMusicSwitch.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Music and shake follow the same flip-and-store pattern but keep their state in
                // GlobalConfig instead of the preference store.
                boolean music = !tgMusicSwitch.getSwitchState();
                tgMusicSwitch.setSwitchState(music, false);
                GlobalConfig.getInstance().setCrystalMusicOpen(music);
            }
        });

        tgShakeSwitch.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                boolean shake = !tgShakeSwitch.getSwitchState();
                tgShakeSwitch.setSwitchState(shake, false);
                GlobalConfig.getInstance().setCrystalShakeOpen(shake);
            }
        });
    }

    /**
     * 绑定事件
     */
    private void bindingEvent()
    {
        rlSettingVersion.setOnClickListener(this);
        tvCrystalProtocol.setOnClickListener(this);
    }

    /**
     * 处理取得数据
     */
    private void getData()
    {
        mPushAgent = PushAgent.getInstance(this);
        // The label first shows the installed version as the newest; checkIfHasNewVersion may
        // replace it when its result arrives.
        tvSettingVersion.setText(getString(R.string.setting_version_newest, AppInfoUtil.getVersionName(this)));
        checkIfHasNewVersion();
        // PUSH_MSG defaults to true, so push is enabled on first run. The agent is then brought in
        // line with the stored value; for example, a stored false with an enabled agent disables
        // it.
        boolean push = pref.getBoolean(Const.PUSH_MSG, true);
        if (push)
        {
            if (!mPushAgent.isEnabled())
            {
                mPushAgent.enable();
            }
        }
        else
        {
            if (mPushAgent.isEnabled())
            {
                mPushAgent.disable();
            }
        }
        tgPushSwitch.setSwitchState(push, false);
        tgMusicSwitch.setSwitchState(GlobalConfig.getInstance().getCrystalMusicOpen(), false);
        tgShakeSwitch.setSwitchState(GlobalConfig.getInstance().getCrystalShakeOpen(), false);
    }

    /**
     * 检查是否有新版本
     */
    private void checkIfHasNewVersion()
    {
        // Auto popup is turned off so that this check only updates the label and marker through
        // the listener below.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
        {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
            {
                // Only statuses 0 and 1 are handled; any other result leaves the label as getData
                // set it and isNewestVersion false.
                switch (updateStatus)
                {
                case 0: // has update
                    tvSettingVersion.setText(getString(R.string.setting_version_new));
                    tvSettingVersion.setTextColor(getResources().getColor(R.color.setting_txt));
                    ivSettingVersion.setVisibility(View.VISIBLE);
                    break;
                case 1: // has no update
                    tvSettingVersion.setText(getString(R.string.setting_version_newest, AppInfoUtil.getVersionName(MySettingActivity.this)));
                    isNewestVersion = true;
                    ivSettingVersion.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        });

        UmengUpdateAgent.update(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.rl_setting_version:
            // When offline, the tap only shows a toast.
            if (!NetHelper.isNetworkAvailable(this))
            {
                showToast("网络已经断开");
                return;
            }
            // If the earlier check found no update, no new request is made.
            if (isNewestVersion)
            {
                tvSettingVersion.setText(getString(R.string.setting_version_newest, AppInfoUtil.getVersionName(this)));
                showToast(getString(R.string.setting_version_isnewst_toast));
                return;
            }
            // A new listener is registered for this tap, so a found update shows the update dialog
            // instead of just relabelling the row.
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
            {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
                {
                    switch (updateStatus)
                    {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MySettingActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        tvSettingVersion.setText(getString(R.string.setting_version_newest, AppInfoUtil.getVersionName(MySettingActivity.this)));
                        showToast(getString(R.string.setting_version_isnewst_toast));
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
            UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener()
            {
                @Override
                public void onClick(int status)
                {
                    // Only dialog button status 5 is handled: it relabels the row as the newest
                    // and hides the marker. Other statuses change nothing.
                    switch (status)
                    {
                    case 5:
                        tvSettingVersion.setText(getString(R.string.setting_version_newest, AppInfoUtil.getVersionName(MySettingActivity.this)));
                        ivSettingVersion.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            });
            // Starts the check whose result reaches the update listener registered above.
            UmengUpdateAgent.forceUpdate(this);
            break;
        case R.id.tv_crystal_protocol:
            HelpActivity.startActivity(MySettingActivity.this, USER_PROTOCOL_URL, "", true, false);
            break;
        }
    }
}
