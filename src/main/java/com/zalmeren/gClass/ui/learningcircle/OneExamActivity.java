/*
 * Runs one timed exam in a WebView whose page drives navigation through the URLs it tries to load,
 * and blocks leaving until the page or the timer allows it. onCreate reads the exam extras, builds
 * the exam URL and cancels the exam's stored reminder alarms. The WebViewClient sets mIsBackAble
 * as the page moves between states. A one-second Handler tick counts up to the exam duration and
 * then allows leaving. The Handler also reloads the last URL after a load error. goBack is the
 * single exit path, used by both the back key and the title-bar button.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.AnswerActivity;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;

import java.util.List;

/**
 * 单独考试页面
 */
public class OneExamActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mReturnLl;
    private TextView mTitle;
    private WebView mExamWV;
    private String mExamName;
    /**
     * Both are read in onCreate before initView, which puts them into the title and the URL; they
     * default to 0 and null when the intent has no extras.
     */
    private int mExamId;
    private static final String VERSION = "2";
    /**
     * Starts true and becomes false only once the page navigates. It becomes true again when the
     * timer runs out, an error occurs, or the page reaches a check, end or score URL.
     */
    private boolean mIsBackAble = true;
    private int mDuration;
    /**
     * Seconds elapsed since initView started the tick, compared against mDuration.
     */
    private int time = 0;
    /**
     * The last URL worth reloading, replayed by the NET_ERROR retry.
     */
    private String mUrl;

    private final static int NET_ERROR = 1;
    private final static int MSG_COUNT_TIME = 100;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case NET_ERROR:
                    mExamWV.loadUrl(mUrl);
                    break;
                case MSG_COUNT_TIME:
                    time++;
                    // With a 90-second duration the tick reschedules itself until time reaches 90,
                    // then stops and allows leaving.
                    if (time == mDuration) {
                        mIsBackAble = true;
                        mHandler.removeMessages(MSG_COUNT_TIME);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_COUNT_TIME, 1000);
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_exam);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getIntent().getExtras() != null) {
            mExamId = getIntent().getIntExtra("examId", 0);
            mExamName = getIntent().getStringExtra("examName");
            mDuration = getIntent().getIntExtra("duration", 0);
        }
        initView();

        // 把考试中的时间提醒取消
        List<Remind> reminds = RemindDao.getInstance().queryByExamId(LoginHelper.getLoginUserId(),mExamId);
        if (null != reminds && reminds.size() > 0) {
            for (int i = 0; i < reminds.size(); i++) {
                AlarmController.deleteAlarmById(this,reminds.get(i).getId());

            }
        }
    }

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mExamName);
        mExamWV = (WebView) findViewById(R.id.wv_exam_content);
        // The user name goes through Uri.encode so spaces or non-ASCII characters do not break the
        // query string.
        String url = MyApplication.getInstance().getConfig().EXAM_URL + "?examId=" + String.valueOf(mExamId) +
                "&userId=" + mLoginUser.getUserId() + "&appId=3&remindFlag=1&version=" + VERSION + "&userName=" + Uri.encode(getUserName());
        mExamWV.loadUrl(url);
        mUrl = url;
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_TIME, 1000);
        WebSettings settings = mExamWV.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//把html中的内容放大webview等宽的一列中
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只加载网络数据
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);// 允许加载网络图片
        // Each return of shouldOverrideUrlLoading is true, so the WebView never navigates by
        // itself. Only the final else branch loads a URL, and the special URLs act as signals
        // instead.
        mExamWV.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mIsBackAble = false;
                // The decoded URL is split at "?" so the part before it can be compared with the
                // check-test address.
                String[] checkTest = StringUtils.toUtf8(url).split("\\?");//存入checkTest[0]为URL地址
                if (checkTest[0].equals(getString(R.string.web_check_test))) {
                    mUrl = url;
                    // For "...?examName=Math&examId=12" this yields examName "Math" and examId 12.
                    // A pair with no "=" is skipped, a non-numeric examId falls back to 0, and the
                    // split limit of 2 keeps any "=" inside a value.
                    String[] paras = checkTest.length > 1 ? checkTest[1].split("&") : new String[0];
                    String examName = "";
                    int examId = 0;
                    for (int i = 0; i < paras.length; i++) {
                        String[] onePara = paras[i].split("=", 2);
                        if (onePara.length < 2) {
                            continue;
                        }
                        if (onePara[0].equals("examName")) {
                            examName = onePara[1];
                        } else if (onePara[0].equals("examId")) {
                            try {
                                examId = Integer.parseInt(onePara[1]);
                            } catch (NumberFormatException e) {
                                examId = 0;
                            }
                        }
                    }
                    startActivity(new Intent(OneExamActivity.this, AnswerActivity.class)
                            .putExtra("examName", examName)
                            .putExtra("examId", examId));
                    mIsBackAble = true;
                } else if (url.equals(getString(R.string.web_error))) {
                    mIsBackAble = true;
                } else if (url.equals(getString(R.string.web_enter_test))) {
                    mIsBackAble = false;
                } else {
                    view.loadUrl(url);
                    mUrl = url;
                }

                if (getString(R.string.web_end).equals(url) || getString(R.string.web_end_homework).equals(url)) {
                    mHandler.removeMessages(MSG_COUNT_TIME);
                    mIsBackAble = true;
                    goBack();
                }
                // split treats the resource string as a regular expression. A length of 2 means
                // the marker was found once with text after it, and that finishes the timing.
                String[] s = url.split(getString(R.string.web_get_score));
                if (s.length == 2)  {
                    mHandler.removeMessages(MSG_COUNT_TIME);
                    mIsBackAble = true;
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mIsBackAble = true;
                // The stored URL is reloaded three seconds after the error. The toast is
                // suppressed for the two end pages, whose load failure is expected.
                mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                if (!failingUrl.equals(getString(R.string.web_end)) && !failingUrl.equals(getString(R.string.web_end_homework))) {
                    ToastUtil.showToast(mContext, "网络错误");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });
    }

    private String getUserName() {
        return TextUtils.isEmpty(mLoginUser.getName()) ? mLoginUser.getNickName() : mLoginUser.getName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                goBack();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the page script to refresh its duration display whenever the activity returns to
        // the foreground.
        mExamWV.loadUrl("javascript:refreshTestDuration()");
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // If leaving is allowed, the tick is stopped and the activity finishes with RESULT_OK and
        // an empty intent; otherwise only a warning toast is shown.
        if (mIsBackAble) {
            mHandler.removeMessages(MSG_COUNT_TIME);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showToast(mContext, "不能中途退出考试！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all messages stops pending ticks and retries from touching the WebView after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
    }
}
