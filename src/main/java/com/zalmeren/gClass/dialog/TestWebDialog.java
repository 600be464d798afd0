/*
 * Hosts a quiz web page in a Dialog and drives it from native buttons that call
 * clickPreviousButton and clickNextButton in the page's JavaScript. setContent loads the first URL
 * and records the exam id. Later navigations pass through shouldOverrideUrlLoading, which tracks
 * the current URL, swaps the bottom bar for a finish button on the score page and closes the
 * dialog on either end page. Each close path calls DialogListener.onDismiss with the exam id and
 * clears mIsShow. Load errors schedule a reload of the last URL through mHandler, and
 * removeHandler cancels those reloads.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.ToastUtil;

public class TestWebDialog {
    private Activity mActivity;
    private Dialog dialog;
    private WebView mTestWeb;
    private LinearLayout mTestBtnLl;
    private TextView mUpTv;
    private TextView mNextTv;
    private TextView mFinishTv;
    /**
     * Set true by showDialog and again on reaching the score page; each close path sets it false.
     */
    private boolean mIsShow = false;
    /**
     * The last URL loaded; the retry after a load error reloads this one.
     */
    private String mUrl;
    private String mExamId;
    private static final int NET_ERROR = 1;

    public interface DialogListener {
        void onDismiss(String examId);
    }

    private DialogListener mListener;

    public TestWebDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    public void setDialogListener(DialogListener listener) {
        mListener = listener;
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(R.layout.quiz_dialog);
        // Outside touches are ignored and the key listener holds back a plain back press, so the
        // dialog is left through the finish button, an end page or dimiss().
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keylistener);
        mTestWeb = (WebView) dialog.findViewById(R.id.ll_webview);
        mTestBtnLl = (LinearLayout) dialog.findViewById(R.id.ll_bottom);
        mTestBtnLl.setVisibility(View.VISIBLE);
        mUpTv = (TextView) dialog.findViewById(R.id.tv_up_topic);
        mNextTv = (TextView) dialog.findViewById(R.id.tv_next_topic);
        mFinishTv = (TextView) dialog.findViewById(R.id.tv_test_web_finish);
        mFinishTv.setVisibility(View.GONE);

        mUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestWeb.loadUrl("javascript:clickPreviousButton()");
            }
        });

        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestWeb.loadUrl("javascript:clickNextButton()");
            }
        });

        mFinishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onDismiss(mExamId);
                }
                mIsShow = false;
            }
        });

        WebSettings settings = mTestWeb.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Pages are loaded without cache. JavaScript must be enabled for the button calls to reach
        // the page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);

        mTestWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                mUrl = url;
                webView.loadUrl(url);
                // split treats the score string as a regular expression and drops trailing empty
                // pieces, so this matches only when the marker has text after it. For a marker
                // score, base/score?id=3 splits into two pieces, while base/score gives one.
                if (url.split(mActivity.getString(R.string.web_get_score)).length > 1) {
                    mTestBtnLl.setVisibility(View.GONE);
                    mFinishTv.setVisibility(View.VISIBLE);
                    mIsShow = true;
                } else if (mActivity.getString(R.string.web_end).equals(url) || mActivity.getString(R.string.web_end_homework).equals(url)) {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onDismiss(mExamId);
                    }
                    mIsShow = false;
                }
                // Returning true stops the WebView's own load; the explicit loadUrl above does the
                // load instead, after mUrl has been recorded.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every error schedules a reload of mUrl 3000 ms later, end pages included; the
                // toast is left out for the two end URLs.
                mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                if (!failingUrl.equals(mActivity.getString(R.string.web_end)) && !failingUrl.equals(mActivity.getString(R.string.web_end_homework))) {
                    ToastUtil.showToast(mActivity, "网络错误");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                mTestWeb.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showDialog() {
        dialog.show();
        mIsShow = true;
    }

    /**
     * Closing from code still reports onDismiss, like the other close paths.
     */
    public void dimiss() {
        dialog.dismiss();
        if (mListener != null) {
            mListener.onDismiss(mExamId);
        }
        mIsShow = false;
    }

    public boolean isShow() {
        return mIsShow;
    }



    public void setContent(String url, String examId) {
        mTestWeb.loadUrl(url);
        mUrl = url;
        mExamId = examId;

    }

    /**
     * Consumes back-key events whose repeat count is zero, so a plain back press leaves the dialog
     * open; other keys fall through to default handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * dialog. A NET_ERROR message reloads the last URL.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NET_ERROR:
                    mTestWeb.loadUrl(mUrl);
                    break;
            }
        }
    };

    /**
     * Passing null removes every pending message and callback on this handler, including queued
     * retries.
     */
    public void removeHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
