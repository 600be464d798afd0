/*
 * Shows where one shared item is shared and the review state of each share. It lets the user
 * cancel or delete a single share, or open ShareOperateActivity to share the item again. The
 * item's id, name, explanation and tag arrive as intent extras in onCreate. loadData fetches the
 * entries into mShareSourceList and copies each entry's circleId and typeId into two parallel
 * string lists, which are passed on when sharing again. The list, cancel and delete requests share
 * mIsLoading, so a tap made while one of them runs is dropped. A successful cancel or delete, or a
 * change reported back by ShareOperateActivity, sets mIsNeedRefresh, which goBack returns to the
 * caller.
 */
package com.zalmeren.gClass.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.PublishCircleAdapter;
import com.zalmeren.gClass.bean.ShareSourceReview;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ShareSourceReviewActivity
 * @Description: 审核状态
 */
public class ShareSourceReviewActivity extends BaseActivity implements View.OnClickListener, PublishCircleAdapter.OnPublishOperateListener {
    /**
     * Request code for ShareOperateActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_NEED_REFRESH_10 = 1;
    /**
     * Message sent three seconds after a load reply; the handler hides the tip text when it
     * arrives.
     */
    private static final int MSG_COUNT = 1;
    private static final int COUNT = 3;
    private ListView mPublishStatusLv;
    private ArrayList<ShareSourceReview> mShareSourceList;
    private PublishCircleAdapter<ShareSourceReview> mShareAdapter;
    private TextView mShareAgainTv, mTipTv, mTitle;
    private int mSourceId;
    private String mSourceName, mSourceExplain;
    /**
     * Holds each entry's circleId as a string at the same index as in mShareSourceList, and
     * mTypeList holds each typeId the same way. loadData rebuilds both together, and deleteShare
     * removes the same index from all three, so they stay aligned.
     */
    private ArrayList<String> mCircleList = new ArrayList<>();
    private ArrayList<String> mTypeList = new ArrayList<>();
    private String mKeywordTag = "";
    /**
     * Set while the list, cancel or delete request is in flight; each of their callbacks clears
     * it.
     */
    private boolean mIsLoading = false;
    /**
     * Records that shares changed on this screen or in ShareOperateActivity; goBack hands it to
     * the caller.
     */
    private boolean mIsNeedRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_status);
        mSourceId = getIntent().getIntExtra("coursewareId", 0);
        mSourceName = getIntent().getStringExtra("coursewareName");
        mSourceExplain = getIntent().getStringExtra("sourceExplain");
        mKeywordTag = getIntent().getStringExtra("tagName");
        initView();
        loadData();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getString(R.string.share_list));
        mShareAgainTv = (TextView) findViewById(R.id.tv_share_again);
        mShareAgainTv.setText(getString(R.string.share_again));
        mShareAgainTv.setVisibility(View.VISIBLE);
        // The rl_check_state row serves as the share-again button, handled in onClick, while
        // tv_check_state is hidden.
        findViewById(R.id.rl_check_state).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_check_state).setVisibility(View.GONE);
        mTipTv = (TextView) findViewById(R.id.tv_share_tip);
        mTipTv.setVisibility(View.VISIBLE);
        mPublishStatusLv = (ListView) findViewById(R.id.lv_publish_status);
        mShareSourceList = new ArrayList<>();
        // The adapter reports cancel and delete taps back through onCancleClick and onDeleteClick
        // with the row position.
        mShareAdapter = new PublishCircleAdapter<ShareSourceReview>(mContext, mShareSourceList);
        mPublishStatusLv.setAdapter(mShareAdapter);
        mShareAdapter.setOnOperateListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.rl_check_state).setOnClickListener(this);
    }

    private void loadData() {
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("sourceId", String.valueOf(mSourceId));
            StringJsonArrayRequest<ShareSourceReview> request = new StringJsonArrayRequest<ShareSourceReview>(MyApplication.getInstance().getConfig().SHARE_SOURCE_REVIEW,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            ToastUtil.showErrorNet(mContext);
                            mIsLoading = false;
                        }
                    }, new StringJsonArrayRequest.Listener<ShareSourceReview>() {

                @Override
                public void onResponse(ArrayResult<ShareSourceReview> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    List<ShareSourceReview> data = result.getData();
                    if (success) {
                        // An empty or missing data list leaves the current entries and both
                        // parallel lists untouched; otherwise all three are replaced from the
                        // reply. Example: a reply with entries for circles 4 and 7 gives a
                        // mCircleList of "4" and "7", and a mTypeList holding their two typeIds.
                        if (data != null && data.size() > 0) {
                            mShareSourceList.clear();
                            mShareSourceList.addAll(result.getData());
                            mShareAdapter.notifyDataSetChanged();
                            mCircleList.clear();
                            mTypeList.clear();
                            if (mShareSourceList != null && mShareSourceList.size() > 0) {
                                for (int i = 0; i < mShareSourceList.size(); i++) {
                                    mCircleList.add(String.valueOf(mShareSourceList.get(i).getCircleId()));
                                    mTypeList.add(String.valueOf(mShareSourceList.get(i).getTypeId()));
                                }
                            }
                        }
                    }
                    // The tip is hidden three seconds after every reply, whether or not it
                    // succeeded; the error path does not schedule it.
                    mHandler.sendEmptyMessageDelayed(MSG_COUNT, 3000);
                    mIsLoading = false;
                }
            }, ShareSourceReview.class, params);
            addDefaultRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                goBack();
                break;
            case R.id.rl_check_state:// 再次共享数据
                // The item's details and the current circle and type lists are passed so that
                // ShareOperateActivity starts from the present shares; its answer comes back in
                // onActivityResult under this request code.
                startActivityForResult(new Intent(this, ShareOperateActivity.class).
                                putExtra("coursewareId", mSourceId).putExtra("coursewareName", mSourceName).
                                putExtra("sourceExplain", mSourceExplain).putExtra("tagName", mKeywordTag).
                                putStringArrayListExtra("circleList", mCircleList).
                                putStringArrayListExtra("typeList", mTypeList),
                        REQUEST_CODE_NEED_REFRESH_10);
                break;
        }
    }

    /**
     * The position from the adapter is used directly as an index into mShareSourceList and the
     * parallel lists.
     */
    @Override
    public void onCancleClick(int position) {
        cancleShare(position);
    }

    @Override
    public void onDeleteClick(int position) {
        deleteShare(position);
    }

    // 取消共享
    private void cancleShare(final int position) {
        // Sends the entry's circleId, sourceId, typeId and current checkState; the position is
        // captured so that the reply updates that same row.
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("circleId", String.valueOf(mShareSourceList.get(position).getCircleId()));
            params.put("sourceId", String.valueOf(mShareSourceList.get(position).getSourceId()));
            params.put("typeId", String.valueOf(mShareSourceList.get(position).getTypeId()));
            params.put("checkState", String.valueOf(mShareSourceList.get(position).getCheckState()));
            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().CANCEL_SHARE, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    ToastUtil.showErrorNet(ShareSourceReviewActivity.this);
                    mIsLoading = false;
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {

                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        if (result.getData() == 1) {// 成功返回1
                            mIsNeedRefresh = true;
                            ToastUtil.showToast(mContext, getString(R.string.delete_publish_success));
                            // The row is updated in place to CANCELED_3 instead of reloading, so
                            // it stays in the list showing its new state.
                            mShareSourceList.get(position).setCheckState(3);
                            mShareAdapter.notifyDataSetChanged();
                        }
                    }
                    mIsLoading = false;
                }
            }, Integer.class, params);
            addDefaultRequest(request);
        }
    }

    // 删除共享
    private void deleteShare(final int position) {
        // Deletes one share; unlike cancelling, it sends no checkState.
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("circleId", String.valueOf(mShareSourceList.get(position).getCircleId()));
            params.put("sourceId", String.valueOf(mShareSourceList.get(position).getSourceId()));
            params.put("typeId", String.valueOf(mShareSourceList.get(position).getTypeId()));

            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().DELETE_SHARE, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    ToastUtil.showErrorNet(ShareSourceReviewActivity.this);
                    mIsLoading = false;
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        if (result.getData() == 1) {// 成功返回1
                            mIsNeedRefresh = true;
                            ToastUtil.showToast(ShareSourceReviewActivity.this, getString(R.string.delete_one_publish_success));
                            // The entry and its circle and type strings are removed at the same
                            // index so that the three lists stay parallel for a later share-again.
                            // Example: deleting position 1 of three entries leaves two in each
                            // list.
                            mShareSourceList.remove(position);
                            mCircleList.remove(position);
                            mTypeList.remove(position);
                            mShareAdapter.notifyDataSetChanged();
                        }
                    }
                    mIsLoading = false;
                }
            }, Integer.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Always returns RESULT_OK; the caller reads isNeedRefresh to decide whether to reload.
     */
    private void goBack() {
        Intent intent = new Intent();
        // This is true if a share was cancelled or deleted here, or if ShareOperateActivity
        // reported a change.
        intent.putExtra("isNeedRefresh", mIsNeedRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs on that
     * thread's looper and may touch mTipTv.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNT:
                    mTipTv.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_NEED_REFRESH_10:
                if (resultCode == RESULT_OK) {
                    // A change reported by ShareOperateActivity also marks this screen as changed,
                    // so that it reaches this screen's caller, and then reloads the list; loadData
                    // does nothing if another request is running.
                    boolean isNeedRefresh = data.getBooleanExtra("isNeedRefresh", false);
                    if (isNeedRefresh) {
                        mIsNeedRefresh = true;
                        loadData();
                    }
                }
                break;

        }
    }

    /**
     * 状态：审核状态(0-审核中,1-审核通过,2-审核不通过,3-取消共享)
     */
    public static final int REVIEWING_0 = 0;
    public static final int PASS_1 = 1;
    public static final int NOT_PASS_2 = 2;
    /**
     * cancleShare sets an entry's checkState to this value once the server answers 1.
     */
    public static final int CANCELED_3 = 3;

}
