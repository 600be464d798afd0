package com.zalmeren.gClass.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.SubmittedHomeworkAdapter;
import com.zalmeren.gClass.bean.SubmittedHomeworkResult;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One tab's list of submissions, either marked or unmarked, chosen by the "type" argument. It
 * pages through the server 12 rows at a time and supports pull to refresh and load more.
 */
public class SubmittedHomeworkFragment extends EasyFragment implements
        XListView.IXListViewListener{

    private BaseActivity mBaseActivity;
    private XListView mDataXlv;
    private int mType;
    private int mHomeworkId;
    private String mHomeworkName;
    private SubmittedHomeworkAdapter<SubmittedHomeworkResult.CorrectBean> mMarkAdapter;
    private SubmittedHomeworkAdapter mUnMarkAdapter;
    private List<SubmittedHomeworkResult.CorrectBean> mMarkList;
    private List<SubmittedHomeworkResult.UnCorrectBean> mUnMarkList;
    /**
     * 1-based page number, sent as "index". It only advances after a page returns items, so a
     * failed or empty page is requested again on the next load.
     */
    private int mStartPageNo = 1;
    private Handler mloadHandler;
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * True while a request is in flight. loadData ignores calls until the response or error
     * handler clears it.
     */
    private boolean mIsLoading = false;
    private boolean mIsFirstLoad = true;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_find_sort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            mBaseActivity = (BaseActivity) getActivity();
            Bundle bundle = getArguments();
            mType = bundle.getInt("type", SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK);
            mHomeworkId = bundle.getInt("homeworkId", 0);
            mHomeworkName = bundle.getString("homeworkName");
            // mType must be set before this call, because initView picks the list and adapter from
            // it.
            initView();
            mloadHandler = new Handler();
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Shows the time stored by the previous refresh of this tab type, if there is one.
            String mUpdateTime = "";
            if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
                mUpdateTime = SPUtils.get("all_topic_time", "");
            } else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK) {
                mUpdateTime = SPUtils.get("free_topic_time", "");
            }
            if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
                mDataXlv.setRefreshTime(mUpdateTime);
            }
            loadData();
            // Registered only on the first view creation, and paired with the unregister in
            // onDestroy.
            mBaseActivity.registerReceiver(mUpdateReceiver, FinishActivityHelper.getFinishFilter());
        }
    }

    private void initView() {
        mDataXlv = (XListView) findViewById(R.id.xlv_find_sort);
        mDataXlv.setPullLoadEnable(true);
        mDataXlv.setXListViewListener(this);

        if(mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
            mMarkList = new ArrayList<>();
            mMarkAdapter = new SubmittedHomeworkAdapter<SubmittedHomeworkResult.CorrectBean>(mBaseActivity, mMarkList);
            mDataXlv.setAdapter(mMarkAdapter);
        } else if(mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK) {
            mUnMarkList = new ArrayList<>();
            mUnMarkAdapter = new SubmittedHomeworkAdapter<SubmittedHomeworkResult.UnCorrectBean>(mBaseActivity, mUnMarkList);
            mDataXlv.setAdapter(mUnMarkAdapter);
        }

        mDataXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView positions are offset by one. Position 0 is not a data row, so item i
                // sits at position i + 1.
                if (position == 0) {
                    return;
                }

                // Positions past the loaded items, such as the footer row, are ignored.
                if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK ? position - 1 >= mMarkList.size() :
                        position - 1 >= mUnMarkList.size()) {
                    // 非法位置
                    return;
                }
                if(mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
                    // Marked submissions only show a toast and do not open the correcting screen.
                    ToastUtil.showToast(mBaseActivity, getString(R.string.homework_remarked));
                } else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK) {
                    SubmittedHomeworkResult.UnCorrectBean unCorrectBean =
                            mUnMarkList.get(position - 1);
                    Intent intent = new Intent(mBaseActivity, CorrectHomeworkActivity.class);
                    intent.putExtra("submitUserName", unCorrectBean.getUserName());
                    intent.putExtra("submitUserId", unCorrectBean.getUserId());
                    intent.putExtra("submitTime", unCorrectBean.getSubmitTime());
                    intent.putExtra("submitId", unCorrectBean.getSubmitId());
                    intent.putExtra("homeworkId", mHomeworkId);
                    intent.putExtra("score", unCorrectBean.getObjScore());
                    intent.putExtra("marked", false);
                    intent.putExtra("homeworkName", mHomeworkName);
                    // Request code 14 identifies this launch when a result comes back.
                    startActivityForResult(intent, 14);
                }
            }
        });
    }

    private void loadData() {
        // A second call while a page is loading is dropped. This keeps two responses from both
        // advancing mStartPageNo or appending the same page twice.
        if (mIsLoading) {
            // 正在加载数据
        } else {
            mIsLoading = true;
            if(mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
                loadMark();
            } else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK) {
                loadUnMark();
            }
        }
    }
    @SuppressWarnings("ConstantConditions")
    private void loadMark() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        // "grade" is sent as the tab type constant, which is 1 here.
        params.put("grade", String.valueOf(SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK));
        final int pageNo = mStartPageNo;
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        params.put("examId", String.valueOf(mHomeworkId));

        StringJsonObjectRequest<SubmittedHomeworkResult> requestSource = new StringJsonObjectRequest<SubmittedHomeworkResult>(
                MyApplication.getInstance().getConfig().ONE_HOMEWORK_SUBMIT_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mIsLoading = false;
                        if (pageNo != mStartPageNo) {
                            loadData();
                        }
                    }
                },
                new StringJsonObjectRequest.Listener<SubmittedHomeworkResult>() {
                    @Override
                    public void onResponse(ObjectResult<SubmittedHomeworkResult> result) {
                        if (pageNo != mStartPageNo) {
                            mIsLoading = false;
                            loadData();
                            return;
                        }
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        // Page 1 means a fresh load or a refresh, so earlier rows are dropped
                        // before the new page is appended.
                        if (mStartPageNo == 1) {
                            mMarkList.clear();
                        }

                        if (success && result.getData() != null
                                && result.getData().getCorrectNum() > 0) {
                            mMarkList.addAll(result.getData().getCorrectList());
                            mStartPageNo++;
                            // A full page of 12 means more rows may follow, and anything shorter
                            // is the last page. For example, 30 submissions arrive as 12, 12 and
                            // 6, and the footer shows "no more data" after the third.
                            if (result.getData().getCorrectList().size() == 12) {
                                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mDataXlv.showFooterHint();
                            } else {
                                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mDataXlv.showFooterHint();
                            }
                        } else {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mDataXlv.showFooterHint();
                        }

                        mMarkAdapter.notifyDataSetChanged();
                        mIsLoading = false;
                        // Reports the rows loaded so far, not the server total; for example, 24
                        // after two full pages. The activity puts this number in the tab title.
                        mBaseActivity.sendBroadcast(new Intent("action.mark.load.finish")
                                .putExtra("number", mMarkList.size()));
                    }
                },
                SubmittedHomeworkResult.class,
                params
        );
        mBaseActivity.addDefaultRequest(requestSource);
    }

    @SuppressWarnings("ConstantConditions")
    private void loadUnMark() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        // "grade" is sent as the tab type constant, which is 0 here.
        params.put("grade", String.valueOf(SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK));
        final int pageNo = mStartPageNo;
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        params.put("examId", String.valueOf(mHomeworkId));

        StringJsonObjectRequest<SubmittedHomeworkResult> requestSource = new StringJsonObjectRequest<SubmittedHomeworkResult>(
                MyApplication.getInstance().getConfig().ONE_HOMEWORK_SUBMIT_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mIsLoading = false;
                        if (pageNo != mStartPageNo) {
                            loadData();
                        }
                    }
                },
                new StringJsonObjectRequest.Listener<SubmittedHomeworkResult>() {
                    @Override
                    public void onResponse(ObjectResult<SubmittedHomeworkResult> result) {
                        if (pageNo != mStartPageNo) {
                            mIsLoading = false;
                            loadData();
                            return;
                        }
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        // Page 1 means a fresh load or a refresh, so earlier rows are dropped
                        // before the new page is appended.
                        if (mStartPageNo == 1) {
                            mUnMarkList.clear();
                        }

                        if (success && result.getData() != null
                                && result.getData().getUnCorrectNum() > 0) {
                            mUnMarkList.addAll(result.getData().getUnCorrectList());
                            mStartPageNo++;
                            // Same rule as in loadMark: exactly 12 rows keeps load more open, and
                            // fewer marks the last page.
                            if (result.getData().getUnCorrectList().size() == 12) {
                                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mDataXlv.showFooterHint();
                            } else {
                                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mDataXlv.showFooterHint();
                            }
                        } else {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mDataXlv.showFooterHint();
                        }

                        mUnMarkAdapter.notifyDataSetChanged();
                        mIsLoading = false;
                        // Count of rows loaded so far, which the activity shows in the unmarked
                        // tab title.
                        mBaseActivity.sendBroadcast(new Intent("action.unmark.load.finish")
                                .putExtra("number", mUnMarkList.size()));
                    }
                },
                SubmittedHomeworkResult.class,
                params
        );
        mBaseActivity.addDefaultRequest(requestSource);
    }

    @Override
    public void onLoadMore() {
        // Loading starts after a one second delay. The page number is not reset, so the next page
        // is fetched.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refresh restarts from page 1 and resets the footer hint before loading.
                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    // 更新“刷新”时间
    private void updateRefreshTime() {
        // Both indicators stop as soon as the request is sent, not when it returns.
        mDataXlv.stopRefresh();
        mDataXlv.stopLoadMore();
        String mUpdateTime = "";
        if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
            mUpdateTime = SPUtils.get("all_topic_time", "");
        } else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK) {
            mUpdateTime = SPUtils.get("free_topic_time", "");
        }
        // The header shows the time stored by the previous refresh, or the current time on the
        // first one. The current time is then stored for next time. For example, refreshes at
        // 10:00 and 10:05 make the second one show 10:00.
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mDataXlv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mDataXlv.setRefreshTime(mUpdateTime);
        }
        // The marked and unmarked tabs keep separate timestamps under these keys.
        if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
            SPUtils.put("all_topic_time", mSimpleDateFormat.format(new Date()));
        } else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK) {
            SPUtils.put("free_topic_time", mSimpleDateFormat.format(new Date()));
        }
    }
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On this action the tab reloads from page 1, after the same one second delay as a
            // manual refresh.
            if (action.equals("ationn.submit.homework.success")) {
                onRefresh();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreateView.
        mBaseActivity.unregisterReceiver(mUpdateReceiver);
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
