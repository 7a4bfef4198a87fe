/*
 * Hosts the Cocos2d-x game scene and lays HTML pages over it in one of two dialogs: a centered
 * window or a full-screen one, each holding a WebView. displayWebView picks the dialog layout by
 * type, rebuilds WebView cookies from stored session preferences through initCookie, and loads the
 * page. Links with the crystalcmd scheme become a command name plus a parameter map, which
 * processJSRequest sends to native game calls, payment, sharing, logout and similar actions.
 * removeWebView is the shared teardown path that dismisses the dialog, destroys the WebView and
 * notifies native code. All of this is static and needs sContext and both dialogs, which onCreate
 * sets up, while time spent in the activity is measured in seconds and reported on resume and
 * destroy.
 */
package com.cyvolio.crystalandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.JniHelper;
import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.config.GlobalConfig;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.report.ReportActionId;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.ActivityUtil;
import com.cyvolio.crystalandroid.util.AppInfoUtil;
import com.cyvolio.crystalandroid.util.DipPixelUtil;
import com.cyvolio.crystalandroid.util.DisplayUtil;
import com.cyvolio.crystalandroid.util.ImageDownLoader;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PackageSignHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.crystalandroid.view.CustomDialog;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.redcrystalandroid.share.ShareHelper;
import com.cyvolio.redcrystalandroid.wxapi.PayHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameCpp extends Cocos2dxActivity {
    
    /**
     * Taken from the launching intent's url extra, but only when a window_type extra is also
     * present; getH5Url reads it and resetH5Url sets it to an empty string.
     */
    public static String MINEH5URL;
    
    /**
     * Seconds since the epoch at which the current measured period began; it starts at 0 and only
     * onResume moves it forward.
     */
    private long enterTime;
    /**
     * Seconds value set on pause and on destroy; every report sends leaveTime minus enterTime as
     * the duration.
     */
    private long leaveTime;
    /**
     * Registered for GamePushBR.GAME_PUSHACTION in onCreate and unregistered in onDestroy, so
     * those two calls must stay paired.
     */
    private GamePushBR mGamePushBR = new GamePushBR();
    
    static{
        // Loads the native game library when the class is initialized, before any instance of this
        // activity exists.
        System.loadLibrary("testcpp");
    }
    /**
     * The one WebView currently shown; every displayWebView call reassigns it, and removeWebView
     * destroys it and sets it to null.
     */
    public static WebView m_webView;
    static String TAG = Cocos2dxActivity.class.getSimpleName();
    /**
     * Starts out holding the intent extra key; onCreate then replaces it with the value stored
     * under that key, which is null when the extra is absent.
     */
    public static String COOKIE = "cookie";
    /**
     * Window type from the launching intent, kept as a string; -1 means none was given, and
     * resetWindowType restores that value.
     */
    public static String WINDOWTYPE = "-1";
    
    private static Handler sHandler;
    /**
     * Command names are matched against the trimmed host part of a crystalcmd link using equals,
     * so the match is case-sensitive.
     */
    static String CMD_REMOVEWEBVIEW = "closeWebview";
    static String CMD_OPENBX = "openBx";
    static String CMD_WRITE_COOKIE = "writecookie";
    static String CMD_OPEN_BROSWER = "openBroswer";
    static String CMD_LOGOUT = "logout";
    static String CMD_STARTSTEAL = "startsteal";
    static String CMD_REVENGE = "revenge";
    static String CMD_VERIFICATION = "verification";
    static String CMD_REFRESH = "refreshmain";
    static String CMD_PAY = "pay";
    static String CMD_SHAKE_BOX = "shakebox";
    static String CMD_CHANGE_SILVER = "changesilver";
    static String CMD_CHANGE_DIAMOND = "changediamond";
    static String CMD_SHOCK = "shock";
    static String CMD_SET_TITLE = "settitle";
    static String CMD_OPEN_NATIVE_WINDOW = "opennativewindow";
    static String CMD_SHARE = "share2sns";
    
    /**
     * Only links with this scheme, compared ignoring case, are treated as commands; any other link
     * is loaded in the same WebView.
     */
    private static final String SCHEME_CRYSTAL = "crystalcmd";
    /**
     * Activity used by the static helpers for UI-thread work, dialogs and starting activities; set
     * in onCreate and nulled in onDestroy, so static calls that touch it after destroy dereference
     * null.
     */
    static Activity sContext = null;
    CookieManager cookieManager;
    
    /**
     * Type codes for displayWebView: 1 is a centered window sized from the screen width, 2 is full
     * screen on the transparent layout, and 3 is full screen on the layout with its own title bar.
     */
    public static final int TYPE_WINDOW = 1;
    
    private static final int TYPE_FULL_TRAN = 2;
    private static final int TYPE_FULL_BG = 3;
    
    /**
     * Dialog for TYPE_WINDOW pages; created in onCreate, or again in onStart when no cookie extra
     * arrived, and reused, with its content view replaced on each show.
     */
    static AlertDialog dlg;
    
    /**
     * Dialog shared by both full-screen types; removeWebView and the settitle command check it
     * before dlg, so it wins if both are showing.
     */
    static CustomDialog fullDlg;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        sHandler = new Handler();
        sContext = this;
        // The lookup uses the key still held in COOKIE, and then the field is overwritten with the
        // value found.
        COOKIE = getIntent().getStringExtra(COOKIE);
        // initCookie and the dialog builders need sContext, so the assignment above must come
        // first.
        initCookie();
        fullDlg = new CustomDialog.Builder(sContext).create();
        fullDlg.setCanceledOnTouchOutside(false);
        dlg = new AlertDialog.Builder(sContext).create();
        dlg.setCanceledOnTouchOutside(false);
        // Marks entry into this activity for reporting, before the push receiver is registered.
        GameReportBR.reportEnterMineActivity(this);
        // 创建IntentFilter
        IntentFilter filter = new IntentFilter();
        filter.addAction(GamePushBR.GAME_PUSHACTION);
        registerReceiver(mGamePushBR, filter);
        // Both extras are read only when window_type is present; otherwise WINDOWTYPE and
        // MINEH5URL keep their earlier static values.
        if (getIntent().hasExtra("window_type")) {
        	WINDOWTYPE = getIntent().getStringExtra("window_type");
        	MINEH5URL = getIntent().getStringExtra("url");
        }
    }
    
    /**
     * Left empty, so an intent delivered to a running instance changes nothing: getIntent still
     * returns the original intent and the new extras are never read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }
    
    @Override
    public void onStart() {
    	super.onStart();
        // A null COOKIE means no cookie extra was found, so cookies and both dialogs are built
        // again here.
        if(COOKIE == null){
            COOKIE = getIntent().getStringExtra(COOKIE);
            initCookie();
            dlg = new AlertDialog.Builder(sContext).create();
            dlg.setCanceledOnTouchOutside(false);
            
            fullDlg = new CustomDialog.Builder(sContext).create();
            fullDlg.setCanceledOnTouchOutside(false);
            
            Log.d("gameCpp", "onStartcookie=");
        }
        Log.d("gameCpp", "cookie="+COOKIE);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        XLLog.log(TAG, "onPause");
        // The next report, sent from onResume or onDestroy, measures up to this moment.
        leaveTime = currentSeconds();
    }
    
    @Override
    protected void onResume() {
        XLLog.log(TAG, "onResume");
        super.onResume();
        long current = currentSeconds();
        // A report is sent only once at least Const.MINE_ACTIVITY_TIME seconds have passed since
        // enterTime; it covers enterTime up to the last pause, and a new period then starts now.
        if (current - enterTime >= Const.MINE_ACTIVITY_TIME) {
            GameReportBR.reportMineActivity(this, leaveTime - enterTime, 0);
            enterTime = current;
        }
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB 565 surface with no alpha bits, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        glSurfaceView.setZOrderOnTop(true); // this is key to combine
        // native and GL rendering
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        Log.d("testcpp", "gamestart");
        return glSurfaceView;
    }
    
    /**
     * Whole seconds since the epoch; integer division drops the remainder, so 5,999 ms gives 5.
     */
    public long currentSeconds() {
        return System.currentTimeMillis()/DateUtils.SECOND_IN_MILLIS;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics keeps later static helpers from reaching this destroyed activity.
        sHandler = null;
        sContext = null;
        leaveTime = currentSeconds();
        unregisterReceiver(mGamePushBR);
        // Final report for the period from enterTime up to destruction.
        GameReportBR.reportMineActivity(this, leaveTime - enterTime, 0);
    }
    
    /**
     * Shuts the app down by ending the process with System.exit(0).
     */
    public static void gameOver(){
        System.exit(0);
        if (sContext != null && sHandler != null) {
            sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sContext.finish();
                }
            }, 1300);
        }
    }
    
    /**
     * Starts MainActivity from the current game activity, so sContext must be set.
     */
    protected static void checkMainActivity () {
        ActivityUtil.getTopActivityName(sContext);
        Intent i = new Intent(getContext(), MainActivity.class);
        sContext.startActivity(i);
    }
    
    /**
     * Returns the setting as 1 or 0 instead of a boolean; isShakeOn below follows the same rule.
     */
    public static int isSoundOn(){
        return GlobalConfig.getInstance().getCrystalMusicOpen() ? 1 : 0;
    }

    public static int isShakeOn(){
        return  GlobalConfig.getInstance().getCrystalShakeOpen() ? 1 : 0;
    }
    /**
     * Hands the address to whichever app handles ACTION_VIEW for it; a null or unusable address is
     * not checked here.
     */
    public static void openBroswer(String webViewUrl){
        Intent intent = new Intent();  
        intent.setAction("android.intent.action.VIEW");  
        Uri content_url = Uri.parse(webViewUrl);  
        intent.setData(content_url);  
        sContext.startActivity(intent); 
    }
    
    /**
     * Shows a page over the game in the dialog chosen by type, doing the work on the UI thread;
     * nothing happens when sContext is null.
     */
    public static void displayWebView(final String webViewUrl, final String titleString, final int type){
    	//windowType : 1:悬浮窗。2：全屏透。3：全屏不透。
        if(sContext != null) {
            // Inside the runnable, "&version=" and the app version name are appended, the whole
            // string is URL-decoded, and a fixed host prefix is replaced with
            // AppRestClient.getAbsoluteUrl(""). The & assumes the incoming URL already has a
            // query, so page?a=1 becomes page?a=1&version=<name>.
            sContext.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    //解码
                    final String loadUrl = URLDecoder.decode(webViewUrl
                            + "&version=" + AppInfoUtil.getVersionName(sContext)).replace("http://red.vendor.example/index.php", AppRestClient.getAbsoluteUrl(""));
                    // Cookies are rebuilt before every page load, so the page sees the current
                    // stored session.
                    initCookie();
                    // Back on either dialog notifies native code and tears the page down;
                    // returning false leaves the dialog's own back handling in place.
                    fullDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                JniHelper.shakeWebViewDidDismiss();
                                JniHelper.closeShakingWebViewFlag();
                                removeWebView(null);
                            }
                            return false;
                        }
                    });

                    dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                JniHelper.shakeWebViewDidDismiss();
                                JniHelper.closeShakingWebViewFlag();
                                removeWebView(null);
                            }
                            return false;
                        }
                    });
                    
                    // The transparent full-screen layout is sized to the display's full width and
                    // height and filled by gravity.
                    if(TYPE_FULL_TRAN == type) {
                        fullDlg.show();
                        Window window = fullDlg.getWindow();
                        window.setContentView(R.layout.web_view_full);
                        WindowManager.LayoutParams p = window.getAttributes();
                        DisplayMetrics dm = new DisplayMetrics(); 
                        sContext.getWindowManager().getDefaultDisplay().getMetrics(dm); 
                        p.height = DisplayUtil.getDisplayHeight(sContext);
                        p.width = DisplayUtil.getDisplayWidth(sContext);
                        window.setGravity(Gravity.FILL);
                        window.setAttributes(p);
                        m_webView = (WebView) fullDlg.findViewById(R.id.web_view);
                    }else if(TYPE_WINDOW == type){
                        dlg.show();
                        Window window = dlg.getWindow();
                        Window dialogWindow = dlg.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for input
                        // fields inside the page.
                        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        dialogWindow.setGravity(Gravity.CENTER);
                        dialogWindow.setAttributes(lp);
                        window.setContentView(R.layout.web_view);
                        WindowManager.LayoutParams p = dialogWindow.getAttributes();
                        DisplayMetrics dm = new DisplayMetrics(); 
                        sContext.getWindowManager().getDefaultDisplay().getMetrics(dm); 
                        float widthPixels = DisplayUtil.getDisplayWidth(sContext);
                        // The window keeps a 935:1200 aspect at 84% of screen width; for a
                        // 1080-pixel-wide screen the width is 907 and the height is 907.2*1200/935
                        // = 1164.
                        p.height = (int) (widthPixels*0.84*1200/935);
                        p.width = (int) (widthPixels*0.84);
                        dialogWindow.setAttributes(p);
                        ImageView closeBtn = (ImageView) dlg.findViewById(R.id.btn_close);
                        // Button size scales with window height against a 1200 base: at a height
                        // of 1164, 1164/1200*100 = 97 wide and 1164/1200*101 = 97.97, which
                        // truncates to 97, high.
                        RelativeLayout.LayoutParams btnRl = new RelativeLayout.LayoutParams((int)((float)p.height/1200.0*100), (int)((float)p.height/1200.0*101));
                        btnRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        btnRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        btnRl.setMargins(0, DipPixelUtil.dip2px(sContext, 4), DipPixelUtil.dip2px(sContext, 4), 0);
                        closeBtn.setLayoutParams(btnRl);
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Before closing, the button reads the cookies the page set for
                                // loadUrl so the game's box count can be refreshed from them.
                                CookieSyncManager.getInstance().sync();
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.setAcceptCookie(true);
                                String cookie = cookieManager.getCookie(loadUrl);

                                HashMap<String ,String> queryParameters = new HashMap<String, String>();

                                if (cookie != null && cookie.length() != 0) {
                                    // Cookie text such as "bxcount=3; oremachinestatu=1" is split
                                    // on ';'; keys are trimmed but values are not, and a segment
                                    // with no '=' or with more than one '=' is dropped.
                                    String[] queryList = cookie.trim().split(";");
                                    for (String queryStr : queryList) {
                                        String[] paramPair = queryStr.split("=");
                                        if (paramPair.length == 2) {
                                            queryParameters.put(paramPair[0].trim(), paramPair[1]);
                                        }
                                    }
                                }
                                // The box is refreshed only when bxcount is present, and the
                                // machine status defaults to 0 on this path.
                                if(queryParameters.get("bxcount") != null){
                                    if(queryParameters.get("oremachinestatu") == null){
                                        queryParameters.put("oremachinestatu", "0");
                                    }
                                    JniHelper.RefreshBox(queryParameters.get("bxcount"),queryParameters.get("oremachinestatu"));
                                }

                                // Null skips removeWebView's own parameter-based refreshes, since
                                // the box was already handled above.
                                removeWebView(null);
                            }
                        });
                        TextView title = (TextView) dlg.findViewById(R.id.tv_title);
                        // The title arrives URL-encoded and is decoded with the platform default
                        // charset.
                        title.setText(URLDecoder.decode(titleString));
                        
                        RelativeLayout.LayoutParams titleRl = (RelativeLayout.LayoutParams) title.getLayoutParams();
                        // At a window height of 1164 the title sits 1164/1200*7 = 6.79, which
                        // truncates to 6, pixels from the top.
                        titleRl.topMargin = (int) ((float)p.height/1200.0*7);
                        title.setLayoutParams(titleRl);
                        m_webView = (WebView) dlg.findViewById(R.id.web_view);
                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        // The page starts below the header at height/1200*116, so 112 pixels for a
                        // 1164-pixel window; the other sides use small dip margins.
                        rl.setMargins(DipPixelUtil.dip2px(sContext, 4), (int) ((float)p.height/1200.0*116), DipPixelUtil.dip2px(sContext, 5), DipPixelUtil.dip2px(sContext, 5));
                        m_webView.setLayoutParams(rl);
                    }else if (TYPE_FULL_BG == type) {
                        fullDlg.show();
                        Window window = fullDlg.getWindow();
                        window.setContentView(R.layout.web_view_full_cross);
                        final WindowManager.LayoutParams p = window.getAttributes();
                        p.height = DisplayUtil.getDisplayHeight(sContext);
                        p.width = DisplayUtil.getDisplayWidth(sContext);
                        window.setGravity(Gravity.FILL);
                        window.setAttributes(p);
                        m_webView = (WebView) fullDlg.findViewById(R.id.web_view);
                        
                        ImageView closeBtn = (ImageView) fullDlg.findViewById(R.id.btn_close);
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View view) {
                                // In this layout the close button does not dismiss the dialog; it
                                // asks the page's own script to step back, and the page decides
                                // when to close.
                                m_webView.loadUrl("javascript:common.action.slideBack()");
                            }
                        });
                        // Layout values are designed for a 1080-pixel-wide screen; at width 720
                        // the scale is 0.667, so the title bar is 137*0.667 = 91 pixels and the
                        // button is 66 by 68.
                        float scale = (float)((float)p.width/1080.0);
                        //标题栏
                        RelativeLayout rl = (RelativeLayout) fullDlg.findViewById(R.id.rl_title);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(p.width, (int) (137.0*scale));
                        rl.setLayoutParams(lp);
                        //关闭按钮
                        RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams((int) (100*scale), (int) (102.0*scale));
                        btnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        btnlp.addRule(RelativeLayout.CENTER_VERTICAL);
                        // Only the top margin is scaled; the right margin is a fixed 25 pixels.
                        btnlp.setMargins(0, DipPixelUtil.dip2px(sContext, 10*scale), 25, 0);
                        closeBtn.setLayoutParams(btnlp);

                        //标题
                        TextView tvTitle = (TextView) fullDlg.findViewById(R.id.tv_title);
                        // Unlike the window layout, this title is set as passed, without URL
                        // decoding.
                        tvTitle.setText(titleString);
                    }
                    
                    
                    // These settings come after the branch above has picked m_webView, so they
                    // apply to whichever layout was shown.
                    m_webView.getSettings().setJavaScriptEnabled(true);
                    m_webView.getSettings().setSupportZoom(false);
                    m_webView.getSettings().setBuiltInZoomControls(false);
                    m_webView.getSettings().setDomStorageEnabled(true);
                    // The app cache lives under the app's files directory and is capped at 8 MB
                    // (1024*1024*8 bytes).
                    m_webView.getSettings().setAppCachePath(getFileDir());  
                    m_webView.getSettings().setAppCacheMaxSize(1024*1024*8);  
                    m_webView.getSettings().setAllowFileAccess(true);  
                    m_webView.getSettings().setAppCacheEnabled(true); 
                    m_webView.requestFocus();
                    // A fully transparent background lets the game show through pages that do not
                    // paint their own background.
                    m_webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    // A null or empty incoming URL loads a bundled apology page; only
                    // TYPE_FULL_TRAN uses its full-screen variant.
                    if(webViewUrl != null && webViewUrl.length() != 0){
                        m_webView.loadUrl(loadUrl);
                    }else{
                        if(TYPE_FULL_TRAN == type){
                            m_webView.loadUrl("file:///android_asset/error/sorry_full.html");
                        }else{
                            m_webView.loadUrl("file:///android_asset/error/sorry.html");
                        }
                    }
                    // Every path in shouldOverrideUrlLoading returns true, so the WebView never
                    // follows a link by itself; ordinary links are reloaded explicitly with
                    // view.loadUrl.
                    m_webView.setWebViewClient(new WebViewClient(){
                        @SuppressLint("NewApi")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            XLLog.log(TAG, "shouldOverrideUrlLoading:"+url);
                            // Two fixed service addresses are dropped without loading anything.
                            if("http://1-api.mining.example/?".trim().equals(url.trim()) || "http://2-api.mining.example/?".trim().equals(url.trim())){
                                return true;
                            }
                            if (url == null || url.length() == 0) {
                                XLLog.e("url null");
                                return true;
                            }

                            Uri uri = Uri.parse(url);

                            if (uri == null) { //must not happen
                                XLLog.e("bad uri");
                                return true;
                            }

                            if (!SCHEME_CRYSTAL.equalsIgnoreCase(uri.getScheme())) { //scheme miss match
                                view.loadUrl(url);
                                return true;
                            }

                            if (!AppRestClient.isAppPage(view.getUrl(), loadUrl)) { //commands only from the app's pages
                                return true;
                            }

                            String command = uri.getHost();

                            if (command == null || command.length() == 0) {
                                XLLog.e("command null");
                                return true;
                            }

                            HashMap<String, String> queryParameters = new HashMap<String, String>();

                            // From HONEYCOMB on, Uri returns decoded values and a repeated name
                            // keeps its first value. Older versions split the raw query on & and
                            // =, keep only pairs with exactly one '=', and leave values encoded,
                            // so a=1&b&c=2=3 yields only a.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                Set<String> queryParameterNames = uri.getQueryParameterNames();
                                for (String key : queryParameterNames) {
                                    queryParameters.put(key, uri.getQueryParameter(key));
                                }
                            } else {
                                String query = uri.getQuery();
                                if (query != null && query.length() != 0) {
                                    String[] queryList = query.split("&");
                                    for (String queryStr : queryList) {
                                        String[] paramPair = queryStr.split("=");
                                        if (paramPair.length == 2) {
                                            queryParameters.put(paramPair[0], paramPair[1]);
                                        }
                                    }
                                }
                            }
                            // WebViewClient callbacks run on the UI thread, so commands dispatched
                            // from here may touch views directly.
                            processJSRequest(command, queryParameters);
                            return true;
                        }
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            XLLog.log(TAG, "onPageFinished");
                            if (!url.startsWith("http")) {
                            }
                        }
                        
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            XLLog.log(TAG, "onReceivedError");
                            // Only host lookup, timeout and connection failures swap in the
                            // bundled error page. The close button is then rebound to a plain
                            // removeWebView, which skips the cookie-based box refresh.
                            if(errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT){
                                ImageView closeBtn;
                                if(TYPE_FULL_TRAN == type){
                                    closeBtn = (ImageView) fullDlg.findViewById(R.id.btn_close);
                                    m_webView.loadUrl("file:///android_asset/error/sorry_full.html");
                                }else {
                                    closeBtn = (ImageView) dlg.findViewById(R.id.btn_close);
                                    m_webView.loadUrl("file:///android_asset/error/sorry.html");
                                }
                                if(closeBtn != null){
                                    closeBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            removeWebView(null);
                                        }
                                    });
                                }
                            }
                            super.onReceivedError(view, errorCode, description, failingUrl);
                        }
                    });
                    m_webView.getSettings().setDefaultTextEncodingName("utf-8");
                }
            });
                
            
        }
    }
    
    /**
     * The pay command always passes 1 as the item count.
     */
    private static void gotoPay(String goods_id,int diamond_num,double sum,int num, int srcid) {
        PayHelper.getInstance(sContext).showPayEnter(goods_id, diamond_num, sum, num, srcid);
    }
    
    /**
     * Runs the action named by a crystalcmd link; the name is trimmed and matched
     * case-sensitively, and unknown names are ignored. The link handler always passes a map, which
     * may be empty, because some branches read it without a null check.
     */
    public static void processJSRequest(String cmd, final HashMap<String, String> parameters){
        if (cmd == null) {
            return;
        }
        String command = cmd.trim();
        if(CMD_REMOVEWEBVIEW.equals(command)){
            removeWebView(parameters);
        }else if(CMD_OPENBX.equals(command)){
            final String crystalCount = parameters.get("crystalcount");
            // Runs on the UI thread: the animation gets crystalcount and deccrystal, and close=1
            // also removes the page with these same parameters, so any box or ore-machine fields
            // in them take effect too.
            sContext.runOnUiThread(new Runnable() {
                public void run() {
                    JniHelper.ShowGetCrystalAnimate(crystalCount, parameters.get("deccrystal"));
                    
                    if(parameters.get("close") != null && parameters.get("close").equals("1")){
                        removeWebView(parameters);
                    }
                }
            });


        }else if(CMD_WRITE_COOKIE.equals(command)){
            // Flushes the cookies the page wrote, then rebuilds the WebView cookies from stored
            // preferences.
            android.webkit.CookieSyncManager.getInstance().sync();
            initCookie();
        }else if(CMD_OPEN_BROSWER.equals(command)){
            openBroswer(parameters.get("url"));
        } else if (CMD_LOGOUT.equals(command)) {
        	// Logout order: report the click, flush analytics, clear every notification, log out,
        	// close all activities, then open LoginActivity with CLEAR_TOP.
        	ReportUtil.reportAccoutClickLogout(sContext);
            MobclickAgent.onKillProcess(sContext);
            PreferenceHelper.getInstance().getString(Const.USER_ID, "");
            NotificationManager notiManager = (NotificationManager) sContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancelAll();
            LoginHelper.getInstance().logout(10);
            CrystalApplication.getInstance().finishAllActivity(); //完全退出名下所有界面
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(sContext, LoginActivity.class);
            sContext.startActivity(i);
        }else if (CMD_REVENGE.equals(command)) {
            // The page is removed with its own parameters first; native revenge runs only when an
            // sid is given.
            removeWebView(parameters);
            if(parameters != null && parameters.get("sid") != null){
                JniHelper.revenge(parameters.get("sid"));
            }
        }else if (CMD_STARTSTEAL.equals(command)) {
            removeWebView(parameters);
            JniHelper.startSteal();
        }else if (CMD_VERIFICATION.equals(command)) {
            if(parameters != null && parameters.get("cmd") != null && parameters.get("position") != null){
                JniHelper.verification(parameters.get("position"));
            }
            // A close value of 1 removes the page without the parameter-based refreshes; revenge
            // and startsteal above close unconditionally instead.
            if(parameters != null && parameters.get("close") != null && 1 == Integer.parseInt(parameters.get("close"))){
                removeWebView(null);
            }
        }else if (CMD_REFRESH.equals(command)) {
            // The optional close runs before native code refreshes the main UI.
            if(parameters != null && parameters.get("close") != null && 1 == Integer.parseInt(parameters.get("close"))){
                removeWebView(null);
            }
            JniHelper.refreshMainUI();
        }else if (CMD_SHARE.equals(command)) {
			// Nothing is shared without a type. Types 1 and 4 download img first and share only
			// when a bitmap arrives, passing the image address in the description slot. Other
			// types share the context text with no bitmap.
			if (!TextUtils.isEmpty(parameters.get("type"))) {
				final int type = Integer.valueOf(parameters.get("type"));
				final String description = parameters.get("context");
				final String title = parameters.get("title");
				final String icon = parameters.get("icon");
				final String link = parameters.get("link");
				if (type == 4 || type == 1) {
					final String img = parameters.get("img");
					ImageDownLoader imageDownLoader = new ImageDownLoader(sContext);
					imageDownLoader.downloadImage(img,new ImageDownLoader.onImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap,String url) {
									if (bitmap != null) {
										ShareHelper.getInstance(sContext).toShare(type, img, title, icon, link, bitmap);
									}
								}
							});
				} else {
					ShareHelper.getInstance(sContext).toShare(type, description, title, icon, link, null);
				}
			}
		} else if (CMD_PAY.equals(command)) {
            // A missing or unparsable diamond, money or srcid throws inside the try, is printed,
            // and no payment starts; diamond=abc, for example, cancels the purchase.
            int num = 1;
            try {
                String goods_id = parameters.get("goods_id");
                int diamond = Integer.valueOf(parameters.get("diamond"));
                double money = Double.valueOf( parameters.get("money"));
                int srcid = Integer.valueOf(parameters.get("srcid"));
                gotoPay(goods_id, diamond, money, num, srcid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(CMD_SHOCK.equals(command)){
            if(parameters != null && parameters.get("duration") != null){
                Vibrator vibrator = (Vibrator)sContext.getSystemService(Context.VIBRATOR_SERVICE);  
                // The duration is in milliseconds, as Vibrator.vibrate expects.
                vibrator.vibrate(Integer.parseInt(parameters.get("duration"))); 
            }
        }else if(CMD_SET_TITLE.equals(command)){
            String title = parameters.get("title");
            if(title != null){
                // The new title goes to the full-screen dialog when it is showing, otherwise to
                // the window dialog, and is ignored when neither is showing.
                if(fullDlg.isShowing()){
                    TextView tvTitle = (TextView) fullDlg.findViewById(R.id.tv_title);
                    tvTitle.setText(URLDecoder.decode(title));
                }else if(dlg.isShowing()){
                    TextView tvTitle = (TextView) dlg.findViewById(R.id.tv_title);
                    tvTitle.setText(URLDecoder.decode(title));
                }
            }
        }else if(CMD_SHAKE_BOX.equals(command)){
            JniHelper.shakeBox();
        }else if(CMD_CHANGE_DIAMOND.equals(command)){
            // Both add and dec must be present; they are passed to native code as strings, add
            // first.
            if(parameters != null && parameters.get("dec") != null && parameters.get("add") != null){
                JniHelper.changeDiamon(parameters.get("add"), parameters.get("dec"));
            }
        }else if(CMD_CHANGE_SILVER.equals(command)){
            if(parameters != null && parameters.get("dec") != null && parameters.get("add") != null){
                JniHelper.changeSilver(parameters.get("add"), parameters.get("dec"));
            }
        }else if(CMD_OPEN_NATIVE_WINDOW.equals(command)){
            // Any close happens before the new page opens, because both pages share the dialogs
            // and m_webView; the new page gets an empty title.
            if(parameters != null && parameters.get("close") != null && 1 == Integer.parseInt(parameters.get("close"))){
                removeWebView(null);
            }
            if(parameters != null && parameters.get("url") != null && parameters.get("type") != null){
                displayWebView(parameters.get("url"), "", Integer.parseInt(parameters.get("type")));
            }
        }
    }  
    
    /**
     * Native code is told first that the page is going away, and then the showing dialog is
     * dismissed, with the full-screen one checked first. Both dialogs must already exist.
     */
    public static void removeWebView(HashMap<String, String> parameters){
        JniHelper.shakeWebViewDidDismiss();
        JniHelper.closeShakingWebViewFlag();
        JniHelper.refreshEntry();
        if(fullDlg.isShowing()){
            fullDlg.dismiss();
            // For the full-screen layouts the WebView is also detached from its container before
            // it is destroyed.
            LinearLayout ll = (LinearLayout) fullDlg.findViewById(R.id.ll_window_bg);
            if(ll != null){
                ll.removeView(m_webView);
            }
        }else if(dlg.isShowing()){
            dlg.dismiss();
        }
        
        // Destroying the WebView and clearing the field means the next displayWebView always
        // starts from a fresh view.
        if(m_webView != null){
            m_webView.removeAllViews();
            m_webView.destroy();
            m_webView = null;
        }
        // An ore machine starts only when name, position, cmid and digtime are all present; the
        // name is URL-decoded first.
        if(parameters != null && parameters.get("name") != null&& parameters.get("position") != null&& parameters.get("cmid") != null&& parameters.get("digtime") != null){
            JniHelper.oreMachineStartWork(parameters.get("position"), URLDecoder.decode(parameters.get("name")), parameters.get("cmid"), parameters.get("digtime"));
        }
        if(parameters != null && parameters.get("bxcount") != null){
            // Here the status defaults to -1 when oremachinestatu is missing or empty, unlike the
            // 0 used by the window close button.
            String status = "-1";
            String oreStatus = parameters.get("oremachinestatu");
            if(oreStatus != null && oreStatus.length() > 0){
                status = oreStatus;
            }
            JniHelper.RefreshBox(parameters.get("bxcount"), status);
        }
    }
    
    /**
     * Same teardown as removeWebView(null), posted to the UI thread so callers on other threads
     * can use it.
     */
    public static void removeWebViewForKC(){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView(null);
            }
        });
    }
    
    /**
     * Always built from stored preferences through getPreFerenCookie.
     */
    public static String getCookie(){
        return getPreFerenCookie();
    }
    
    /**
     * Also serves as the WebView app cache path, and needs sContext to be set.
     */
    public static String getFileDir(){
        return sContext.getFilesDir().getAbsolutePath();
    }
    
    /**
     * Returns only the host part of the stored domain URL, or of the default when none is stored.
     * Non-release builds with the debug switch on use a fixed local test address instead, while
     * release builds never do.
     */
    public static String getDomain(){
        String domainUrl = PreferenceHelper.getInstance().getString(Const.DOMAIN_URL, "http://1-api.mining.example/index.php");
        boolean isRelease = PackageSignHelper.isRelease(CrystalApplication.getInstance());
        if (!isRelease) {//正式包永远正式环境
            boolean isDebug = GlobalConfig.getInstance().getCrystalDebugOpen();
            if (isDebug) {
                domainUrl = "http://10.10.30.107/index.php";
            }
        }
        Uri uri = Uri.parse(domainUrl);
        return uri == null ? "1-api.mining.example" : uri.getHost();
    }

    /**
     * Returns "" instead of throwing if UTF-8 is unsupported; a%20b+c decodes to "a b c".
     */
    public static String decodeStringToUtf8(String str){
        String s = "";
        try {
            s = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * "unknow" is the fallback when no nickname is stored, and getUserMid uses the same fallback.
     */
    public static String getNickName() {
        return PreferenceHelper.getInstance().getString(Const.NICK_NAME, "unknow");
    }

    public static String getVersion() {
        return AppInfoUtil.getVersionName(sContext);
    }

    public static String getUserMid() {
        return PreferenceHelper.getInstance().getString(Const.USER_MID, "unknow");
    }
    
    public static String getWindowType() {
    	return WINDOWTYPE;
    }
    
    public static void resetWindowType() {
    	WINDOWTYPE = "-1";
    }
    
    public static String getH5Url() {
    	return MINEH5URL;
    }
    
    public static void resetH5Url() {
    	MINEH5URL = "";
    }

   
    /**
     * Builds a five-field cookie string from stored session values, with "unknow" for any missing
     * value. The nickname is URL-encoded and repeated in the last three fields, so ab cd becomes
     * nickname=ab+cd;usernick=ab+cd;usrname=ab+cd, while the session and user ids go in as stored.
     */
    public static String getPreFerenCookie(){
        String authFmt = "sessionid=%1$s;userid=%2$s;origin=1;nickname=%3$s;usernick=%4$s;usrname=%5$s";
        
        return String.format(authFmt,
                String.valueOf(PreferenceHelper.getInstance().getString(Const.USER_SESSION_ID, "unknow")),
                String.valueOf(PreferenceHelper.getInstance().getString(Const.USER_ID, "unknow")),
                String.valueOf(URLEncoder.encode(PreferenceHelper.getInstance().getString(Const.NICK_NAME, "unknow"))),
                String.valueOf(URLEncoder.encode(PreferenceHelper.getInstance().getString(Const.NICK_NAME, "unknow"))),
                String.valueOf(URLEncoder.encode(PreferenceHelper.getInstance().getString(Const.NICK_NAME, "unknow"))));
    }
    
    /**
     * Resets WebView cookies: session cookies are dropped, then each ';' segment is trimmed and
     * set both for AppRestClient's domain and for a fixed test address, along with an lgname
     * cookie holding the URL-encoded account, or "--" when none is stored.
     */
    public static void initCookie(){
    
        // CookieSyncManager must be created, using sContext, before getInstance and sync can be
        // called on it.
        android.webkit.CookieSyncManager.createInstance(sContext);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager
                .getInstance();
        cookieManager.setAcceptCookie(true);
        
        // Old session cookies go first, so values left from a previous login do not stay next to
        // the new ones.
        cookieManager.removeSessionCookie();
        
        String cookieString = getCookie();
        if(cookieString == null || cookieString.length() == 0){
            cookieString = getPreFerenCookie();
        }
        if (cookieString == null || cookieString.length() == 0) {
            return;
        }
        
        String[] cookieStr = cookieString.split(";");
        if (cookieStr.length > 3) {// 判断used id等cookie值正常。
            for (int i = 0; i < cookieStr.length; i++) {
                
                cookieManager.setCookie(AppRestClient.getDomain(), cookieStr[i]
                        .trim());
                cookieManager.setCookie("http://10.10.30.107/index.php",
                        cookieStr[i].trim());
            }
            cookieManager.setCookie(
                    AppRestClient.getDomain(),
                    "lgname="
                            + String.valueOf(URLEncoder
                                    .encode(PreferenceHelper.getInstance()
                                        .getString(Const.USER_ACCOUNT, "--"))));
            cookieManager.setCookie(
                    "http://10.10.30.107/index.php",
                    "lgname="
                            + String.valueOf(URLEncoder
                                    .encode(PreferenceHelper.getInstance()
                                        .getString(Const.USER_ACCOUNT, "--"))));
            
        }else{
            Toast.makeText(sContext, "session 失效", Toast.LENGTH_LONG).show();
        }
        // Runs on both branches and persists the cookie changes so WebViews pick them up.
        CookieSyncManager.getInstance().sync();
    
    }
    
    /**
     * Both report helpers send a fixed action id through GameReportBR and need sContext to be set.
     */
    public static void reportBxClick(){
        GameReportBR.reportActionActivity(sContext,ReportActionId.BOX_INDEX);
    }
    public static void reportCollectClick(){
        GameReportBR.reportActionActivity(sContext,ReportActionId.COLLECT);
    }

    /**
     * Passes the value straight through to native code unchanged.
     */
    public static void setThiefPush(final String thiefPush){
        JniHelper.setThiefPush(thiefPush);
    }
    
    /**
     * Called on every resource lookup; resetting the configuration to defaults sets font scale to
     * 1, so the system font-size setting does not change text size in this activity.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();    
        Configuration config=new Configuration();    
        config.setToDefaults();    
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res; 
    }

}
