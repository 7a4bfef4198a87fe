/*
 * Share screen that shows an image with a remark and lets the user share the image to two targets
 * through ShareHelper or close the screen. Callers pass the image URL and remark as extras through
 * the two-argument startActivity. getData reads them before initUI uses them, and initUI downloads
 * the image behind a waiting dialog into mBitmap, which both share buttons send.
 */
package com.cyvolio.crystalandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.ImageDownLoader;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.redcrystalandroid.share.ShareHelper;

public class ShareAssertActivity extends BaseActivity implements View.OnClickListener
{
    private View mFinishView;
    private View mShareToFriend;
    private View mShareToCircle;
    private TextView mShowShareTv;
    /**
     * Stays null until the download succeeds, so a share tapped before then, or after a failed
     * download, passes null to ShareHelper.
     */
    private Bitmap mBitmap;
    private String mRemark;
    private String mImgUrl;

    private ImageView mShareImgView;
    private ImageDownLoader mImageDownLoader;

    /**
     * Starts the screen with no extras, so the URL and remark stay null.
     */
    public static void startActivity(Activity context)
    {
        Intent intent = new Intent(context, ShareAssertActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, String imgUrl, String remark)
    {
        Intent intent = new Intent(context, ShareAssertActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("remark", remark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // getData must run before initUI, which reads mImgUrl and mRemark, and setListener must
        // run after initUI, which finds the views it binds.
        setContentView(R.layout.share_asset_activity);
        super.onCreate(savedInstanceState);
        getData();
        initUI();
        setListener();
    }

    /**
     * 取得传入数据
     */
    private void getData()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // started without extras: keep the fields empty
        if (bundle != null)
        {
            mImgUrl = bundle.getString("imgUrl");
            mRemark = bundle.getString("remark");
        }
    }

    private void setListener()
    {
        mShareToFriend.setOnClickListener(this);
        mShareToCircle.setOnClickListener(this);
        mFinishView.setOnClickListener(this);
    }

    /**
     * 初始化界面并加载分享图片
     */
    private void initUI()
    {
        mShareToFriend = findViewById(R.id.share_to_friend);
        mShareToCircle = findViewById(R.id.share_to_circle);
        mShowShareTv = (TextView) findViewById(R.id.show_share_tv);
        mFinishView = findViewById(R.id.finish_iv);
        mShowShareTv.setText(mRemark);

        mShareImgView = (ImageView) findViewById(R.id.share_content_im);
        // The downloader is created lazily and then reused.
        if (mImageDownLoader == null)
        {
            mImageDownLoader = new ImageDownLoader(this);
        }

        // The dialog stays up until the download callback, which dismisses it whether or not a
        // bitmap arrived. On failure a toast is shown and the image view is left unchanged.
        showWaitingDialog("正在加载!");
        mImageDownLoader.downloadImage(mImgUrl, new ImageDownLoader.onImageLoaderListener()
        {
            @Override
            public void onImageLoader(Bitmap bitmap, String url)
            {
                dismissWaitingDialog();
                if (bitmap != null)
                {
                    mBitmap = bitmap;
                    mShareImgView.setImageBitmap(mBitmap);
                }
                else
                {
                    showToast("加载失败，请稍后再试");
                }
            }
        });
    }

    /**
     * The lifecycle overrides below only delegate to BaseActivity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.share_to_friend:
        {
            // 分享到微信
            ShareHelper.getInstance(this).toShare(4, null, null, null, null, mBitmap);
            // Each share action is reported with its own action id after the share call.
            ReportUtil.reportUserBehavior(ReportActionId.HAND_CLICK_TIXIAN_SHARE_FRIEND);
        }
        break;
        case R.id.share_to_circle:
        {
            // 分享到微信朋友圈
            ShareHelper.getInstance(this).toShare(1, null, null, null, null, mBitmap);
            ReportUtil.reportUserBehavior(ReportActionId.HAND_CLICK_TIXIAN_SHARE_SNS);
        }
        break;
        case R.id.finish_iv:
        {
            finish();
        }
        }

    }

}
