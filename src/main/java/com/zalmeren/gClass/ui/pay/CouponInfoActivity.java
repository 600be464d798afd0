/*
 * Shows one coupon template: a header describing the item it redeems (a circle, a theme or a
 * lecture) and a paged list of its vouchers. getCouponInfo fetches 12 vouchers per page and
 * appends them to mVoucherList, which the adapter shares. The first successful response also fills
 * mGoodInfo and the header. The adapter's choose and cancel callbacks build mCouponIds, which the
 * copy button joins into clipboard text. Tapping the header runs checkTrade to open the matching
 * detail screen, and a row's share opens WxShareWindow. Copy, share and checkTrade all read
 * mGoodInfo, so they rely on that first load having set it.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyCouponAdapter;
import com.zalmeren.gClass.bean.Voucher;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.home.WxShareWindow;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.xListView.PullUpXListView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click, load-more and adapter listener, so every callback works on the
 * same fields below.
 */
public class CouponInfoActivity extends BaseActivity implements View.OnClickListener, PullUpXListView.IXListViewListener, MyCouponAdapter.MyCouponAdapterListener {

    private LinearLayout mReturnBtn;
    private TextView mTitle;
    private PullUpXListView mCouponsLv;
    private View mHeaderView;
    /**
     * The adapter is built over the same mVoucherList instance, so changing that list and calling
     * notifyDataSetChanged is what refreshes the rows.
     */
    private MyCouponAdapter<Voucher.ListBean> mMyCouponAdapter;
    /**
     * Used only to delay load-more requests by one second.
     */
    private Handler mLoadHandler;

    private String mTempletId;
    /**
     * One-based page number sent as "index". It only ever increases, and only after a non-empty
     * page. While it is 1, a response replaces the list instead of extending it.
     */
    private int mStartPageNo = 1;
    /**
     * Keeps page requests from overlapping. It is cleared by the error listener and at the end of
     * any non-null response.
     */
    private boolean mIsLoadingDate = false;

    private List<Voucher.ListBean> mVoucherList;

    private RelativeLayout mInfoRl;
    private CircleImageView mCircleIconIv;
    private ImageView mLectureThemeIconIv;
    private TextView mCouponNameTv;
    private TextView mCouponNumTv;
    private TextView mCopyCouponTv;

    private LinearLayout mOperateLl;
    private TextView mCancelTv;
    private TextView mCopyTv;
    /**
     * Ids of the vouchers chosen in copy mode, in the order they were chosen. onChoose adds to it,
     * onCancelChoose removes from it, and the cancel button clears it.
     */
    private List<String> mCouponIds;
    private ClipboardManager cm;
    private ClipData mClipData;
    /**
     * One params object is reused to switch the list's bottom margin between 0 and 50dp as the
     * operation bar shows or hides.
     */
    private LinearLayout.LayoutParams mParams;

    /**
     * Ensures the header is filled from the first successful response with data only. Later pages
     * leave mGoodInfo unchanged.
     */
    private boolean isLoadFirst = true;
    private Voucher.GoodBean mGoodInfo;
    /**
     * Built in initValue. mCouponName becomes the adapter's row title, and mTypeName goes into the
     * clipboard heading.
     */
    private String mCouponName;
    private String mTypeName;

    private WxShareWindow mWxShareWindow;
    /**
     * Stops a second trade check while one is in flight. It is cleared whatever the response or
     * error.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_info);
        // The template id is passed to the server unchanged. String.valueOf turns a missing extra
        // into the text "null".
        mTempletId = getIntent().getStringExtra("templetId");
        mLoadHandler = new Handler();
        mVoucherList = new ArrayList<>();
        mCouponIds = new ArrayList<>();
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
        // Runs after initView because the response writes to the header views and the list.
        getCouponInfo();
    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.voucher);
        mCouponsLv = (PullUpXListView) findViewById(R.id.lv_coupons);
        // The header is inflated once, with no parent, and then attached to the list as its first
        // row.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_coupon_info_header, null);
        }

        // Added before setAdapter, since older ListView versions reject header views added after
        // an adapter is set.
        mCouponsLv.addHeaderView(mHeaderView);

        mInfoRl = (RelativeLayout) mHeaderView.findViewById(R.id.rl_coupon_info);
        mInfoRl.setOnClickListener(this);
        mLectureThemeIconIv = (ImageView) mHeaderView.findViewById(R.id.iv_lecture_theme_icon);
        mCircleIconIv = (CircleImageView) mHeaderView.findViewById(R.id.iv_circle_icon);
        mCouponNameTv = (TextView) mHeaderView.findViewById(R.id.tv_coupon_name);
        mCouponNumTv = (TextView) mHeaderView.findViewById(R.id.tv_coupon_info_num);
        mCopyCouponTv = (TextView) mHeaderView.findViewById(R.id.tv_copy_ticket);
        mCopyCouponTv.setOnClickListener(this);

        mOperateLl = (LinearLayout) findViewById(R.id.ll_bottom_operation);
        mCancelTv = (TextView) findViewById(R.id.tv_coupon_info_cancel);
        mCancelTv.setOnClickListener(this);
        mCopyTv = (TextView) findViewById(R.id.tv_coupon_info_copy);
        mCopyTv.setOnClickListener(this);

        mMyCouponAdapter = new MyCouponAdapter<>(mContext, mVoucherList);
        mMyCouponAdapter.setMyCouponAdapterListener(this);
        mCouponsLv.setAdapter(mMyCouponAdapter);
        // Enables the pull-up footer, which calls onLoadMore on this activity.
        mCouponsLv.setPullLoadEnable(true);
        mCouponsLv.setXListViewListener(this);

        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


    }

    /**
     * Picks the icon view and the texts by item type: 3 is a circle, 2 a theme, and any other
     * value a lecture. For example, type 2 with name "X" gives mCouponName = theme_order + "X" and
     * mTypeName = title_topic. The image URL is the configured download URL followed by the item's
     * relative URL.
     */
    private void initValue(Voucher.GoodBean goodBean) {
        if (goodBean.getItemType() == 3) {
            mCircleIconIv.setVisibility(View.VISIBLE);
            mCouponName = getString(R.string.circle_order) + goodBean.getName();
            mTypeName = getString(R.string.circle_vip);
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + goodBean.getUrl(), mCircleIconIv);
        } else {
            if (goodBean.getItemType() == 2) {
                mCouponName = getString(R.string.theme_order) + goodBean.getName();
                mTypeName = getString(R.string.title_topic);
            } else {
                mCouponName = getString(R.string.lecture_order) + goodBean.getName();
                mTypeName = getString(R.string.lecture);
            }
            mLectureThemeIconIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + goodBean.getUrl(), mLectureThemeIconIv);
        }
        mCouponNameTv.setText(goodBean.getName());
        // Fills the ticket_num format with the maximum and current counts, in that order.
        mCouponNumTv.setText(String.format(mContext.getResources().getString(R.string.ticket_num), goodBean.getMaxNum(), goodBean.getNowNum()));
    }


    private void getCouponInfo() {
        if (!mIsLoadingDate) {
            mIsLoadingDate = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("templetId", String.valueOf(mTempletId));
            // Asks for page mStartPageNo at 12 rows. The same 12 is the page-full threshold below.
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(12));
            StringJsonObjectRequest<Voucher> request = new StringJsonObjectRequest<Voucher>(
                    MyApplication.getInstance().getConfig().SELECT_COUPON_INFO,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            ToastUtil.showErrorNet(mContext);
                            mIsLoadingDate = false;
                        }
                    }, new StringJsonObjectRequest.Listener<Voucher>() {
                @Override
                public void onResponse(ObjectResult<Voucher> result) {
                    if (result == null) {
                        ToastUtil.showErrorData(CouponInfoActivity.this);
                    } else {
                        // Only a response the shared parser accepts goes on to change the list or
                        // the footer.
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            if (result.getData() != null) {
                                // The header needs both a good in the response and a first load.
                                // isLoadFirst is cleared even when the good is null, so a later
                                // page never fills the header.
                                if (result.getData().getGood() != null && isLoadFirst) {
                                    mGoodInfo = result.getData().getGood();
                                    initValue(mGoodInfo);
                                }
                                isLoadFirst = false;

                                // An empty or missing list changes nothing and does not advance
                                // the page, so the next load-more asks for the same page again.
                                if (result.getData().getList() != null && result.getData().getList().size() > 0) {
                                    List<Voucher.ListBean> voucherList = result.getData().getList();
                                    mCouponsLv.setVisibility(View.VISIBLE);
                                    // Page 1 is loaded only until the first non-empty response, so
                                    // in practice only that response clears the list.
                                    if (mStartPageNo == 1) {
                                        mVoucherList.clear();
                                    }
                                    mVoucherList.addAll(voucherList);
                                    mMyCouponAdapter.setCouponTitle(mCouponName);
                                    mMyCouponAdapter.notifyDataSetChanged();
                                    // A short page means the end. For example, 7 rows shows "no
                                    // more data". Exactly 12 keeps the normal footer, and the next
                                    // page may come back empty.
                                    if (voucherList.size() < 12) {
                                        mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    } else {
                                        mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    }
                                    // Advanced only after rows were appended, so a failed or empty
                                    // response repeats the same page.
                                    mStartPageNo++;
                                }
                            } else {
                                // A success with no data object at all is treated as the end of
                                // the list.
                                mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                        }
                        mIsLoadingDate = false;
                    }
                }
            }, Voucher.class, params);
            CouponInfoActivity.this.addDefaultRequest(request);
        }
    }

    /**
     * Builds the share title and body from mGoodInfo by item type. Item types outside 1 to 3 leave
     * both as empty strings. The coupon id is passed through to the share window.
     */
    private void showWxShareWindow(View v, String couponId) {
        String mShareTitle = "", mShareContent = "";
        if (mGoodInfo.getItemType() == 3) {
            mShareTitle =
                    "“" + mGoodInfo.getName() + "”" + getString(R.string.circle_coupon_share_title);
            String duration = "";
            // The duration's first character is a unit and the rest is the count. "y2" gives "2年",
            // "m6" gives "6个月", and any other first letter (for example "d30") gives "30天". An
            // empty duration leaves the text blank.
            if (!TextUtils.isEmpty(mGoodInfo.getDuration())) {
                if (mGoodInfo.getDuration().substring(0, 1).equals("y")) {
                    duration = mGoodInfo.getDuration().substring(1) + "年";
                } else if (mGoodInfo.getDuration().substring(0, 1).equals("m")) {
                    duration = mGoodInfo.getDuration().substring(1) + "个月";
                } else {
                    duration = mGoodInfo.getDuration().substring(1) + "天";
                }
            }
            mShareContent = "会员有效期：" + duration;
        } else if (mGoodInfo.getItemType() == 2) {
            mShareContent = "内含" + mGoodInfo.getLectureNum() + "个精品讲座";
            mShareTitle =
                    "“" + mGoodInfo.getName() + "”" + getString(R.string.theme_coupon_share_title);
        } else if (mGoodInfo.getItemType() == 1) {
            // State 1 is the self-learning lecture, which shares presenter info only. Any other
            // state is a live lecture, which adds a start-time line before the presenter info.
            if (mGoodInfo.getState() == 1) {
                mShareContent = getTearchInfo();
                mShareTitle = "“" + mGoodInfo.getName() + "”"
                        + getString(R.string.self_lecture_coupon_share_title);
            } else {
                mShareContent = "直播时间："
                        + DateFormatUtil.getLivingStartTime(
                        mGoodInfo.getLiveStartTime()) + "\n"
                        + getTearchInfo();
                mShareTitle = "“" + mGoodInfo.getName() + "”"
                        + getString(R.string.live_lecture_coupon_share_title);
            }
        }
        // A new window is created for every share. It is shown anchored to the bottom centre of
        // the tapped view.
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareCoupon(mShareTitle, mShareContent, couponId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Starts from the presenter label and appends each non-empty field after a tab. For example,
     * userName "A", empty job and workName "B" give "主讲人：A\tB".
     */
    private String getTearchInfo() {
        String info;
        info = "主讲人：";
        if (!TextUtils.isEmpty(mGoodInfo.getUserName())) {
            info += mGoodInfo.getUserName();
        }
        if (!TextUtils.isEmpty(mGoodInfo.getJobName())) {
            info += "\t" + mGoodInfo.getJobName();
        }
        if (!TextUtils.isEmpty(mGoodInfo.getWorkName())) {
            info += "\t" + mGoodInfo.getWorkName();
        }
        return info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Leaves copy mode. Any selection is dropped and every loaded voucher is marked
            // unchosen, then the bar is hidden and the list's bottom margin is removed.
            case R.id.tv_coupon_info_cancel:
                if (mCouponIds.size() > 0) {
                    mCouponIds.clear();
                    for (int i = 0; i < mVoucherList.size(); i++) {
                        mVoucherList.get(i).setIsChoose(false);
                    }
                }
                mOperateLl.setVisibility(View.GONE);
                mMyCouponAdapter.setCopyMore(false);
                mParams.setMargins(0, 0, 0, 0);
                mCouponsLv.setLayoutParams(mParams);
                break;
            case R.id.tv_coupon_info_copy:
                // The text is a heading line with the quoted name and type, one id per line, then
                // a count line. Two selected ids give four lines. Nothing is copied when no id is
                // selected.
                if (mCouponIds.size() > 0) {
                    String copyContent =
                            "“" + mGoodInfo.getName() + "”" + mTypeName + "兑换码\n";
                    for (int i = 0; i < mCouponIds.size(); i++) {
                        copyContent += mCouponIds.get(i) + "\n";
                    }
                    copyContent += "共批量复制" + mCouponIds.size() + "个兑换码";
                    mClipData = ClipData.newPlainText("Label", copyContent);
                    cm.setPrimaryClip(mClipData);
                    ToastUtil.showToast(mContext, "复制成功!已将券码复制到粘贴板");
                } else {
                    ToastUtil.showToast(mContext, "请选择复制内容！");
                }
                break;
            case R.id.rl_coupon_info:
                checkTrade();
                break;
            // Enters multi-select copy mode. The 50dp bottom margin keeps the operation bar from
            // covering the last rows.
            case R.id.tv_copy_ticket:
                mOperateLl.setVisibility(View.VISIBLE);
                mMyCouponAdapter.setCopyMore(true);
                mParams.setMargins(0, 0, 0, DisplayUtil.dip2px(mContext, 50));
                mCouponsLv.setLayoutParams(mParams);
                break;
            case R.id.lv_img_btn_left:
                this.finish();
                break;
            default:
                break;
        }
    }


    /**
     * Asks the server whether the item is traded, using itemId and itemType, and the Boolean in
     * the response picks the screen to open. While a request is pending, further taps only show a
     * toast.
     */
    private void checkTrade() {
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("itemId", String.valueOf(mGoodInfo.getItemId()));
            requestParams.put("itemType", String.valueOf(mGoodInfo.getItemType()));
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(CouponInfoActivity.this);
                            mIsChecking = false;
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {

                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(CouponInfoActivity.this, result, true);
                    Intent intent;
                    if (success) {
                        // Circles open their detail screen with buying hidden, whatever the
                        // Boolean says.
                        if (mGoodInfo.getItemType() == 3) {
                            intent = new Intent(CouponInfoActivity.this, LearningCircleDetailActivity.class);
                            intent.putExtra("circleId", mGoodInfo.getItemId());
                            intent.putExtra("hideBuy", true);
                            startActivity(intent);

                        } else if (mGoodInfo.getItemType() == 2) {
                            // True opens the paid theme screen with buying hidden. False opens a
                            // topic detail screen, the plain one when themeType is 0 and the
                            // default one otherwise.
                            if (result.getData()) {
                                intent = new Intent(CouponInfoActivity.this, PayThemeActivity.class);
                                intent.putExtra("themeType", mGoodInfo.getThemeType());
                                intent.putExtra("hideBuy", true);
                            } else {
                                if (mGoodInfo.getThemeType() == 0) {
                                    intent = new Intent(CouponInfoActivity.this, TopicDetailActivity.class);
                                } else {
                                    intent = new Intent(CouponInfoActivity.this, DefaultTopicDetailActivity.class);
                                }
                            }
                            intent.putExtra("topicId", String.valueOf(mGoodInfo.getItemId()));
                            intent.putExtra("exitFlag", mGoodInfo.getExitFlag());
                            intent.putExtra("searchFlag", mGoodInfo.getSearchenable());
                            // The circle id is attached only when positive, so themes without a
                            // circle omit the extra.
                            if (mGoodInfo.getCircleId() > 0) {
                                intent.putExtra("circleId", mGoodInfo.getCircleId());
                            }
                            startActivity(intent);
                        } else if (mGoodInfo.getItemType() == 1) {
                            // State 1 means a self-learning lecture and any other state a live
                            // one. In both cases true selects the paid screen with buying hidden,
                            // and the live case also passes the start time and state.
                            if (mGoodInfo.getState() == 1) {
                                if (result.getData()) {
                                    intent = new Intent(CouponInfoActivity.this, PaySelfLearningActivity.class);
                                    intent.putExtra("hideBuy", true);
                                } else {
                                    intent = new Intent(CouponInfoActivity.this, SelfLearningActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(mGoodInfo.getItemId()));
                                intent.putExtra("liveId", String.valueOf(mGoodInfo.getLiveId()));
                                intent.putExtra("lectureTitle", mGoodInfo.getName());
                                intent.putExtra("lectureDesc", mGoodInfo.getDescription());
                                intent.putExtra("lectureCoverUrl", mGoodInfo.getUrl());
                                startActivity(intent);
                            } else {
                                if (result.getData()) {
                                    intent = new Intent(CouponInfoActivity.this, PayLiveLectureActivity.class);
                                    intent.putExtra("hideBuy", true);
                                } else {
                                    intent = new Intent(CouponInfoActivity.this, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(mGoodInfo.getItemId()));
                                intent.putExtra("liveId", String.valueOf(mGoodInfo.getLiveId()));
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(mGoodInfo.getLiveStartTime()));
                                intent.putExtra("lectureTitle", mGoodInfo.getName());
                                intent.putExtra("lectureDesc", mGoodInfo.getDescription());
                                intent.putExtra("lectureCoverUrl", mGoodInfo.getUrl());
                                intent.putExtra("state", mGoodInfo.getState());
                                startActivity(intent);
                            }
                        }
                    }
                    // Reached after any parsed response, successful or not, so the next header tap
                    // can check again.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            CouponInfoActivity.this.addDefaultRequest(requestaa);
        }
    }

    @Override
    public void onLoadMore() {
        // After one second it starts the next page request and stops the list's refresh and
        // load-more indicators at once, without waiting for the response.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCouponInfo();
                mCouponsLv.stopRefresh();
                mCouponsLv.stopLoadMore();
            }
        }, 1000);
    }

    @Override
    public void onChoose(int position) {

        // The position indexes mVoucherList directly. Nothing stops the same id from being added
        // twice.
        mCouponIds.add(mVoucherList.get(position).getCouponId());
    }

    @Override
    public void onCancelChoose(int position) {

        // Removes this voucher's id from the selection list.
        mCouponIds.remove(mVoucherList.get(position).getCouponId());
    }

    @Override
    public void onShare(View v, int position) {
        // The row's coupon id is passed on as a string for the share window.
        showWxShareWindow(v, String.valueOf(mVoucherList.get(position).getCouponId()));
    }
}
