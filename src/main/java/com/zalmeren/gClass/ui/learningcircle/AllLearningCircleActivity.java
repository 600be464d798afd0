/*
 * Shows a paged list of top-level learning circles in an XListView and lets the user expand each
 * one into second- and third-level child circles, all fetched from the same list endpoint.
 * Top-level circles live in mCircleList. For each top-level index, mNodeHas holds one flat list of
 * that circle's expanded children, with level-1 and level-2 entries interleaved, and this list is
 * handed to CircleSpreadAdapter. The adapter reports expand, collapse and item taps back through
 * onSpread and onItemClicked. All three loaders share mIsLoading and mStartPageNo, so only one
 * request runs at a time and a call made while another is pending is dropped.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CircleSpreadAdapter;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.ChairSearchActivity;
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
 * 所有学习圈
 */

public class AllLearningCircleActivity extends BaseActivity implements View.OnClickListener, CircleSpreadAdapter.CircleParentAdapterListener, XListView.IXListViewListener {

    private LinearLayout mActionRightFind;
    private TextView mActionbarTitleTV;
    private ImageView mFindCircleIV;
    private XListView mCirclesXLV;
    /**
     * Top-level circles in display order; an index into this list is the vParentId passed by the
     * adapter callbacks and is also the key of mNodeHas.
     */
    private List<LearningCircle> mCircleList;

    private CircleSpreadAdapter<LearningCircle> mNewCircleAdapter;
    /**
     * Maps each top-level index to the flat list of its expanded children: level-1 entries, with
     * any opened level-2 entries inserted directly after their parent. An empty list means the
     * circle is collapsed or has no loaded children.
     */
    private HashMap<Integer,List<LearningCircle>> mNodeHas;
    /**
     * Set while any of the three loaders has a request in flight, and cleared in their success and
     * error callbacks so the next load can start.
     */
    private boolean mIsLoading = false;
    /**
     * Carries state across iterations of the collapse loop in onSpread: it is true once a level-2
     * entry has been removed, so the next level-1 entry marks the end of the opened block.
     */
    private boolean mIsRemoved = false;

    private Handler mloadHandler;
    private SimpleDateFormat sdf;
    /**
     * Child list of the parent most recently answered by a second- or third-level request; it is
     * the same list object that is stored in mNodeHas, so edits to it change the map entry too.
     */
    private List<LearningCircle> mChildCircleList;

    /**
     * Next top-level page to request, starting at 1. It is incremented only after a page that
     * returned at least one circle, so load-more asks again for a page that came back empty.
     */
    private int mStartPageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_learning_cicles);
        initView();
        // initView must run first, because the loader reads mNodeHas, mCircleList and the adapter
        // that initView creates.
        loadFirstCircles();
    }

    private void initView() {
        mActionbarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTV.setText(getString(R.string.all_learning_circle));
        mActionRightFind = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        mActionRightFind.setOnClickListener(this);
        mActionRightFind.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_add_circle).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_add_circle).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setVisibility(View.GONE);
        mFindCircleIV = (ImageView) findViewById(R.id.iv_actionbar_find_circle);
        mCirclesXLV = (XListView) findViewById(R.id.xlv_first_circles);
        mCircleList = new ArrayList<>();
        mNewCircleAdapter = new CircleSpreadAdapter<>(mContext, mCircleList);
        mNewCircleAdapter.setCircleParentListener(this);
        mCirclesXLV.setAdapter(mNewCircleAdapter);
        // Enables the load-more footer; with the listener set below, pull and load-more gestures
        // arrive in onRefresh and onLoadMore.
        mCirclesXLV.setPullLoadEnable(true);
        mCirclesXLV.setXListViewListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mloadHandler = new Handler();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        mNodeHas = new HashMap<Integer, List<LearningCircle>>();
        // Shows the last refresh time saved by updateRefreshTime in the pull header, if one was
        // stored.
        String mUpdateTime = SPUtils.get("my_circle_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mCirclesXLV.setRefreshTime(mUpdateTime);
        }
    }


    private void loadFirstCircles() {
        // A load is already pending, so this call is ignored rather than queued.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Gives every top-level index that has no map entry yet an empty child list, so later
        // mNodeHas.get(index) calls during expand or collapse do not return null.
        if (mNodeHas.size() < mCircleList.size()) {
            int size = mNodeHas.size();
            for (int i = size; i < mCircleList.size(); i++) {
                List<LearningCircle> list = new ArrayList<>();
                mNodeHas.put(i, list);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        // Pages hold 12 circles; the response handler checks the same count to decide whether more
        // pages may exist.
        params.put("rows", String.valueOf(12));
        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {
                    @Override
                    public void onResponse(ArrayResult<LearningCircle> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        // An empty or missing first page means there are no circles at all: the
                        // list and every child list are cleared, and the footer says there is no
                        // more data.
                        if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                            mCircleList.clear();
                            mNodeHas.clear();
                            mNewCircleAdapter.notifyDataSetChanged();
                            mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mCirclesXLV.showFooterHint();
                            mIsLoading = false;
                        } else {
                            if (success && result.getData() != null) {
                                List<LearningCircle> datas = result.getData();
                                if (datas.size() > 0) {
                                    // A fresh first page replaces everything, including opened
                                    // child lists, since their keys are indices into the old list.
                                    if (mStartPageNo == 1) {
                                        mCircleList.clear();
                                        mNodeHas.clear();
                                    }
                                    int size = mCircleList.size();
                                    mCircleList.addAll(datas);
                                    // Adds an empty child list for each newly appended index.
                                    // Example: with 12 circles loaded and a second page of 12, i
                                    // runs from 12 to 23 and the map grows to 24 entries; the
                                    // break stops the loop early once the map already covers the
                                    // list.
                                    for (int i = size; i < mCircleList.size(); i++) {
                                        if (mNodeHas.size() == mCircleList.size()) {
                                            break;
                                        }
                                        List<LearningCircle> list = new ArrayList<>();
                                        mNodeHas.put(i, list);
                                    }
                                    mStartPageNo++;
                                }
                                // A full page of 12 suggests more may follow, so the normal
                                // load-more hint is shown; a shorter page, such as 5 circles,
                                // means the last page was reached.
                                if (datas.size() == 12) {
                                    mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    mCirclesXLV.showFooterHint();
                                } else {
                                    mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    mCirclesXLV.showFooterHint();
                                }
                                mNewCircleAdapter.notifyDataSetChanged();
                            } else {
                                // The request failed or returned no data, so load-more is shown as
                                // exhausted.
                                mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mCirclesXLV.showFooterHint();
                            }
                            mIsLoading = false;
                        }
                    }
                }, LearningCircle.class, params);
        addDefaultRequest(requestQuestions);
    }

    /**
     * Expands top-level circle vParentId: it fetches all of that circle's children (rows -1) and
     * stores them as level-1 entries in the circle's child list.
     */
    private void loadSecondCircles(int vParentId) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        if (mNodeHas.size() < mCircleList.size()) {
            int size = mNodeHas.size();
            for (int i = size; i < mCircleList.size(); i++) {
                List<LearningCircle> list = new ArrayList<>();
                mNodeHas.put(i, list);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(-1));
        // The request is keyed by the circle id of the top-level entry, not by its list index.
        params.put("parentId", String.valueOf(mCircleList.get(vParentId).getCircleId()));
        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Restores parent clicks in the adapter so the user can expand or collapse
                        // again after a failed request.
                        mNewCircleAdapter.setmIsParentClickAble(true);
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {
                    @Override
                    public void onResponse(ArrayResult<LearningCircle> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        mChildCircleList = mNodeHas.get(vParentId);
                        if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                            mChildCircleList.clear();
                            mNodeHas.get(vParentId).clear();
                            mNewCircleAdapter.notifyDataSetChanged();
                            mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mCirclesXLV.showFooterHint();
                            mIsLoading = false;
                        } else {
                            if (success && result.getData() != null) {
                                if (result.getData().size() > 0) {
                                    // Any previous level-1 and level-2 entries are replaced by the
                                    // fresh children, and all of them are marked level 1.
                                    mChildCircleList.clear();
                                    mChildCircleList.addAll(result.getData());
                                    for (int i = 0; i < mChildCircleList.size(); i++) {
                                        mChildCircleList.get(i).setLevel(1);
                                    }
                                    mNodeHas.put(vParentId, mChildCircleList);
                                }
                                // The adapter receives the parent's child list even when the
                                // response held no rows.
                                mNewCircleAdapter.setmChildCircles(vParentId, mChildCircleList);
                                mNewCircleAdapter.notifyDataSetChanged();
                            }
                            mNewCircleAdapter.setmIsParentClickAble(true);
                            mIsLoading = false;
                        }
                    }
                }, LearningCircle.class, params);
        addDefaultRequest(requestQuestions);
    }

    /**
     * Expands the level-1 child at position vChildId of parent vParentId's child list: it fetches
     * that child's children and inserts them right after it as level-2 entries.
     */
    private void loadThirdCircles(int vParentId, int vChildId) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        if (mNodeHas.size() < mCircleList.size()) {
            int size = mNodeHas.size();
            for (int i = size; i < mCircleList.size(); i++) {
                List<LearningCircle> list = new ArrayList<>();
                mNodeHas.put(i, list);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(-1));
        // The parent id sent is the circle id of the tapped child, read from the flat child list.
        params.put("parentId", String.valueOf(mNodeHas.get(vParentId).get(vChildId).getCircleId()));
        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mNewCircleAdapter.setmIsParentClickAble(true);
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {
                    @Override
                    public void onResponse(ArrayResult<LearningCircle> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        mChildCircleList = mNodeHas.get(vParentId);
                        if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                            mChildCircleList.clear();
                            mNodeHas.get(vParentId).clear();
                            mNewCircleAdapter.notifyDataSetChanged();
                            mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mCirclesXLV.showFooterHint();
                            mIsLoading = false;
                        } else {
                            if (success && result.getData() != null) {
                                if (result.getData().size() > 0) {
                                    // Each fetched child goes to index vChildId + i + 1, so the
                                    // block keeps server order directly under the tapped entry.
                                    // Example: with the list [A, B, C], tapping B (index 1) with
                                    // results [x, y] gives [A, B, x, y, C].
                                    for (int i = 0; i < result.getData().size(); i++) {
                                        result.getData().get(i).setLevel(2);
                                        mChildCircleList.add(vChildId + i + 1, result.getData().get(i));
                                    }
                                    mNodeHas.put(vParentId, mChildCircleList);
                                }
                                mNewCircleAdapter.setmChildCircles(vParentId, mChildCircleList);
                                mNewCircleAdapter.notifyDataSetChanged();
                            }
                            mNewCircleAdapter.setmIsParentClickAble(true);
                            mIsLoading = false;
                        }
                    }
                }, LearningCircle.class, params);
        addDefaultRequest(requestQuestions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.iv_add_circle:
                startActivity(new Intent(AllLearningCircleActivity.this, ApplyCreateCircleActivity.class));
                break;
            case R.id.ll_actionbar_find_circle: {
                Intent iSearch = new Intent(AllLearningCircleActivity.this, ChairSearchActivity.class);
                iSearch.putExtra("searchType", 2);
                startActivity(iSearch);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called by the adapter to expand or collapse an entry. vFlag 1 collapses and any other value
     * expands; vChildId -1 means the top-level circle itself, and any other value means an entry
     * inside its child list.
     */
    @Override
    public void onSpread(int vParentId, int vChildId, int vFlag) {
        if (vFlag == 1) {
            List<LearningCircle> childList = mNodeHas.get(vParentId);
            for (int i = vChildId; i < childList.size(); i++) {
                // Collapsing a top-level circle (vChildId -1) empties its whole child list; the
                // loop starts at -1 and exits on the next check because the list is then empty.
                if (vChildId == -1) {
                    childList.clear();
                } else if (childList.get(i).getLevel() > 1) {
                    mIsRemoved = true;
                    childList.remove(i);
                    i--;
                    // This is true only when the removed entry was the last one, so the flag is
                    // reset before the loop ends. Example: in [A, B, x, y], collapsing B removes x
                    // and then y, and after removing y i is 1, equal to the new last index.
                    if (i == childList.size() - 1) {
                        mIsRemoved = false;
                    }
                } else {
                    // The first level-1 entry after at least one removal ends the opened block, so
                    // the loop stops without touching later siblings. Example: in [A, B, x, C],
                    // collapsing B removes x and then stops at C.
                    if (mIsRemoved) {
                        mIsRemoved = false;
                        break;
                    }
                }
            }
            mNewCircleAdapter.setmChildCircles(vParentId, childList);
            mNewCircleAdapter.notifyDataSetChanged();
            mNewCircleAdapter.setmIsParentClickAble(true);
        } else {
            if (vChildId == -1) {
                //点二级列表的加号
                loadSecondCircles(vParentId);
            } else {
                //点三级列表的加号
                loadThirdCircles(vParentId, vChildId);
            }
        }
    }

    @Override
    public void onItemClicked(int vParentId, int vChildId) {
        LearningCircle learningCircle;
        // vChildId -1 means a top-level row; otherwise it indexes the parent's flat child list,
        // which can hold a level-1 or a level-2 entry.
        if (vChildId == -1) {
            learningCircle = mCircleList.get(vParentId);
        } else {
            learningCircle = mNodeHas.get(vParentId).get(vChildId);
        }
        if (learningCircle != null) {
            Intent iLearCircle = new Intent(mContext, LearningCircleDetailActivity.class);
            iLearCircle.putExtra("circleId", learningCircle.getCircleId());
            // Request code 12 is matched in onActivityResult, so the list can be reloaded when the
            // detail screen reports a change.
            startActivityForResult(iLearCircle, 12);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page only when the finished screen returned RESULT_OK with
        // refreshFlag true; any other result leaves the list as it is.
        if ((requestCode == 11
                || requestCode == 12)
                && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("refreshFlag",false)){
                mStartPageNo = 1;
                loadFirstCircles();
                updateRefreshTime();
            }
        }
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, restarts at page 1 unless a load is pending; updateRefreshTime
        // runs either way, which also ends the pull-refresh animation.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoading) {
                    mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartPageNo = 1;
                    loadFirstCircles();
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Requests mStartPageNo, which the last non-empty top-level load already advanced; if a
        // load is pending the call is dropped, but the indicators are still stopped.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFirstCircles();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Stops both XListView indicators and shows the previously stored refresh time, or the current
     * time if none is stored, then stores the current time for the next refresh.
     */
    private void updateRefreshTime() {
        mCirclesXLV.stopRefresh();
        mCirclesXLV.stopLoadMore();
        String mUpdateTime = SPUtils.get("my_circle_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mCirclesXLV.setRefreshTime(mUpdateTime);
        } else {
            mCirclesXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("my_circle_list_update_time", sdf.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed refresh and load-more runnables so they do not run after the
        // activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
