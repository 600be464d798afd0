/*
 * Shows a paged list of shared items for one circle, optionally narrowed to one type, fetched
 * through the hosting BaseActivity's request queue. onCreateView reads the arguments, builds the
 * list and starts the first load. Pull-to-refresh and load-more each post a delayed loadData
 * followed by onLoad. loadData and its callbacks share mIsLoadingData, which lets only one request
 * run at a time, and mIsDownUpdate, which decides whether a reply replaces the list or is appended
 * to it, while mStartPageNo holds the next page to ask for. Tapping a row opens
 * ShareSourceDetailActivity for that item.
 */
package com.zalmeren.gClass.ui.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.AppConfig;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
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
 * @ClassName: ShareSourceFragment
 * @Description: 共享课件显示页面
 */
@SuppressLint("ValidFragment")
public class ShareSourceFragment extends EasyFragment implements XListView.IXListViewListener {
    /**
     * Holds the fragment whose view was created most recently; it is set in onCreateView.
     */
    private static ShareSourceFragment INSTANCE = null;
    private BaseActivity mBaseActivity;
    private AppConfig mConfig;
    private XListView mSharingSourceLv;
    private List<ShareSource> mShareSourceList;
    private ShareSourceAdapter<ShareSource> mShareSourceAdapter;
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    /**
     * Page index sent with the next load-more request, starting at 1 and rising by one after each
     * successful reply that carries data. Example: a first reply of 12 items moves it to 2, and a
     * refresh reply resets it to 1 and then raises it to 2.
     */
    private int mStartPageNo = 1;
    /**
     * True from the moment a request is queued until its success or error callback runs; while it
     * is set, loadData does nothing.
     */
    private boolean mIsLoadingData = false;
    /**
     * Set by onRefresh so that the next reply clears the list first; both callbacks reset it.
     */
    private boolean mIsDownUpdate = false;
    private int mCircleId = 0; // 圈子id
    private int mTypeId = 0;// 类型ID 如果为0，全部
    private int mScreenWidth = 0;// 屏幕宽度


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        // Arguments are read on every call, before the createView check; getInt gives 0 for a
        // missing key, which for typeId means all types.
        Bundle bundle = getArguments();
        mCircleId = bundle.getInt("circleId");// 圈子id
        mTypeId = bundle.getInt("typeId");// 类型id
        if (createView) {
            INSTANCE = this;
            mBaseActivity = (BaseActivity) getActivity();
            mConfig = MyApplication.getInstance().getConfig();
            // The screen width in pixels is measured here and handed to the adapter in initView,
            // so it must be set before initView runs.
            DisplayMetrics dm = new DisplayMetrics();
            mBaseActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            initView();
            loadData();
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fr_source_share;
    }


    /**
     * @Title: initView
     * @Description: 初始化界面
     */
    private void initView() {
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mShareSourceList = new ArrayList<ShareSource>();
        mShareSourceAdapter = new ShareSourceAdapter<ShareSource>(mBaseActivity, mShareSourceList, mScreenWidth);
        mSharingSourceLv = (XListView) findViewById(R.id.lv_sharing_source);
        mSharingSourceLv.setAdapter(mShareSourceAdapter);
        mSharingSourceLv.setPullLoadEnable(true);
        mSharingSourceLv.setXListViewListener(this);
        mSharingSourceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as a row with no item behind it, so items are read at
                // position minus one.
                if (position != 0) {
                    ShareSource shareSource = mShareSourceList.get(position - 1);
                    if (shareSource != null) {
                        Intent intent = new Intent(mBaseActivity, ShareSourceDetailActivity.class);
                        intent.putExtra("shareTime", shareSource.getSharTime());
                        intent.putExtra("sourceId", shareSource.getId());
                        startActivity(intent);
                    }
                }
            }

        });
    }

    /**
     * @Title: loadData
     * @Description: 加载数据
     */
    private void loadData() {
        if (!mIsLoadingData) {
            mIsLoadingData = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mBaseActivity.mAccessToken);
            params.put("circleId", String.valueOf(mCircleId));

            // A typeId of 0 or less leaves the parameter out, so the request covers all types.
            if (mTypeId > 0) {
                params.put("typeId", String.valueOf(mTypeId));

            }
            // A refresh always asks for page 1; otherwise the page in mStartPageNo is requested,
            // 12 rows at a time.
            params.put("index", String.valueOf(mIsDownUpdate ? 1 : mStartPageNo));
            params.put("rows", String.valueOf(12));

            StringJsonArrayRequest<ShareSource> request = new StringJsonArrayRequest<ShareSource>(MyApplication.getInstance().getConfig().GET_SOURCE_SHARE,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // Both flags are cleared on error so that the next pull can send a
                            // request again.
                            if (mIsDownUpdate) {
                                mIsDownUpdate = false;
                            }
                            mIsLoadingData = false;
                            ToastUtil.showErrorNet(mBaseActivity);

                        }
                    }, new StringJsonArrayRequest.Listener<ShareSource>() {

                @Override
                public void onResponse(ArrayResult<ShareSource> result) {
                    if (result == null) {
                        ToastUtil.showErrorData(mBaseActivity);
                        mIsDownUpdate = false;
                        mIsLoadingData = false;
                    } else {
                        // Result.defaultParser decides success; on failure the list and page
                        // number stay as they were, but both flags are still cleared below.
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        if (success) {
                            if (mIsDownUpdate) {
                                mShareSourceList.clear();
                                mStartPageNo = 1;
                            }
                            List<ShareSource> data = result.getData();
                            // Example: a reply of 5 items is appended and the footer switches to
                            // the no-more-data hint; a reply of exactly 12 keeps the normal hint
                            // so that another load-more can follow.
                            if (data != null) {
                                mShareSourceList.addAll(data);
                                if (data.size() < 12) {// 此次获取到的数据条目小于每页的条目数则判定为没有更多数据
                                    mSharingSourceLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                } else {
                                    mSharingSourceLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                }
                                mStartPageNo++;
                            } else {// 如果没有获取到数据，则恢复默认状态
                                mSharingSourceLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                            mShareSourceAdapter.notifyDataSetChanged();
                        }
                        if (mIsDownUpdate) {// 更新了数据
                            mIsDownUpdate = false;
                        }
                        mIsLoadingData = false;
                    }
                }
            }, ShareSource.class, params);

            mBaseActivity.addDefaultRequest(request);
        }
    }

    @Override
    public void onLoadMore() {
        // The one-second delay runs on this fragment's Handler; if a request is already in flight,
        // loadData returns at once.
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 加载更多数据
                loadData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSharingSourceLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // The refresh flag is set before loadData, so the reply clears the list and
                // refills it from page 1. While another request is in flight it is not set.
                if (!mIsLoadingData) {
                    mIsDownUpdate = true;
                }
                // 加载数据
                loadData();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Runs right after loadData queues its request, so the refresh and load-more indicators stop
     * before the reply arrives. The label shows the time saved by the previous onLoad, or the
     * current time if none is saved, and then the current time is saved for the next call.
     */
    private void onLoad() {
        mSharingSourceLv.stopRefresh();
        mSharingSourceLv.stopLoadMore();
        String updateTime = SPUtils.get("share_course_update_time", "");
        if (updateTime == null || updateTime.isEmpty()) {
            mSharingSourceLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mSharingSourceLv.setRefreshTime(updateTime);
        }
        SPUtils.put("share_course_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all pending callbacks keeps a delayed loadData posted by onRefresh or
        // onLoadMore from running after the fragment is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

}
