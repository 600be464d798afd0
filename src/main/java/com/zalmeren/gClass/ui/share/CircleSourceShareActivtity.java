/*
 * Shows the shared resources of one circle as swipeable pages, one page per resource type.
 * onCreate reads the circle id from the intent, builds an empty pager and asks the server for the
 * circle's type list. The success callback and the error callback both post MSG_INIT_TYPE_TAB to
 * mHandler, so initTab runs once the request ends. initTab turns mSourceTypeList into one
 * ShareSourceFragment per type, or into a single fallback page when the list is empty.
 * MyPagerAdapter reads pages and titles straight from mFragments and mTitles, which initTab fills.
 */
package com.zalmeren.gClass.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CircleSlidingTabLayout;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 圈子里的资源共享列表
 */

public class CircleSourceShareActivtity extends BaseActivity implements View.OnClickListener {
    /**
     * The only message code mHandler acts on; receiving it makes the handler call initTab.
     */
    private static final int MSG_INIT_TYPE_TAB = 100000;

    /**
     * The circle whose resources are listed. It is -1 when the intent has no circleId, and it is
     * passed unchanged to the server request and to every page.
     */
    private int mCircleId;

    /**
     * Pages of the pager, filled by initTab. The adapter's count is this list's size, so the pager
     * shows nothing until the type request has finished.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab titles indexed like mFragments; initTab replaces the whole array.
     */
    private String[] mTitles = {"全部"};
    private CircleSlidingTabLayout mSlidingTabLayout;
    private ViewPager mShareListVp;
    private MyPagerAdapter mAdapter;
    private List<SourceType> mSourceTypeList;
    /**
     * Runs initTab from a message rather than directly inside the network callbacks. Both
     * callbacks send the same message, so the tabs are built whether the request succeeds or
     * fails.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_TYPE_TAB:
                    initTab();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_source_share);
        mCircleId = getIntent().getIntExtra("circleId", -1);
        // Created before the request starts, because the response callback appends to this list.
        mSourceTypeList = new ArrayList<>();
        initView();
        getSourceType();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        titleTv.setText(getString(R.string.source_share));
        LinearLayout searchLl = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        searchLl.setVisibility(View.VISIBLE);
        searchLl.setOnClickListener(this);

        mSlidingTabLayout = (CircleSlidingTabLayout) findViewById(R.id.tl_share_title);
        mShareListVp = (ViewPager) findViewById(R.id.vp_share_list);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mShareListVp.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.ll_actionbar_find_circle:
                startActivity(new Intent(this, SearchSourceActivity.class));
                break;
            default:
                break;
        }
    }

    private void getSourceType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));

        StringJsonArrayRequest<SourceType> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_SOURCE_TYPE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mHandler.sendEmptyMessage(MSG_INIT_TYPE_TAB);
            }
        }, new StringJsonArrayRequest.Listener<SourceType>() {
            @Override
            public void onResponse(ArrayResult<SourceType> result) {
                // A null result, a rejected parse or an empty data list all leave mSourceTypeList
                // empty, which makes initTab fall back to its single page.
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    boolean success = Result.defaultParser(mContext, result, true);
                    List<SourceType> data = result.getData();
                    if (success && data != null && data.size() > 0) {
                        mSourceTypeList.addAll(data);
                    }
                }
                mHandler.sendEmptyMessage(MSG_INIT_TYPE_TAB);
            }
        }, SourceType.class, params);
        addDefaultRequest(request);
    }

    private void initTab() {
        int typeListSize = mSourceTypeList.size();
        // No types are known, either because the request failed or because it returned none. One
        // page is built with typeId -1 and the 全部 title.
        if (typeListSize == 0) {
            ShareSourceFragment fragment = new ShareSourceFragment();
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putInt("circleId", mCircleId);
            fragmentBundle.putInt("typeId", -1);
            fragment.setArguments(fragmentBundle);
            mFragments.add(fragment);
            mTitles = new String[1];
            mTitles[0] = "全部";
        } else {
            // One page per type, in server order. For example, types A (id 3) and B (id 7) give
            // two pages with typeId 3 and 7, titled A and B.
            mTitles = new String[mSourceTypeList.size()];
            for (int i = 0; i < typeListSize; i++) {
                SourceType sourceType = mSourceTypeList.get(i);
                ShareSourceFragment fragment = new ShareSourceFragment();
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putInt("circleId", mCircleId);
                fragmentBundle.putInt("typeId", sourceType.getId());
                fragment.setArguments(fragmentBundle);
                mFragments.add(fragment);
                mTitles[i] = sourceType.getTypeName();
            }
        }
        mSlidingTabLayout.setViewPager(mShareListVp, mTitles, this, mFragments);
        mShareListVp.setCurrentItem(0);
        // The tab strip is shown only when there is more than one page to choose between; it is
        // hidden for the fallback page or for a single type.
        if (mTitles.length > 1)
            mSlidingTabLayout.setVisibility(View.VISIBLE);
        else
            mSlidingTabLayout.setVisibility(View.GONE);
    }

    /**
     * Serves pages directly from the activity's lists, so it reflects whatever initTab has added.
     * getPageTitle relies on initTab having stored one title for each fragment it added.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
