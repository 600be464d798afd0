package com.zalmeren.gClass.ui.review;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.message.JoinCircleRequest;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.createlive.view.SlideLayout;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习圈成员审批
 */

public class ReviewMemberActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mReviewingLV, mReviewedLV;
    private List<JoinCircleRequest> mMemberList, mMemberReviewedList;
    private boolean mIsUpdated = true;//是否可以点击同意拒绝按钮
    private boolean mIsLoading = false, mIsLoadingReviewing = false;
    private JSONObject mMemberJson = new JSONObject();

    private int mStartReviewing = 1, mStartReviewed = 1, mView = 1;
    private Handler mloadHandler;
    private TextView mReviewingTv, mReviewedTv;
    private ReviewMemberAdapter mReviewingAdapter, mReviewedAdapter;
    private SimpleDateFormat sdf;

    private final int REVIEW_TYPE = 0, NOT_REVIEW_TYPE = 1;
    private final int CLICK_REVIEW_TYPE = 0, CLICK_NOT_REVIEW = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_member);
        mloadHandler = new Handler();
        initView();
        setListener();
        loadReviewingData();
        loadReviewedData();
        MyApplication.getHandlerMessafeUtil().setmReviewMemberNum(0);
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_APPLY_CIRCLE;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("学习圈成员审批");
        mReviewingLV = (XListView) findViewById(R.id.xlv_join_circle_members_reviewing);
        mMemberList = new ArrayList<>();
        mReviewingAdapter = new ReviewMemberAdapter(mContext, mMemberList);
        // 0表示显示已审核按钮，1表示显示待审核按钮
        mReviewingAdapter.setmReviewStatus(NOT_REVIEW_TYPE);
        mReviewingLV.setAdapter(mReviewingAdapter);
        mReviewingLV.setPullLoadEnable(true);
        mReviewingLV.setPullRefreshEnable(true);
        mReviewingLV.setXListViewListener(this);
        mReviewingTv = (TextView) findViewById(R.id.tv_reviewing);
        mReviewedLV = (XListView) findViewById(R.id.xlv_join_circle_members_reviewed);
        mMemberReviewedList = new ArrayList<>();
        mReviewedAdapter = new ReviewMemberAdapter(mContext, mMemberReviewedList);
        mReviewedAdapter.setmReviewStatus(REVIEW_TYPE);
        mReviewedLV.setAdapter(mReviewedAdapter);
        mReviewedLV.setPullLoadEnable(true);
        mReviewedLV.setPullRefreshEnable(true);
        mReviewedLV.setXListViewListener(this);
        mReviewedTv = (TextView) findViewById(R.id.tv_reviewed);
        mReviewingLV.setVisibility(View.VISIBLE);
        mReviewedLV.setVisibility(View.GONE);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String mUpdateTime = SPUtils.get("reviewing_member_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mReviewingLV.setRefreshTime(mUpdateTime);
        }
        String mReviewedUpdateTime = SPUtils.get("reviewed_member_update_time", "");
        if (mReviewedUpdateTime != null && !mReviewedUpdateTime.isEmpty()) {
            mReviewedLV.setRefreshTime(mReviewedUpdateTime);
        }
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_reviewed).setOnClickListener(this);
        findViewById(R.id.tv_reviewing).setOnClickListener(this);
    }


    private void loadReviewingData() {
        if (!mIsLoadingReviewing) {
            mIsLoadingReviewing = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartReviewing));
            params.put("rows", String.valueOf(12));
            params.put("sort", String.valueOf(0)); // sort=0请求未审核的数据
            StringJsonArrayRequest<JoinCircleRequest> request = new StringJsonArrayRequest<>(MyApplication.getInstance()
                    .getConfig().JOIN_CIRCLE_REQUEST_LIST, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mIsLoadingReviewing = false;

                }
            }, new StringJsonArrayRequest.Listener<JoinCircleRequest>() {
                @Override
                public void onResponse(ArrayResult<JoinCircleRequest> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        if (result.getData() != null) {
                            if (mStartReviewing == 1) {
                                // 当刷新的时候，将列表所有数据全部清空
                                mMemberList.clear();
                            }
                            mMemberList.addAll(result.getData());
                            mReviewingAdapter.notifyDataSetChanged();
                            if (mView == 1) {
                                mReviewingLV.setVisibility(View.VISIBLE);
                            }
                            if (result.getData().size() < 12) {
                                mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mReviewingLV.showFooterHint();
                            } else {
                                mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mReviewingLV.showFooterHint();
                            }
                            if (result.getData().size() > 0) {
                                mStartReviewing++;
                            }
                        } else {
                            mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mReviewingLV.showFooterHint();
                        }
                    } else {
                        mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mReviewingLV.showFooterHint();
                    }
                    mIsLoadingReviewing = false;
                }
            }, JoinCircleRequest.class, params);
            addDefaultRequest(request);
        }
    }

    private void loadReviewedData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartReviewed));
        params.put("rows", String.valueOf(12));
        params.put("sort", String.valueOf(1));// sort=1请求已审核的数据
        StringJsonArrayRequest<JoinCircleRequest> request = new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().JOIN_CIRCLE_REQUEST_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsUpdated = true;

            }
        }, new StringJsonArrayRequest.Listener<JoinCircleRequest>() {
            @Override
            public void onResponse(ArrayResult<JoinCircleRequest> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() != null) {
                        if (mStartReviewed == 1) {
                            mMemberReviewedList.clear();
                        }
                        mMemberReviewedList.addAll(result.getData());
                        mReviewedAdapter.notifyDataSetChanged();
                        if (result.getData().size() < 12) {
                            mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mReviewedLV.showFooterHint();
                        } else {
                            mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mReviewedLV.showFooterHint();
                        }
                        if (result.getData().size() > 0) {
                            mStartReviewed++;
                        }
                    } else {
                        mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mReviewedLV.showFooterHint();
                    }
                } else {
                    mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mReviewedLV.showFooterHint();
                }
                mIsUpdated = true;
            }
        }, JoinCircleRequest.class, params);
        addDefaultRequest(request);
    }


    /***
     * 审核学习圈成员之后不管成功与否都再设置一次按钮为可点击状态
     *
     * @param position     点击学习圈成员的position
     * @param reviewResult 审核的结果
     * @param isReviewed   是否是已审核成员
     */
    private void reviewMember(final int position, final int reviewResult, final boolean isReviewed) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        List<JoinCircleRequest> dataList;
        if (isReviewed) {
            dataList = mMemberReviewedList;
        } else {
            dataList = mMemberList;
        }
        params.put("circleId", String.valueOf(dataList.get(position).getCircleId()));
        params.put("requestId", String.valueOf(dataList.get(position).getRequestId()));
        params.put("result", String.valueOf(reviewResult));
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(mConfig.CHECK_ONE_JOIN_REQUEST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, "网络异常导致审核失败！");
                mIsUpdated = true;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getResultCode() == 1) {
                    // 审核成功之后将数据重新刷新一下，如果是1和2的话就要刷新两个列表
                    if (reviewResult != 3) {
                        mMemberList.remove(position);
                        if (mMemberList.size() == 0) {
                            mReviewingLV.setVisibility(View.GONE);
                        }
                        mReviewingAdapter.notifyDataSetChanged();
                        mStartReviewed = 1;
                        loadReviewedData();
                    } else {
                        mIsUpdated = true;
                        // 如果为3是删除数据，这时如果是在已审核列表则应该将相应的数据删除
                        if (isReviewed) {
                            mMemberReviewedList.remove(position);
                            if (mMemberReviewedList.size() == 0) {
                                mReviewedLV.setVisibility(View.GONE);
                            }
                            mReviewedAdapter.notifyDataSetChanged();
                        } else {
                            mMemberList.remove(position);
                            if (mMemberList.size() == 0) {
                                mReviewingLV.setVisibility(View.GONE);
                            }
                            mReviewingAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    mIsUpdated = true;
                }

            }
        }, Boolean.class, params);

        addDefaultRequest(request);
    }


    private void makeIsRead() {
        Message msg = new Message();
        msg.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
        msg.arg1 = PushType.TYPE_APPLY_CIRCLE;
        MyApplication.getHandlerMessafeUtil().sendMessage(msg);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reviewing:
                setBackground(1);
                break;
            case R.id.tv_reviewed:
                setBackground(0);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * @param view view 为0显示完成审核的XListView，view为1 显示正在审核的XListView
     */
    private void setBackground(int view) {
        mView = view;
        if (view == 1) {
            mReviewingTv.setTextColor(getResources().getColor(R.color.white));
            mReviewingTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);
            mReviewingLV.setVisibility(View.VISIBLE);
            mReviewedTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mReviewedTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);
            mReviewedLV.setVisibility(View.GONE);
        } else if (view == 0) {
            mReviewedTv.setTextColor(getResources().getColor(R.color.white));
            mReviewedTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);
            mReviewedLV.setVisibility(View.VISIBLE);
            mReviewingTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mReviewingTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
            mReviewingLV.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView == 1) {
                    if (!mIsLoadingReviewing) {
                        mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mStartReviewing = 1;
                        loadReviewingData();
                    }
                    updateReviewingTime();
                } else if (mView == 0) {
                    mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartReviewed = 1;
                    loadReviewedData();
                    updateReviewedTime();
                }
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView == 1) {
                    loadReviewingData();
                    updateReviewingTime();
                } else if (mView == 0) {
                    loadReviewedData();
                    updateReviewedTime();
                }
            }
        }, 1000);
    }

    private void updateReviewingTime() {
        mReviewingLV.stopRefresh();
        mReviewingLV.stopLoadMore();
        String mUpdateTime = SPUtils.get("reviewing_member_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mReviewingLV.setRefreshTime(mUpdateTime);
        } else {
            mReviewingLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("reviewing_member_update_time", sdf.format(new Date()));
    }

    private void updateReviewedTime() {
        mReviewedLV.stopRefresh();
        mReviewedLV.stopLoadMore();
        String mUpdateTime = SPUtils.get("reviewed_member_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mReviewedLV.setRefreshTime(mUpdateTime);
        } else {
            mReviewedLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("reviewed_member_update_time", sdf.format(new Date()));
    }

    class ReviewMemberAdapter<T> extends BaseAdapter implements View.OnClickListener {

        private Context mContext;
        private List<T> mDataList;
        private JSONObject mRequestIdJson = new JSONObject();
        private int mReviewStatus = 0;

        public ReviewMemberAdapter(Context context, List<T> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        public void setmReviewStatus(int mReviewStatus) {
            this.mReviewStatus = mReviewStatus;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JoinCircleRequest joinCircleRequest = (JoinCircleRequest) getItem(position);
            if (convertView == null) {
                convertView = new SlideLayout(mContext, R.layout.item_join_circle_request);
            }
            ((SlideLayout) convertView).resetScrollView();
            CircleImageView mMemberAvadarCIV = ViewHolder.get(convertView, R.id.civ_request_member_img);
            TextView mMemberNameTV = ViewHolder.get(convertView, R.id.tv_request_member_name);
            TextView mReasonTV = ViewHolder.get(convertView, R.id.tv_request_reason);
            TextView mRequstTimeTV = ViewHolder.get(convertView, R.id.tv_request_time);
            Button mRequstOkBtn = ViewHolder.get(convertView, R.id.btn_join_circle_ok);
            Button mRequstRefuseBtn = ViewHolder.get(convertView, R.id.btn_joincircle_refuse);
            TextView mReviewResultTV = ViewHolder.get(convertView, R.id.tv_request_review_result);
            LinearLayout mTwoBtnLL = ViewHolder.get(convertView, R.id.ll_request_two_btn);
            ImageView redPointIv = ViewHolder.get(convertView, R.id.iv_new_one_review_member);
            TextView deleteTv = ViewHolder.get(convertView, R.id.tv_delete_request);
            mRequstOkBtn.setTag(position);
            mRequstRefuseBtn.setTag(position);
            deleteTv.setTag(position);
            // 显示已处理和待处理的状况,其中0为未处理，1为同意，2为不同意
            if (joinCircleRequest.getResult() == 0) {
                mReviewResultTV.setVisibility(View.GONE);
                mTwoBtnLL.setVisibility(View.VISIBLE);
                mRequstOkBtn.setText("同意");
                mRequstRefuseBtn.setText("拒绝");
            } else if (joinCircleRequest.getResult() == 1) {
                mReviewResultTV.setText("已同意");
                mReviewResultTV.setVisibility(View.VISIBLE);
                mTwoBtnLL.setVisibility(View.GONE);
            } else {
                // joinCircleRequest.getResult()返回2说明已拒绝
                mReviewResultTV.setText("已拒绝");
                mReviewResultTV.setVisibility(View.VISIBLE);
                mTwoBtnLL.setVisibility(View.GONE);
            }
            // 加载用户头像以及申请加入用户人名和备注信息
            String userId = String.valueOf(joinCircleRequest.getUserId());
            AvatarHelper.getInstance().displayAvatar(userId, mMemberAvadarCIV, true);
            mMemberNameTV.setText(joinCircleRequest.getName() + " 请求加入“" + joinCircleRequest.getCircleName() + "”");
            mReasonTV.setText(joinCircleRequest.getRemark());
            String t = TimeUtils.f_long_2_str(joinCircleRequest.getRequestTime());
            mRequstTimeTV.setText(t);
            if (mMemberJson.isNull(joinCircleRequest.getCircleId() + "&" + joinCircleRequest.getUserId())) {
                redPointIv.setVisibility(View.GONE);
            } else {
                redPointIv.setVisibility(View.VISIBLE);
                String readMessage = mMemberJson.optString(
                        joinCircleRequest.getCircleId() + "&" + joinCircleRequest.getUserId());
                if (mReviewStatus == REVIEW_TYPE) {
                    redPointIv.setVisibility(View.GONE);
                    mMemberJson.remove(
                            joinCircleRequest.getCircleId() + "&" + joinCircleRequest.getUserId());
                }
                if (!mRequestIdJson.isNull(String.valueOf(joinCircleRequest.getRequestId()))) {
                    mRequstOkBtn.setOnClickListener(this);
                    mRequstRefuseBtn.setOnClickListener(this);
                    deleteTv.setOnClickListener(this);
                    return convertView;
                }
                try {
                    // 已审核列表直接隐藏红点并移除记录
                    if (mReviewStatus == REVIEW_TYPE) {
                        redPointIv.setVisibility(View.GONE);
                        mMemberJson.remove(
                                joinCircleRequest.getCircleId() + "&" + joinCircleRequest.getUserId());
                    } else {
                        // 记录已处理过的requestId，避免重复标记为已读
                        mRequestIdJson.put(String.valueOf(joinCircleRequest.getRequestId()), "requestId");
                    }
                    Message message = new Message();
                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                    message.obj = readMessage;
                    MyApplication.getHandlerMessafeUtil().sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mRequstOkBtn.setOnClickListener(this);
            mRequstRefuseBtn.setOnClickListener(this);
            deleteTv.setOnClickListener(this);
            return convertView;
        }


        @Override
        public void onClick(View v) {
            if (mIsUpdated) {
                mIsUpdated = false;
                // position表示点击item的下标
                int position = (int) v.getTag();
                if (position >= 0 && position < mDataList.size()) {
                    int result = ((JoinCircleRequest) mDataList.get(position)).getResult();
                    switch (v.getId()) {
                        // 不同意按钮
                        case R.id.btn_joincircle_refuse:
                            // result代表当前item是否被审核过
                            if (result == 0) {
                                reviewMember(position, 2, false);
                            }
                            break;
                        // 同意按钮
                        case R.id.btn_join_circle_ok:
                            if (result == 0) {
                                reviewMember(position, 1, false);
                            }
                            break;
                        case R.id.tv_delete_request:
                            if (result == 0) {
                                reviewMember(position, 3, false);
                            } else {
                                reviewMember(position, 3, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("com.zalmeren.gClass.action.cardcast.update_ui")
                    || intent.getAction().equals("action.ui.my.message.update")) {
            } else if (intent.getAction().equals("action.ui.other.update")) {
                if (operation == 1) {
                    if (type == PushType.TYPE_APPLY_CIRCLE) {
                        // 正在加载待审核数据时重新发送广播，否则重新加载
                        if (mIsLoadingReviewing) {
                            MyApplication.getHandlerMessafeUtil()
                                    .broadcastOtherUiUpdate(mContext, PushType.TYPE_APPLY_CIRCLE, 1,
                                            1, messageId);
                        } else {
                            mMemberJson = PushMessageDao.getInstance().getReviewMemberJson(mLoginUser.getUserId());
                            mStartReviewing = 1;
                            loadReviewingData();
                        }
                    }
                }

            } else if (intent.getAction().equals("action.ui.load.finish")) {
                {
                    mMemberJson = PushMessageDao.getInstance().getReviewMemberJson(mLoginUser.getUserId());
                    mReviewingAdapter.notifyDataSetChanged();

                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        makeIsRead();
        unregisterReceiver(mUpdateReceiver);
    }
}
