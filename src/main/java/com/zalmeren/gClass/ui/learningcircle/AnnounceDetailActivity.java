/*
 * Shows one notice. The id from the starting intent is sent to the note-detail endpoint, and the
 * answer fills a title, a publish time and an HTML body rendered in a WebView. onCreate binds the
 * views before loadData starts the request, and mIsLoading stops a second request from starting
 * while one is pending.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.OneAnnouncement;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 通知公告详情
 */
public class AnnounceDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mActionbarTitleTv;
    /**
     * Id of the note to show, read from the intent extra noteId; it is 0 when the extra is
     * missing.
     */
    private int mNoteId;
    private TextView mTitleTv,mPublishTimeTv;
    private WebView mContentWv;

    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_detail);
        mNoteId = getIntent().getIntExtra("noteId", 0);

        initView();
        loadData();
    }

    private void initView() {
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(getString(R.string.announcement_detail));
        mTitleTv = (TextView) findViewById(R.id.tv_one_announcement_title);
        mPublishTimeTv = (TextView) findViewById(R.id.tv_one_announcement_time);
        mContentWv = (WebView) findViewById(R.id.wv_one_announcement_content);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    private void loadData() {
        // A request is already pending, so this call does nothing.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("noteId", String.valueOf(mNoteId));
        StringJsonObjectRequest<OneAnnouncement> requestAnnouncement = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().GET_NOTE_DETAIL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure shows the generic error toast and leaves the views
                        // empty.
                        ToastUtil.showErrorData(mContext);
                        mIsLoading = false;
                    }
                }, new StringJsonObjectRequest.Listener<OneAnnouncement>() {
                    @Override
                    public void onResponse(ObjectResult<OneAnnouncement> result) {
                        // Any server message is toasted first, before the result is checked for
                        // success.
                        if (null != result.getResultMsg()) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success && null != result.getData()) {
                            mTitleTv.setText(result.getData().getTitle());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                            // publishTime is passed to Date as milliseconds since the epoch and
                            // then formatted with the year, month, day and minute pattern above.
                            String time = sdf.format(new Date(result.getData().getPublishTime()));
                            mPublishTimeTv.setText(time);
                            // The content is rendered as HTML; with a null base URL the WebView
                            // uses about:blank, so relative links in the content have no base to
                            // resolve against.
                            mContentWv.loadDataWithBaseURL(null, result.getData().getContent(), "text/html", "utf-8", null);
                        } else {
                            ToastUtil.showErrorData(mContext);
                        }
                        // Cleared after both success and failure, so a later loadData call can
                        // send a new request.
                        mIsLoading = false;
                    }
                }, OneAnnouncement.class, params);
        addDefaultRequest(requestAnnouncement);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
