/*
 * Shows one homework exam as a web page in a WebView. Its URL is built from the configured
 * homework URL with the exam id, user id, app id 3, the encoded user name, and lectureFlag=1 when
 * the caller passed it. Navigation is intercepted: a check-test page opens AnswerActivity with
 * examName and examId taken from its query, the error page marks the exam as ended, end pages
 * delete this exam's reminder alarms and close, and other URLs load in place. mIsEnd decides how
 * leaving works: when it is true the activity just finishes, and otherwise the page's saveSubject
 * script is called, result code 100 is set and the activity finishes. Load errors reload mUrl
 * three seconds later through mHandler.
 */
package com.zalmeren.gClass.ui.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.dialog.IsSaveDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.AnswerActivity;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;

import java.util.List;

public class OneHomeworkActivity extends BaseActivity implements View.OnClickListener {
    private WebView mExamWV;
    private int mExamId;
    private String mExamName;
    private String mUrl;
    /**
     * Set by the error page or a load error and cleared on every intercepted navigation; true
     * means back closes without saving.
     */
    private boolean mIsEnd = false;

    /**
     * Message code that makes mHandler reload mUrl.
     */
    private final static int NET_ERROR = 1;

    private TextView mTitle;
    private LinearLayout mReturnLl;
    private IsSaveDialog mDialog;

    /**
     * Sent back as the result code by isSave.
     */
    private static final int REQUEST_IS_CHANGAE = 100;
    private int mLectureFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_exam);
        // Without extras the exam id stays 0, the name stays null and no lecture flag is added.
        if(getIntent().getExtras() != null){
            mExamId = getIntent().getIntExtra("examId", 0);
            mExamName = getIntent().getStringExtra("examName");
            mLectureFlag = getIntent().getIntExtra("lectureFlag", 0);
        }
        initView();
    }

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mExamName);
        mExamWV = (WebView) findViewById(R.id.wv_exam_content);
        String url = MyApplication.getInstance().getConfig().HOMEWORK_URL +
                "?examId=" + mExamId +
                "&userId=" + mLoginUser.getUserId() +
                "&appId=3" +
                "&userName=" + Uri.encode(getUserName());
        if (mLectureFlag == 1){
            url +="&lectureFlag=1";
        }
        mUrl = url;
        mExamWV.loadUrl(url);
        WebSettings webSettings = mExamWV.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mExamWV.setWebChromeClient(new WebChromeClient());
        mExamWV.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                mIsEnd = false;
                // Only the part before '?' is compared with the check-test resource. For example,
                // a query "examId=12&examName=Quiz" gives examId 12 and examName "Quiz". Splitting
                // with limit 2 keeps any '=' inside a value, pairs without '=' are skipped, and a
                // non-numeric examId falls back to 0.
                String[] urlsplit = StringUtils.toUtf8(url).split("\\?");
                if (urlsplit[0].equals(getString(R.string.web_check_test))) {
                    mUrl = url;
                    String[] split = urlsplit.length > 1 ? urlsplit[1].split("&") : new String[0];
                    String examName = "";
                    int examId = 0;
                    for (int i = 0; i < split.length; i++) {
                        String[] one = split[i].split("=", 2);
                        if (one.length < 2) {
                            continue;
                        }
                        if (one[0].equals("examName")) {
                            examName = one[1];
                        } else if (one[0].equals("examId")) {
                            try {
                                examId = Integer.parseInt(one[1]);
                            } catch (NumberFormatException e) {
                                examId = 0;
                            }
                        }
                    }
                    startActivity(new Intent(OneHomeworkActivity.this, AnswerActivity.class)
                            .putExtra("examName", examName)
                            .putExtra("examId", examId));
                    finish();

                } else if (url.equals(getString(R.string.web_error))) {
                    mIsEnd = true;
                } else {
                    // Other URLs load in the same view and become mUrl, so a later error reloads
                    // the page the user actually reached.
                    view.loadUrl(url);
                    mUrl = url;
                }
                // Checked after the branches above, so an end URL loaded in place still clears
                // reminders. Each Remind stored for this user and mExamId has its alarm deleted by
                // id.
                if (getString(R.string.web_end_homework).equals(url) || getString(R.string.web_end).equals(url)){
                    List<Remind> list = RemindDao.getInstance().queryByExamId(LoginHelper.getLoginUserId(), mExamId);
                    if(list!=null&&list.size()>0){
                        for (int i = 0; i < list.size(); i++) {
                            AlarmController.deleteAlarmById(OneHomeworkActivity.this,list.get(i).getId());
                        }
                    }
                    finish();
                }
                    // Returning true tells the WebView the app handled the URL, so only the loads
                    // made above take place.
                    return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mIsEnd = true;
                // Reloads mUrl, the last URL this activity loaded, three seconds later. The end
                // pages skip the toast because finishing there is expected.
                mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                if (failingUrl.equals(getString(R.string.web_end_homework)) || getString(R.string.web_end).equals(failingUrl)){
                    return;
                }
                ToastUtil.showToast(mContext, "网络错误");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    private String getUserName() {
        // TextUtils.isEmpty covers both null and "", and either one falls back to the nickname.
        return TextUtils.isEmpty(mLoginUser.getName()) ? mLoginUser.getNickName() : mLoginUser.getName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                if (mIsEnd) {
                    finish();
                } else {
                    isSave();
                }
                break;
        }
    }

    private void isSave() {
        // The result code is set before finish, and the saveSubject script call is issued right
        // before the activity closes.
        setResult(REQUEST_IS_CHANGAE);
        mExamWV.loadUrl("javascript:saveSubject()");
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mIsEnd){
            finish();
        }else {
            isSave();
        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NET_ERROR:
                    // Reloads whatever mUrl holds at the time the message is handled, not the URL
                    // that failed.
                    mExamWV.loadUrl(mUrl);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending retry so that it cannot reload the WebView after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
