/*
 * Lists the user's coupons in a paged pull-to-refresh list, fetching 12 rows per request from the
 * coupon endpoint and opening a coupon's details on tap. getMyCoupons is the only fetch path:
 * onCreate calls it once, and the refresh and load-more callbacks call it after a one-second
 * delay. The shared fields mStartPageNo, mIsLoadingDate, mIsDownUpdate and mRequestSerial
 * coordinate paging, block overlapping loads and let a refresh discard answers to older requests.
 * The last load time is kept in SPUtils under one key and shown as the list's refresh time.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyCouponAdapter;
import com.zalmeren.gClass.bean.Coupon;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的优惠券
 */
public class MyCouponsActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener
{
    private LinearLayout mReturnBtn;
    private TextView mTitle, mExchangeCouponTv;
    private RelativeLayout mRightRl;
    private XListView mCouponLv;
    private MyCouponAdapter<Coupon> mMyCouponAdapter;
    private List<Coupon> mCoupons;

    private Handler mLoadHandler;
    /**
     * Created in onCreate after the first fetch starts; only onLoad uses it, from a delayed
     * callback.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * One-based page number sent as index; it advances only after a non-empty page, so a failed or
     * empty load asks for the same page next time.
     */
    private int mStartPageNo = 1;
    /**
     * mIsLoadingDate blocks a second request while one is pending, though a refresh supersedes a
     * pending request. mIsDownUpdate makes the next
     * non-empty page replace the list instead of appending to it.
     */
    private boolean mIsLoadingDate = false, mIsDownUpdate = false;
    /**
     * Incremented for every request sent; each callback compares its captured copy with this and
     * returns early if a newer request has started, so a stale response neither changes the list
     * nor clears mIsLoadingDate.
     */
    private int mRequestSerial = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        initView();
        getMyCoupons();

        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    private void initView()
    {
        mReturnBtn = (LinearLayout)findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.coupon);

        mRightRl = (RelativeLayout)findViewById(R.id.rl_check_state);
        mRightRl.setVisibility(View.VISIBLE);
        mExchangeCouponTv = (TextView)findViewById(R.id.tv_check_state);
        mExchangeCouponTv.setText(R.string.exchange_coupon);
        mExchangeCouponTv.setOnClickListener(this);

        mCouponLv = (XListView)findViewById(R.id.lv_my_coupons);
        mCoupons = new ArrayList<>();
        mMyCouponAdapter = new MyCouponAdapter<>(mContext, mCoupons);
        mCouponLv.setAdapter(mMyCouponAdapter);
        mCouponLv.setPullLoadEnable(true);
        mCouponLv.setXListViewListener(this);
        mCouponLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 maps to no coupon and later positions are shifted by one, so tapping
                // position 3 opens mCoupons.get(2).
                if (position != 0)
                {
                    Coupon coupon = mCoupons.get(position - 1);
                    Intent intent = new Intent(MyCouponsActivity.this, CouponInfoActivity.class);
                    intent.putExtra("templetId",String.valueOf(coupon.getTempletId()));
                    startActivity(intent);
                }
            }
        });

        // Shows the time saved by an earlier onLoad, if one exists, before any load of this
        // session finishes.
        String mUpdateTime = SPUtils.get("my_coupon_update_time", "");
        if ((null != mUpdateTime) && !mUpdateTime.isEmpty())
        {
            mCouponLv.setRefreshTime(mUpdateTime);
        }
    }

    private void getMyCoupons()
    {
        if (!mIsLoadingDate)
        {
            mIsLoadingDate = true;
            // Example: a refresh while request 3 is pending makes this 4, so request 3's callbacks
            // then see 3 != 4 and return.
            final int requestSerial = ++mRequestSerial;

            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            // Page size 12; the response handler compares against the same number to detect the
            // last page.
            params.put("rows", String.valueOf(12));

            StringJsonArrayRequest<Coupon> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SELECT_MY_COUPON,
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError arg0)
                        {
                            // A superseded request's error is dropped without a toast, leaving the
                            // busy flag to the request that replaced it.
                            if (requestSerial != mRequestSerial)
                            {
                                return;
                            }
                            ToastUtil.showErrorNet(mContext);
                            mIsLoadingDate = false;
                        }
                    }, new StringJsonArrayRequest.Listener<Coupon>()
            {
                @Override
                public void onResponse(ArrayResult<Coupon> result)
                {
                    if (requestSerial != mRequestSerial)
                    {
                        return;
                    }
                    if (null == result)
                    {
                        ToastUtil.showErrorData(MyCouponsActivity.this);
                    } else
                    {
                        // When defaultParser returns false the list and page number stay as they
                        // are and only the busy flag is reset.
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success)
                        {
                            if (null != result.getData() && result.getData().size() > 0)
                            {
                                // A refreshed page replaces the old list. An empty refreshed
                                // page clears it below.
                                if (mIsDownUpdate)
                                {
                                    mCoupons.clear();
                                    mIsDownUpdate = false;
                                }
                                mCoupons.addAll(result.getData());
                                mMyCouponAdapter.notifyDataSetChanged();

                                // A short page means no more data: 12 rows keeps the normal footer
                                // and moves page 1 to 2, while 5 rows shows the no-more-data
                                // footer; the page number advances either way.
                                if (result.getData().size() < 12)
                                {
                                    mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                } else
                                {
                                    mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                }
                                mStartPageNo++;
                            } else
                            {
                                if (mIsDownUpdate)
                                {
                                    mCoupons.clear();
                                    mMyCouponAdapter.notifyDataSetChanged();
                                    mIsDownUpdate = false;
                                }
                                // The page number is not advanced here, so a later load-more
                                // requests this same page again.
                                mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                        }
                        mIsLoadingDate = false;
                    }
                }
            }, Coupon.class, params);
            addDefaultRequest(request);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_check_state:
                startActivity(new Intent(this, RedeemCodeActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        mLoadHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing the busy flag lets the fetch below start even while another is pending;
                // its new serial makes the pending one's answer be ignored, and the reset page
                // plus mIsDownUpdate make its page replace the list.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                mIsLoadingDate = false;
                getMyCoupons();
                // onLoad runs right after the request is queued, not when it answers, so the
                // list's refresh and load-more indicators stop before new data arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore()
    {
        mLoadHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // No reset here: the page number left by the last non-empty page decides which
                // page comes next, and if a load is still pending getMyCoupons does nothing.
                getMyCoupons();
                onLoad();
            }
        }, 1000);
    }

    private void onLoad()
    {
        mCouponLv.stopRefresh();
        mCouponLv.stopLoadMore();

        // The time shown is that of the previous load, read before being overwritten; when nothing
        // is stored yet the current time is shown. Example: loads at 10:00 and 10:05 show 10:00 on
        // the second.
        String mUpdateTime = SPUtils.get("my_coupon_update_time", "");
        if ((null != mUpdateTime) && !mUpdateTime.isEmpty())
        {
            mCouponLv.setRefreshTime(mUpdateTime);
        } else
        {
            mCouponLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_coupon_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending delayed refresh or load-more runnables so none runs after the activity is
        // destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }
}
