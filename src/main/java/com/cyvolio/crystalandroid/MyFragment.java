/*
 * Builds the "my" page fragment: it inflates its layout, binds the account, message, invite-code,
 * about, feedback and settings rows to one click handler, and fills the name, id, avatar and badge
 * views. Badge state lives in preference flags (MSG_NEW, SHARE_CRYSTAL_NEW, and TITLE_NEW derived
 * from both) and in MainActivity.HasNewVersion. Two badge views are kept in static fields so the
 * static changeVisible and changeNewVersionVisible can refresh them from outside. Clicking a row
 * clears its flag where it has one, recomputes TITLE_NEW, opens the matching screen and, for some
 * rows, reports the click.
 */
package com.cyvolio.crystalandroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.ImageDownLoader;
import com.cyvolio.crystalandroid.util.NetHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

/**
 * 设置页
 */
public class MyFragment extends MainActivity.MainFragment implements View.OnClickListener
{
    private ImageView ivMyHead;
    private RelativeLayout llSetttingMyAccount;

    private RelativeLayout rlAbout;
    private RelativeLayout rlFeedback;
    private RelativeLayout rlSystemMsg;
    private RelativeLayout rlSetting;

    /**
     * Static so the static changeVisible can reach it; it holds the view from the most recently
     * created instance and is null until bingdingUI has run once.
     */
    private static ImageView ivSettingSystemMsgNew;

    private View rlInvitecode;
    private View ivShareNew;
    /**
     * Static for changeNewVersionVisible, with the same rule: it holds the last bound view and is
     * null before any fragment has bound its views.
     */
    private static View ivSettingMsgNewVersion;

    private TextView tvMyName;
    private TextView tvXlId;
    private RelativeLayout rlSettingInAccount;
    /**
     * Preference store that is read for badge flags and user info, and written when a badge is
     * cleared.
     */
    private PreferenceHelper pref = PreferenceHelper.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated into mPageRoot before super.onCreateView runs. bingdingUI must
        // run before bindingEvent and getData, since both use the views it looks up.
        mPageRoot = inflater.inflate(R.layout.my, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        bingdingTitleUI();
        bingdingUI();
        bindingEvent();
        getData();
        return mPageRoot;
    }

    private void bingdingTitleUI()
    {
    }

    private void bingdingUI()
    {
        rlAbout = (RelativeLayout) findViewById(R.id.ll_setting_about);
        rlFeedback = (RelativeLayout) findViewById(R.id.ll_setting_feedback);
        rlSystemMsg = (RelativeLayout) findViewById(R.id.ll_setting_system_msg);
        ivSettingSystemMsgNew = (ImageView) findViewById(R.id.iv_setting_system_msg_new);

        llSetttingMyAccount = (RelativeLayout) findViewById(R.id.rl_setting_my_account);
        rlSettingInAccount = (RelativeLayout) findViewById(R.id.rl_in_account);
        rlInvitecode = findViewById(R.id.rl_invitecode);
        ivShareNew = findViewById(R.id.iv_share_new);
        rlSetting = (RelativeLayout) findViewById(R.id.rl_setting);
        ivSettingMsgNewVersion = findViewById(R.id.iv_setting_msg_newversion);
        tvMyName = (TextView) findViewById(R.id.tvMyName);
        tvXlId = (TextView) findViewById(R.id.tvXlId);
        ivMyHead = (ImageView) findViewById(R.id.ivMyHead);

    }

    private void bindingEvent()
    {
        rlAbout.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlSystemMsg.setOnClickListener(this);
        llSetttingMyAccount.setOnClickListener(this);
        rlSettingInAccount.setOnClickListener(this);
        rlInvitecode.setOnClickListener(this);
        rlSetting.setOnClickListener(this);

    }

    /**
     * Shows the message badge when MSG_NEW is set and hides it with GONE otherwise; an unset flag
     * counts as false. Call it only after a fragment has bound its views, because the static field
     * is null before then.
     */
    public static void changeVisible()
    {
        if (PreferenceHelper.getInstance().getBoolean(Const.MSG_NEW, false))
        {
            ivSettingSystemMsgNew.setVisibility(View.VISIBLE);
        }
        else
        {
            ivSettingSystemMsgNew.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors MainActivity.HasNewVersion onto the settings-row marker, using INVISIBLE so the
     * hidden marker keeps its space; it has the same precondition as changeVisible.
     */
    public static void changeNewVersionVisible()
    {
        if (MainActivity.HasNewVersion)
        {
            ivSettingMsgNewVersion.setVisibility(View.VISIBLE);
        }
        else
        {
            ivSettingMsgNewVersion.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies the same badge rules as the two static methods to this instance's views, then fills
     * the profile fields from preferences.
     */
    private void getData()
    {
        if (pref.getBoolean(Const.MSG_NEW, false))
        {
            ivSettingSystemMsgNew.setVisibility(View.VISIBLE);
        }
        else
        {
            ivSettingSystemMsgNew.setVisibility(View.GONE);
        }

        if (MainActivity.HasNewVersion)
        {
            ivSettingMsgNewVersion.setVisibility(View.VISIBLE);
        }
        else
        {
            ivSettingMsgNewVersion.setVisibility(View.INVISIBLE);
        }

        // SHARE_CRYSTAL_NEW defaults to true, so the invite-code badge shows until the invite-code
        // row is first tapped, which clears the flag.
        ivShareNew.setVisibility(PreferenceHelper.getInstance().getBoolean(Const.SHARE_CRYSTAL_NEW, true) ? View.VISIBLE : View.INVISIBLE);
        tvMyName.setText(PreferenceHelper.getInstance().getString(Const.NICK_NAME, "unknow"));
        // The stored user id fills the placeholder in the my_thuner_id format string; "--" is used
        // when no id is stored.
        tvXlId.setText(String.format(getString(R.string.my_thuner_id), String.valueOf(PreferenceHelper.getInstance()
                .getString(Const.USER_MID, "--"))));
        // Only WX logins load an avatar; for any other login ivMyHead is left untouched.
        if (pref.getString(Const.LOGIN_FROM, "").equals(Const.LOGIN_FROM_WX))
        {
            ImageDownLoader mImageDownLoader = new ImageDownLoader(mActivity);
            String user_head = pref.getString(Const.IMG_URL, "");
            // A cached bitmap is used directly. Otherwise, if a URL is stored, the image is
            // downloaded and set once the callback delivers a non-null bitmap. An empty URL skips
            // both.
            if (!TextUtils.isEmpty(user_head) && mImageDownLoader.showCacheBitmap(user_head) != null)
            {
                ivMyHead.setImageBitmap(mImageDownLoader.showCacheBitmap(user_head));
            }
            else if (!TextUtils.isEmpty(user_head))
            {
                mImageDownLoader.downloadImage(user_head, new ImageDownLoader.onImageLoaderListener()
                {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String url)
                    {
                        if (bitmap != null)
                        {
                            ivMyHead.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    private void setTitleNewMSG(boolean sys_new, boolean share_new)
    {
        // TITLE_NEW is true when either badge is pending. For example, sys_new false and share_new
        // true stores true, and both false stores false.
        pref.setBoolean(Const.TITLE_NEW, sys_new || share_new);

    }

    @Override
    public void onClick(View v)
    {
        // One Intent serves every case, and each branch sets its own target class before starting
        // it.
        Intent intent = new Intent();
        switch (v.getId())
        {
        case R.id.rl_setting_my_account: // 帐户
            intent.setClass(mActivity, MyAccountActivity.class);
            startActivity(intent);
            break;
        case R.id.ll_setting_system_msg: // 消息
            // Opening messages clears the message badge and its flag, then recomputes TITLE_NEW
            // from the share flag, which defaults to true when unset.
            ivSettingSystemMsgNew.setVisibility(View.GONE);
            pref.setBoolean(Const.MSG_NEW, false);
            setTitleNewMSG(false, pref.getBoolean(Const.SHARE_CRYSTAL_NEW, true));
            intent.setClass(mActivity, SettingSystemMsgActivity.class);
            startActivity(intent);
            ReportUtil.reportMyFragmentClickSysMsg(mActivity);
            break;
        case R.id.rl_in_account:
            intent.setClass(mActivity, CrystalRecordActivity.class);
            startActivity(intent);
            ReportUtil.reportAssertio(mActivity);
            break;
        case R.id.rl_invitecode:
            // The page URL is the API base URL with the share-code route as its query. The page
            // opens before the share badge and its flag are cleared.
            String helpUrl = AppRestClient.getAbsoluteUrl("") + "?r=kcv3/sharecode";
            HelpActivity.startActivity(mActivity, helpUrl, null, true, true);
            ivShareNew.setVisibility(View.GONE);
            pref.setBoolean(Const.SHARE_CRYSTAL_NEW, false);
            // An unset MSG_NEW counts as no new message, as for the message badge.
            setTitleNewMSG(pref.getBoolean(Const.MSG_NEW, false), false);
            break;
        case R.id.rl_setting:
            intent.setClass(mActivity, MySettingActivity.class);
            startActivity(intent);
            ReportUtil.reportMyFragmentClickSet(mActivity);
            break;
        case R.id.ll_setting_about:// 关于
            intent.setClass(mActivity, SettingAboutActivity.class);
            startActivity(intent);
            break;
        case R.id.ll_setting_feedback:// 反馈
            // Feedback needs a connection; when offline, a toast is shown and nothing is started.
            if (!NetHelper.isNetworkAvailable(mActivity))
            {
                showToast("网络已经断开");
                return;
            }
            intent.setClass(mActivity, SettingFeedbackActivity.class);
            startActivity(intent);
            break;
        }

    }

}
