package com.zalmeren.gClass.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.SubmittedHomeworkAdapter;
import com.zalmeren.gClass.bean.SubmittedHomeworkResult;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.slidingtablayout.PagerItem;
import com.zalmeren.gClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class SubmittedHomeworkActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Tab types. The fragment sends these same values as the "grade" request parameter, so
     * changing them changes the request.
     */
    public static final int TYPE_UNMARK_HOMEWORK = 0, TYPE_MARK_HOMEWORK = 1;

    private TextView mTitleTv;
    private OrderSlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ListView mUnmarkedHomeworkLv, mMarkedHomeworkLv;
    private TextView mUnmarkedCountTv, mMarkedCountTv;

    private List<PagerItem> mTab = new ArrayList<>();
    private List<SubmittedHomeworkResult.CorrectBean> mMarkedHomeworkList = new ArrayList<>();
    private List<SubmittedHomeworkResult.UnCorrectBean> mUnmarkedHomeworkList = new ArrayList<>();

    private SubmittedHomeworkAdapter<SubmittedHomeworkResult.UnCorrectBean> mUnmarkedHomeworkAdapter;
    private SubmittedHomeworkAdapter<SubmittedHomeworkResult.CorrectBean> mMarkedHomeworkAdapter;
    private int mHomeworkId;
    private String mHomeworkName;

    private SubmittedHomeworkFragment mUnmarkedHomeworkFragment, mMarkedHomeworkFragment;

    /**
     * Puts the item count that a fragment reports after each load into that fragment's tab title.
     * Tab 0 must stay the unmarked list and tab 1 the marked list, matching the order in which
     * initView adds them. This only fires for actions that FinishActivityHelper.getFinishFilter()
     * includes.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action.mark.load.finish")) {
                int number = intent.getIntExtra("number", 0);
                // The same fragment instance is kept, so only the title text changes. For example,
                // number 24 shows "已批改(24)".
                mTab.set(1, new PagerItem("已批改(" + number + ")", mMarkedHomeworkFragment));
            } else if(action.equals("action.unmark.load.finish")) {
                int number = intent.getIntExtra("number", 0);
                mTab.set(0, new PagerItem("未批改(" + number + ")", mUnmarkedHomeworkFragment));
            }
            mTabLayout.updateViewPager(mViewPager);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submitted_homework);
        // If the extra is missing, the homework id is 0.
        mHomeworkId = getIntent().getIntExtra("homeworkId", 0);
        mHomeworkName = getIntent().getStringExtra("homeworkName");
        initView();
        registerReceiver(mUpdateReceiver, FinishActivityHelper.getFinishFilter());
    }

    @SuppressWarnings("ConstantConditions")
    private void initView() {
        mTitleTv = (TextView)findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mHomeworkName);
        mViewPager = (ViewPager)findViewById(R.id.vp_submitted_homework);
        mTabLayout = (OrderSlidingTabLayout)findViewById(R.id.stb_submitted_homework);

        // Titles start from the list sizes, which are empty at creation. Both tabs read (0) until
        // the fragments broadcast their counts.
        mUnmarkedHomeworkFragment = new SubmittedHomeworkFragment();
        mTab.add(new PagerItem("未批改(" + mUnmarkedHomeworkList.size() + ")", mUnmarkedHomeworkFragment));
        // The fragment reads these exact keys. "type" picks which list it loads, and it falls back
        // to unmarked when the key is absent.
        Bundle unMarkBundle = new Bundle();
        unMarkBundle.putInt("type", TYPE_UNMARK_HOMEWORK);
        unMarkBundle.putInt("homeworkId", mHomeworkId);
        unMarkBundle.putString("homeworkName", mHomeworkName);

        mUnmarkedHomeworkFragment.setArguments(unMarkBundle);

        mMarkedHomeworkFragment = new SubmittedHomeworkFragment();
        mTab.add(new PagerItem("已批改(" + mMarkedHomeworkList.size() + ")", mMarkedHomeworkFragment));
        Bundle markBundle = new Bundle();
        markBundle.putInt("type", TYPE_MARK_HOMEWORK);
        markBundle.putInt("homeworkId", mHomeworkId);
        markBundle.putString("homeworkName", mHomeworkName);

        mMarkedHomeworkFragment.setArguments(markBundle);

        // This runs after mTab holds both items, because the adapter reads its count and titles
        // straight from mTab.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                // The caller gets RESULT_OK whether the back button or the back key is used.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUpdateReceiver);
    }

    /**
     * Fetches both lists for this homework in one request and then runs initView, which reads the
     * list sizes into the tab titles. A list is only read when its count is positive.
     */
    public void getOneHomeworkSumittedList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(mHomeworkId));

        StringJsonObjectRequest<SubmittedHomeworkResult> requestSource = new StringJsonObjectRequest<SubmittedHomeworkResult>(
                MyApplication.getInstance().getConfig().ONE_HOMEWORK_SUBMIT_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        initView();
                    }
                },
                new StringJsonObjectRequest.Listener<SubmittedHomeworkResult>() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onResponse(ObjectResult<SubmittedHomeworkResult> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if(success && result.getData() != null) {
                            mMarkedHomeworkList.clear();
                            if(result.getData().getCorrectNum() > 0) {
                                mMarkedHomeworkList.addAll(result.getData().getCorrectList());
                            }
                            mUnmarkedHomeworkList.clear();
                            if(result.getData().getUnCorrectNum() > 0) {
                                mUnmarkedHomeworkList.addAll(result.getData().getUnCorrectList());
                            }
                        }

                        initView();
                    }
                },
                SubmittedHomeworkResult.class,
                params
        );
        addDefaultRequest(requestSource);
    }

    /**
     * Pages come from mTab, and getTabName supplies the titles that OrderSlidingTabLayout shows.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }
}
