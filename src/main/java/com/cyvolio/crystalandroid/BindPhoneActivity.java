/*
 * Drives a screen that binds a phone number in three steps: load a picture check, request an SMS
 * code with it, then submit the phone and that code. The picture URL comes from AppRestClient, the
 * image is downloaded on a worker thread, and the result reaches the main thread through
 * verifyhandler; the same download keeps the VERIFY_KEY cookie for the SMS request. A shared
 * TextWatcher enables the get-code and bind buttons from the current field contents. Two 60-second
 * TimeCount timers gate SMS resends and show the voice-call countdown. Binding animates the button
 * label through DotHandler and, on success, stores the result in preferences and opens the result
 * screen.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.bean.BindPhoneResp;
import com.cyvolio.crystalandroid.bean.CommonResp;
import com.cyvolio.crystalandroid.bean.VertifyImgResp;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.constant.ErrCode;
import com.cyvolio.crystalandroid.dialog.XLOneButtonDialog;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.InputMethodUtil;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.redcrystalandroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 手机绑定
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Phone input, read again at each request, so the number sent is whatever the field holds at
     * that moment.
     */
    private EditText mPhoneView;
    private EditText mPicvertifyView;
    private View mClearPhoneView;
    private View mPhoneTipsView;//电话号码
    private TextView mPhoneTipsTextView;
    private Button mVerificationBTN;
    private EditText mVerificationView;//验证码
    private View mClearVerifiView;
    private View mPicClearVerifiView;
    private Button mOKBindView;
    private TextView mNoReceiveView;
    private TextView mCallTipsView;// 语音验证码的倒计时

    /**
     * The SMS timer drives the get-code button label and IsTick; the voice timer below drives only
     * mCallTipsView and the no-receive link.
     */
    private TimeCount mMsmTimeCount;// 固定1分钟的倒计时
    private TimeCount mCallTimeCount;

    /**
     * MSG_DO_DOT is the only message DotHandler acts on; PERIOD_DOT_ANI is the delay in
     * milliseconds between frames, and the MIN/MAX bounds keep the dot count between 1 and 3.
     */
    private static final int MSG_DO_DOT = 3;
    private static final int PERIOD_DOT_ANI = 250;
    private static final int MIN_DOT_NUM = 1;
    private static final int MAX_DOT_NUM = 3;
    private Handler mHandler;

    /**
     * True while the SMS countdown runs, so TextChange does not re-enable the get-code button in
     * the middle of a countdown.
     */
    private boolean IsTick = false;

    private ImageView mVertifyPic;
    /**
     * Written by the download thread just before it posts message 1, and shown by verifyhandler on
     * the main thread.
     */
    private Bitmap verifyBitmap;

    /**
     * Value of the VERIFY_KEY cookie from the latest picture download, sent with the typed picture
     * code when an SMS is requested. It stays empty until a download succeeds, and each refresh
     * replaces it.
     */
    private String verifyCode = "";

    public static void startBindPhoneActivity(Context ctx) {
        Intent i = new Intent(ctx, BindPhoneActivity.class);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, and views are looked up before listeners
        // are attached, because setListener, initUI and the handlers all use the fields that
        // findView fills.
        setContentView(R.layout.bind_phone);
        super.onCreate(savedInstanceState);
        findView();
        setListener();
        initData();
        initUI();
    }

    private void initData() {
        // Both timers run 60,000 ms with a 1,000 ms tick. They are created before any request can
        // start them.
        mMsmTimeCount = new TimeCount(60 * 1000, 1000, Const.TYPE_MMS);
        mCallTimeCount = new TimeCount(60 * 1000, 1000, Const.TYPE_VOICE);
    }

    private void initUI() {
        mTitlebar.tvTitle.setText("绑定手机号");
        initNoReceive();
        // Starts the first picture download at once, so the SMS request has a cookie and a picture
        // code to send.
        getVertifyPic();
    }

    /**
     * Runs in two stages. The REST call returns an image URL, then a new thread downloads it.
     * Every outcome that reaches the handler either shows the bitmap (message 1) or shows the
     * failure image (message -1). A tap on the image calls this again.
     */
    private void getVertifyPic() {
        AppRestClient.getVtifyUrl(new ResponseCallback<VertifyImgResp>() {

            @Override
            public void onSuccess(JSONObject data, final VertifyImgResp resp) {
                super.onSuccess(data, resp);
                // The HTTP download is blocking, so it runs off the main thread. Views are touched
                // only through verifyhandler.
                new Thread(new Runnable() {

                    public void run() {
                        if (resp != null && resp.getUrl() != null && resp.getReturnCode() == ErrCode.OK) {
                            DefaultHttpClient httpclient = new DefaultHttpClient();
                            // The returned URL is URL-decoded before the GET is built.
                            HttpGet httpget = new HttpGet(URLDecoder.decode(resp.getUrl()));
                            try {
                                HttpResponse response = httpclient.execute(httpget);
                                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                                    HttpEntity entity = response.getEntity();
                                    // Cookies are read from this client's own store after the
                                    // response. If several are named VERIFY_KEY, the last one
                                    // wins.
                                    List<Cookie> cookies = httpclient.getCookieStore().getCookies();
                                    for (Cookie cookie : cookies) {
                                        if ("VERIFY_KEY".equals(cookie.getName())) {
                                            verifyCode = cookie.getValue();
                                        }
                                    }
                                    InputStream in = entity.getContent();
                                    // The bitmap is assigned before the message is sent, so the
                                    // handler sees the new image.
                                    verifyBitmap = BitmapFactory.decodeStream(in);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    verifyhandler.sendMessage(msg);
                                    return;
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = -1;
                                verifyhandler.sendMessage(msg);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = -1;
                                verifyhandler.sendMessage(msg);
                            } finally {
                                // Runs after the early return too, so the connection manager shuts
                                // down only once the stream has already been decoded.
                                httpclient.getConnectionManager().shutdown();
                            }
                        } else {
                            // Also covers a null response, a null URL, or a return code other than
                            // OK.
                            Message msg = new Message();
                            msg.what = -1;
                            verifyhandler.sendMessage(msg);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                super.onFailure(statusCode, throwable);
                // A failed REST call shows the same failure image as a failed download.
                Message msg = new Message();
                msg.what = -1;
                verifyhandler.sendMessage(msg);
            }
        });

    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it handles
     * messages on the thread that created it, which is the main thread. The download thread relies
     * on this to reach the views.
     */
    private Handler verifyhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    mVertifyPic.setImageBitmap(verifyBitmap);
                    break;
                case -1:
                    mVertifyPic.setImageResource(R.drawable.ic_pic_verify_loadingfail);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Makes the tail of the phone_receive_verifacation string, from index 9 to the end, a red,
     * underlined link that requests a voice code. The string must be at least 9 characters long,
     * or setSpan throws.
     */
    private void initNoReceive() {
        SpannableStringBuilder mSSB = new SpannableStringBuilder(getString(R.string.phone_receive_verifacation));
        View.OnClickListener mReceiveListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getApplyCode(Const.TYPE_VOICE, 1);
                ReportUtil.reportUserBehavior(ReportActionId.SEND_VOICE_CODE);
            }
        };
        // All three spans cover the same range. The colour span is EXCLUSIVE_INCLUSIVE, so text
        // appended at the end would also turn red.
        mSSB.setSpan(new Clickable(mReceiveListener), 9, mSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSSB.setSpan(new ForegroundColorSpan(Color.RED), 9, mSSB.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mSSB.setSpan(new UnderlineSpan(), 9, mSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // set上面设置的clickablespan
        mNoReceiveView.setText(mSSB);
        // 设置了这句话才会有效果
        mNoReceiveView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Swaps the link for the countdown text while a voice code is pending.
     */
    protected void showCallTipsView() {
        mNoReceiveView.setVisibility(View.GONE);
        mCallTipsView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取验证码请求
     *
     * @param type  短信或语音验证码
     */
    protected void getApplyCode(final int type, int check) {
        // Requests an SMS or voice code for the phone entered. In the shown code only the voice
        // link calls it, with check 1. Return code 101 is tested before isOK, so an already-bound
        // number never starts a countdown.
        String phone = mPhoneView.getText().toString();
        AppRestClient.getApplyCode(phone, type, check, new ResponseCallback<CommonResp>() {
            @Override
            public void onSuccess(JSONObject response, CommonResp resp) {
                super.onSuccess(response, resp);
                if (resp.getReturnCode() == 101) {
                    mPhoneTipsView.setVisibility(View.VISIBLE);
                    mPhoneTipsTextView.setText("您输入的手机号已被绑定");
                    setVerifiStatus(false, false);
                } else if (resp.isOK()) {
                    // For SMS, setVerifiStatus(false, true) starts the SMS timer, whose ticks take
                    // over the button.
                    if (type == Const.TYPE_MMS) {
                        setVerifiStatus(false, true);
                    } else if (type == Const.TYPE_VOICE) {
                        // For voice, the link is hidden and the voice timer fills in the tips
                        // text; its onFinish brings the link back.
                        showCallTipsView();
                        mCallTimeCount.start();
                    }
                } else if (resp.getReturnCode() == ErrCode.WHITE_FAIL_OLDPRIVILEGE) {// 电话无效
                    // A voice request that gets this code changes no view.
                    if (type == Const.TYPE_MMS) {
                        setVerifiStatus(false, false);
                        mPhoneTipsView.setVisibility(View.VISIBLE);
                        mPhoneTipsTextView.setText("请输入正确的手机号码");
                    }
                } else {
                    // Any other return code shows the server's description in a dialog.
                    XLOneButtonDialog.showDialog(BindPhoneActivity.this, resp.getReturnDesc());
                    if (type == Const.TYPE_MMS) {
                        setVerifiStatus(false, false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // The network error is shown as a toast. The views reset by type: SMS restores the
                // link and the button, and voice drops the countdown text for the link.
                super.onFailure(statusCode, throwable);
                showToast(R.string.net_error_try_later);
                if (type == Const.TYPE_MMS) {
                    mNoReceiveView.setVisibility(View.VISIBLE);
                    setVerifiStatus(false, false);
                } else if (type == Const.TYPE_VOICE) {
                    mCallTipsView.setVisibility(View.GONE);
                    mNoReceiveView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A single TextChange watches all three inputs, and this activity handles every click and
     * focus change itself, telling the sources apart by view id.
     */
    private void setListener() {
        mTitlebar.ivHeaderLeft.setOnClickListener(this);
        mVerificationBTN.setOnClickListener(this);
        TextChange change = new TextChange();
        mPhoneView.addTextChangedListener(change);
        mPicvertifyView.addTextChangedListener(change);
        mVerificationView.addTextChangedListener(change);
        mVerificationView.setOnFocusChangeListener(this);
        mOKBindView.setOnClickListener(this);
        mPhoneView.setOnFocusChangeListener(this);
        mPicvertifyView.setOnFocusChangeListener(this);
        mClearPhoneView.setOnClickListener(this);
        mClearVerifiView.setOnClickListener(this);
        mPicClearVerifiView.setOnClickListener(this);

        mVertifyPic.setOnClickListener(this);
    }

    private void findView() {
        mPhoneView = (EditText) findViewById(R.id.account_et);
        mPicvertifyView = (EditText) findViewById(R.id.pic_verification_et);
        mClearPhoneView = findViewById(R.id.bt_clear_account);
        mPhoneTipsView = findViewById(R.id.account_tips);
        mPhoneTipsTextView = (TextView) findViewById(R.id.account_tips_tv);
        mVerificationBTN = (Button) findViewById(R.id.verification_btn);
        mVerificationView = (EditText) findViewById(R.id.verification_et);
        mClearVerifiView = findViewById(R.id.bt_clear_verifi);
        mPicClearVerifiView = findViewById(R.id.pic_bt_clear_verifi);
        mOKBindView = (Button) findViewById(R.id.ok_bind);
        mNoReceiveView = (TextView) findViewById(R.id.no_receive_verification);
        mCallTipsView = (TextView) findViewById(R.id.no_receive_verification_call);

        mVertifyPic = (ImageView) findViewById(R.id.iv_verify_image);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both timers are stopped so their onTick and onFinish stop updating this activity's views
        // after it is destroyed.
        mMsmTimeCount.cancel();
        mCallTimeCount.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.bt_clear_account:// 电话号码输入框
                clearPhone();
                break;
            case R.id.pic_bt_clear_verifi://清除图片验证码
                mPicvertifyView.setText("");
                break;

            case R.id.iv_verify_image://图片验证码
                getVertifyPic();
                break;
            case R.id.verification_btn:// 点击获得验证码
                InputMethodUtil.hiddenInput(this, v);
                clickVerification();
                break;
            case R.id.bt_clear_verifi:// 清除输入验证码
                clearVerifi();
                break;
            case R.id.ok_bind:// 点击绑定按钮
                InputMethodUtil.hiddenInput(this, v);
                clickBind();
                break;
            case R.id.iv_setting_header_left:// 返回
                // When the stored login source is LOGIN_FROM_WX, leaving this screen logs out and
                // clears that source before finishing.
                if (PreferenceHelper.getInstance().getString(Const.LOGIN_FROM, "")
                        .equals(Const.LOGIN_FROM_WX)) {
                    LoginHelper.getInstance().logout(10);
                    PreferenceHelper.getInstance().setString(Const.LOGIN_FROM, "");
                }
                finish();
                break;
        }
    }

    /**
     * isTicking starts the SMS timer, and the countdown then sets the label. Otherwise the button
     * is disabled with "获取中" while a request is pending, or "重新发送" after it ends. TextChange or
     * the timer's onFinish enables it again.
     */
    private void setVerifiStatus(boolean isObtaining, boolean isTicking) {
        if (isTicking) {
            mMsmTimeCount.start();
        } else {
            if (isObtaining) {
                mVerificationBTN.setEnabled(false);
                mVerificationBTN.setText("获取中");
            } else {
                mVerificationBTN.setEnabled(false);
                mVerificationBTN.setText("重新发送");
            }
        }
    }

    /**
     * Clearing the phone also clears the SMS code, because a code belongs to the number it was
     * sent to.
     */
    private void clearPhone() {
        mPhoneView.setText("");
        mVerificationView.setText("");
    }

    private void clearVerifi() {
        mVerificationView.setText("");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A clear button is shown only while its field has focus and is not empty; leaving the
        // field hides it.
        switch (v.getId()) {
            case R.id.account_et:// 电话号码输入框的焦点变化
                if (hasFocus) {
                    mClearPhoneView.setVisibility(mPhoneView.getText().toString().length() > 0 ? View.VISIBLE
                            : View.GONE);
                } else {
                    mClearPhoneView.setVisibility(View.GONE);
                }
                break;
            case R.id.pic_verification_et:// 图片验证码输入框的焦点变化
                if (hasFocus) {
                    mPicClearVerifiView.setVisibility(mPicvertifyView.getText().toString().length() > 0 ? View.VISIBLE
                            : View.GONE);
                } else {
                    mPicClearVerifiView.setVisibility(View.GONE);
                }
                break;
            case R.id.verification_et:// 验证码输入框的焦点变化
                if (hasFocus) {
                    mClearVerifiView.setVisibility(mVerificationView.getText().toString().length() > 0 ? View.VISIBLE
                            : View.GONE);
                } else {
                    mClearVerifiView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void clickVerification() {
        String str = mPhoneView.getText().toString();
        // The tip is shown and no request is sent when the number is empty or fails
        // InputMethodUtil.isPhoneNumber.
        if (str.equals("") || !InputMethodUtil.isPhoneNumber(str)) {
            mPhoneTipsView.setVisibility(View.VISIBLE);
            mPhoneTipsTextView.setText("请输入正确的手机号码");
            return;
        } else {
            String phone = mPhoneView.getText().toString();
            String imgCode = mPicvertifyView.getText().toString();
            // Sends the stored cookie value, the typed picture code and the phone. Return code 101
            // means the number is already bound, and -1 means an invalid number.
            AppRestClient.getBindVertifySMS(verifyCode, imgCode, phone,
                    new ResponseCallback<CommonResp>() {
                        @Override
                        public void onSuccess(JSONObject response, CommonResp resp) {
                            super.onSuccess(response, resp);
                            if (resp.getReturnCode() == 101) {
                                mPhoneTipsView.setVisibility(View.VISIBLE);
                                mPhoneTipsTextView.setText("您输入的手机号已被绑定");
                                setVerifiStatus(false, false);
                            } else if (resp.isOK()) {
                                setVerifiStatus(false, true);
                            } else if (resp.getReturnCode() == -1) {// 电话无效
                                setVerifiStatus(false, false);
                                mPhoneTipsView.setVisibility(View.VISIBLE);
                                mPhoneTipsTextView.setText("请输入正确的手机号码");
                            } else {
                                XLOneButtonDialog.showDialog(BindPhoneActivity.this, resp.getReturnDesc());
                                setVerifiStatus(false, false);
                            }

                            //校验码输入错误，重新获取图片验证码
                            if (resp.getReturnCode() == -2 || resp.getReturnCode() == -26 || resp.getReturnCode() == -14) {
                                // Codes -2, -26 and -14 also fall into the dialog branch above,
                                // then load a new picture. For example, -26 shows the dialog,
                                // resets the button to "重新发送", and fetches a picture whose cookie
                                // replaces verifyCode.
                                getVertifyPic();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable throwable) {
                            // Only the network failure path makes the no-receive link visible
                            // again here.
                            super.onFailure(statusCode, throwable);
                            showToast(R.string.net_error_try_later);
                            mNoReceiveView.setVisibility(View.VISIBLE);
                            setVerifiStatus(false, false);
                        }
                    });
            // Runs right after the request is issued, so the button shows "获取中" and cannot be
            // tapped again while the request is pending.
            setVerifiStatus(true, false);
        }
    }


    private void clickBind() {
        // Disabled so a second tap cannot send another bind request. Both callbacks in
        // gotoBindPhone enable it again.
        mOKBindView.setEnabled(false);
        gotoBindPhone();
    }

    private void gotoBindPhone() {
        startAnimation(true);
        // The type sent depends on the code length: "123456" sends 0, and a 4- or 5-character
        // code, which TextChange also accepts, sends 1.
        int type = 1;
        if (mVerificationView.getText().toString().length() == 6) {
            type = 0;
        }
        // Whatever the outcome, the button is enabled again and the dot animation stops before the
        // result is handled.
        AppRestClient.bindPhone(mPhoneView.getText().toString(), mVerificationView.getText().toString(), type, new ResponseCallback<BindPhoneResp>() {

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                super.onFailure(statusCode, throwable);
                showToast(R.string.net_error_try_later);
                mOKBindView.setEnabled(true);
                startAnimation(false);
                ReportUtil.reportUserBehavior(ReportActionId.HAND_BIND_PHONE_FAIL);
            }

            @Override
            public void onSuccess(JSONObject response, BindPhoneResp resp) {
                super.onSuccess(response, resp);
                mOKBindView.setEnabled(true);
                startAnimation(false);
                if (resp.isOK()) {
                    // On success the miner id, the bound phone and a check-phone flag of 0 are
                    // stored, then the result screen opens. This activity stays on the back stack.
                    PreferenceHelper.getInstance().setString(Const.USER_MID, resp.getMiner_id());
                    PreferenceHelper.getInstance().setString(Const.USER_PHONE, mPhoneView.getText().toString());
                    PreferenceHelper.getInstance().setInt(Const.USER_CHECK_PHONE, 0);
                    BindResultActivity.startBindResultActivity(BindPhoneActivity.this);
                } else {
                    XLOneButtonDialog.showDialog(BindPhoneActivity.this, resp.getReturnDesc());
                    ReportUtil.reportUserBehavior(ReportActionId.HAND_BIND_PHONE_FAIL);
                }
            }
        });
    }

    /**
     * The handler is created on first use and then reused. Stopping removes the pending
     * self-scheduled frame; without that, the loop would overwrite "确认绑定" on its next tick.
     */
    private void startAnimation(boolean isBinding) {
        if (isBinding) {
            if (mHandler == null) {
                mHandler = new DotHandler();
            }
            mHandler.sendEmptyMessage(MSG_DO_DOT);
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_DO_DOT);
            }
            mOKBindView.setText("确认绑定");
        }
    }

    /**
     * Not reset between binds, so a second bind continues the dot cycle from where the last one
     * stopped.
     */
    private int dotNum = 0;

    /**
     * Each MSG_DO_DOT draws one frame and schedules the next. From a start of 0, the frames show
     * 3, 1, 2, 3, 1, … dots, so a full cycle takes 3 × 250 = 750 ms.
     */
    class DotHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_DOT:
                    String info = "绑定中";
                    // dotNum is kept within MIN_DOT_NUM..MAX_DOT_NUM, and 0 becomes 3. With 3, the
                    // button reads "绑定中...". It grows by one each frame.
                    if (dotNum > MAX_DOT_NUM) {
                        dotNum = MIN_DOT_NUM;
                    } else if (dotNum < MIN_DOT_NUM) {
                        dotNum = MAX_DOT_NUM;
                    }
                    for (int i = 0; i < dotNum; i++) {
                        info += ".";
                    }
                    mOKBindView.setText(info);
                    dotNum++;
                    sendEmptyMessageDelayed(MSG_DO_DOT, PERIOD_DOT_ANI);
                    break;
            }
        }
    }

    /**
     * ClickableSpan.onClick(View) and View.OnClickListener.onClick(View) share one signature, so a
     * single method meets both contracts and forwards the tap.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * Only onTextChanged acts. Each edit in any of the three fields recomputes both buttons from
     * all fields, so the order of typing does not matter.
     */
    class TextChange implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both codes need at least 4 characters. For example, a valid phone with picture code
            // "ab1" leaves the get-code button disabled until a fourth character is typed.
            boolean isPhone = InputMethodUtil.isPhoneNumber(mPhoneView.getText().toString());
            boolean hasSmsCode = mVerificationView.getText().toString().length() >= 4;
            boolean hasPicCode = mPicvertifyView.getText().toString().length() >= 4;
            if (isPhone & hasPicCode) {
                // During an SMS countdown the enabled state is left to the timer, which disables
                // the button on every tick.
                if (!IsTick) {
                    mVerificationBTN.setEnabled(true);
                }
            } else {
                mVerificationBTN.setEnabled(false);
            }
            // The bind button depends only on the phone and the SMS code, not on the picture code.
            if (isPhone && hasSmsCode) {
                mOKBindView.setEnabled(true);
            } else {
                mOKBindView.setEnabled(false);
            }

            // Only the focused field's clear button is updated. Typing in the phone field also
            // hides any earlier phone tip.
            if (getCurrentFocus() == mPhoneView) {
                mPhoneTipsView.setVisibility(View.GONE);
                mClearPhoneView.setVisibility(mPhoneView.getText().toString().length() > 0 ? View.VISIBLE
                        : View.GONE);
            }

            if (getCurrentFocus() == mVerificationView) {
                mClearVerifiView.setVisibility(mVerificationView.getText().toString().length() > 0 ? View.VISIBLE
                        : View.GONE);
            }

            if (getCurrentFocus() == mPicvertifyView) {
                mPicClearVerifiView.setVisibility(mPicvertifyView.getText().toString().length() > 0 ? View.VISIBLE
                        : View.GONE);
            }
        }
    }

    /**
     * A single class serves both timers, with its behaviour chosen by type. Restarting a TimeCount
     * restarts its full 60 seconds.
     */
    class TimeCount extends CountDownTimer {
        private int type = Const.TYPE_MMS;

        public TimeCount(long millisInFuture, long countDownInterval, int type) {
            super(millisInFuture, countDownInterval);
            this.type = type;
        }

        @Override
        public void onFinish() {
            // The end of the SMS countdown re-enables resending. The no-receive link reappears
            // only if a voice countdown is not showing in its place.
            if (type == Const.TYPE_MMS) {
                IsTick = false;
                mVerificationBTN.setText("重新发送");
                mVerificationBTN.setEnabled(true);
                if (mCallTipsView.getVisibility() != View.VISIBLE) {
                    mNoReceiveView.setVisibility(View.VISIBLE);
                }
            } else if (type == Const.TYPE_VOICE) {
                mCallTipsView.setVisibility(View.GONE);
                mNoReceiveView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (type == Const.TYPE_MMS) {
                mVerificationBTN.setEnabled(false);
                // Seconds come from integer division, so a tick with 45,300 ms left shows
                // "45秒后重试".
                mVerificationBTN.setText(millisUntilFinished / 1000 + "秒后重试");
                IsTick = true;
            } else if (type == Const.TYPE_VOICE) {
                // The same truncated seconds value fills the phone_call_tips_test format string.
                mCallTipsView.setText(getString(R.string.phone_call_tips_test, millisUntilFinished / 1000));
            }
        }
    }
}
