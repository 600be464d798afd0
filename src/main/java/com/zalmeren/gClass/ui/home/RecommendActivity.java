/*
 * Shows one of two paged lists in a pull-to-refresh XListView, chosen by the integer "state"
 * extra: 1 for lectures, 2 for learning circles. onCreate reads the mode, and initView binds the
 * matching list, adapter and title. onResume, onRefresh and onLoadMore all lead to
 * loadLearningCircles or loadHotChairs, which request 12 rows of page mStartPageNo. The fields
 * mStartPageNo and mIsDownUpdate carry paging state between calls: a refresh resets the page to 1
 * and sets the flag, so the next successful response replaces the list instead of appending to it.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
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

/**
 * 讲师直播，双创活动页面
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Formats the refresh time that the list shows and that is stored under
     * recommend_list_update_time.
     */
    private SimpleDateFormat mSimpleDateFormat;
	/**
	 * 双创活动
	 */
    private List<LearningCircle> mLearningCircleList;
    private MyListViewAdapter<LearningCircle> mLearningCircleAdapter;  // 双创活动适配器
    
    /**
     * 讲师直播数据
     */
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    /**
     * Raw-typed adapter over mNewsChairsList, set only in lecture mode.
     */
    private MyListViewAdapter mHotAdapter;

    /**
     * Sent as "index" and incremented only after a page with at least one row arrives, so a failed
     * or empty response leaves the next request on the same page.
     */
    private int mStartPageNo = 1; //定义开始的页码
    /**
     * When true, the next successful non-empty response clears the list before adding rows; any
     * successful response with data sets it back to false.
     */
    private boolean mIsDownUpdate = false; //定义是否向下刷新

	private TextView mTitleTv;
	private XListView mLearningCircleLv;
	
	/**
	 * Defaults to 0 when the extra is missing; then no adapter is set and onResume loads nothing.
	 */
	private int mState;  // 1表示讲师直播；2表示双创活动
	/**
	 * Delays refresh and load-more work by 1000 ms; its pending callbacks are removed in
	 * onDestroy.
	 */
	private Handler mloadHandler;
	private boolean isFirstLoad = true;
	/**
	 * Only loadHotChairs sets this, so in circle mode onResume loads just once.
	 */
	private boolean isNeedFlush; //判断整个讲师直播列表还有没有正在直播的直播间。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_circles);
		
		// 取state参数
		mState = getIntent().getIntExtra("state", 0);
		// Created in onCreate on the main thread, so the posted runnables run on the UI thread and
		// may touch views.
		mloadHandler = new Handler();
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mLearningCircleLv = (XListView) findViewById(R.id.lv_learning_circle);
		mLearningCircleLv.setPullLoadEnable(true);
		mLearningCircleLv.setXListViewListener(this);
		// 数据列表的点击事件
		mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the header, so the data index is position - 1; tapping position 3 opens
				// the item at index 2.
				if (position != 0) {  // 有个头布局
					if (mState == 2) {
						LearningCircle learningCircle = mLearningCircleList.get(position - 1);
						if (learningCircle != null) {
							Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
							intent.putExtra("circleId", learningCircle.getCircleId());
							startActivity(intent);
						}
					} else if (mState == 1) {
						NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position - 1);
						int lectureId = curLecture.getId();
						// A lecture with state 1 opens SelfLearningActivity. Otherwise, a lecture
						// owned by the logged-in user opens the lecturer room, and any other
						// lecture opens LiveRoomActivity with its start time and state.
						if (curLecture.getState() == 1) {
							Intent intent = new Intent(RecommendActivity.this, SelfLearningActivity.class);
							intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
							intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
							intent.putExtra("lectureTitle", curLecture.getName());
							intent.putExtra("lectureDesc", curLecture.getDescription());
							intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
							startActivity(intent);
						} else if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
							Intent intent = new Intent(RecommendActivity.this, LecturerLiveRoomActivity.class);
							intent.putExtra("lectureId", "" + lectureId);
							intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
							intent.putExtra("lectureTitle", curLecture.getName());
							intent.putExtra("lectureDesc", curLecture.getDescription());
							startActivity(intent);
						} else {
							Intent intent = new Intent(RecommendActivity.this, LiveRoomActivity.class);
							intent.putExtra("lectureId", String.valueOf(lectureId));  // 讲座的ID
							intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
							intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
							intent.putExtra("lectureTitle", curLecture.getName());
							intent.putExtra("lectureDesc", curLecture.getDescription());
							intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
							intent.putExtra("state", curLecture.getState());
							startActivity(intent);
						}
					}
				}
			}
		});
		
		findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

		// 显示最后一次刷新的时间
        String mUpdateTime = SPUtils.get("recommend_list_update_time", "");
        // Shows the time stored by an earlier refresh before the first load starts.
        if (!TextUtils.isEmpty(mUpdateTime)) {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        }

		// 根据不同的类型显示页面的标题和数据适配器
		if (mState == 2) {
			mLearningCircleList = new ArrayList<>();
            mLearningCircleAdapter = new MyListViewAdapter<>(mContext, mLearningCircleList);
			mLearningCircleLv.setAdapter(mLearningCircleAdapter);
            mTitleTv.setText(R.string.circle_recommend);
		} else if (mState == 1) {
            mNewsChairsList = new ArrayList<>();
            mHotAdapter = new MyListViewAdapter<>(mContext, mNewsChairsList);
            mLearningCircleLv.setAdapter(mHotAdapter);
            mTitleTv.setText(R.string.lecture_recommend);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 加载数据
		if (isFirstLoad || isNeedFlush) {  //讲师直播列表 isFirstLoad 为true，初始加载；isNeedFlush 为true，还有正在直播的直播
			isFirstLoad = false;
            // On the first circle load the page is 1 and the list is empty, so appending gives the
            // same result as replacing.
            if (mState == 2) {  // 双创活动
                loadLearningCircles();
            } else if (mState == 1) {  // 讲师直播
                // Lecture mode always reloads from page 1 with the replace flag set, so each
                // qualifying resume replaces the list rather than adding a duplicate first page.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadHotChairs();
            }
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_img_btn_left:  // 顶部头部左边返回按钮
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {//当上拉加载更多时执行的方法
        // Leaves the page and flag unchanged, so the response appends page mStartPageNo.
        // updateRefreshTime runs as soon as the request is queued, not when the response arrives.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == 2) {// 双创活动
					loadLearningCircles();
				} else if (mState == 1) {  //讲师直播
                    loadHotChairs();
                }
                updateRefreshTime();// 定义停止刷新的方法
            }
        }, 1000);
	}


	@Override
	public void onRefresh() {
		mloadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                // Restores the normal footer hint so a list marked as having no more data can load
                // more again after a refresh.
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsDownUpdate = true;
				mStartPageNo = 1;  // 初始化页号
				if (mState == 2) {
					loadLearningCircles();
				} else if (mState == 1) {
					loadHotChairs();
				}
				updateRefreshTime();// 定义停止刷新的方法
			}
		}, 1000);
	}

	/**
	 * 加载学习圈(双创活动)数据
     */
    private void loadLearningCircles() {
        // Sends the token, the page index and a page size of 12, along with the fixed values "my"
        // and "topFlag" as given.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        params.put("my", "0");
        params.put("topFlag", "1");

        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST,
                new Response.ErrorListener() {
                    // Errors show a message, and the list, page number and footer all stay as
                    // they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(RecommendActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    List<LearningCircle> datas = result.getData();
                    // An empty page neither clears the list nor advances the page, so a refresh
                    // that returns nothing keeps the old rows on screen.
                    if (datas.size() > 0) {
                        if (mIsDownUpdate) {
                            mLearningCircleList.clear();  // 保存数据的data必须清空
                        }
                        mLearningCircleList.addAll(datas);
                        mStartPageNo++;
                    }

                    // A full page of 12 means more rows may exist. A shorter page, including an
                    // empty one, shows the no-more-data hint. With 24 rows in total, the third
                    // request returns 0 rows and only then is the end shown.
                    if (datas.size() == 12) {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mLearningCircleLv.showFooterHint();
                    } else {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mLearningCircleLv.hideFooterHint();
                    }

                    mLearningCircleAdapter.notifyDataSetChanged();
					// Reset only on this success path; when parsing fails, the flag stays set and
					// a later response will still clear the list.
					mIsDownUpdate = false;
                }
            }
        },LearningCircle.class, params);
    	addDefaultRequest(requestQuestions);
	}

	private void loadHotChairs() {// 加载讲师直播数据
		HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        params.put("queryType", String.valueOf(2));
        params.put("access_token", mAccessToken);
		StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(mConfig.LECTURE_LIST,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorData(RecommendActivity.this);
					}
				}, new StringJsonObjectRequest.Listener<NewChairs>() {
					@Override
					public void onResponse(ObjectResult<NewChairs> result) {
						// A null result shows the same error toast as a network failure.
						if (result == null) {
							ToastUtil.showErrorData(RecommendActivity.this);
						} else {
							boolean isSuccess = Result.defaultParser(RecommendActivity.this, result, true);
							NewChairs data = result.getData();
							if (isSuccess && data != null && data.getLectureList() != null) {
								if (data.getLectureList().size() > 0) {
									if (mIsDownUpdate) {  // 如果是下拉刷新，必须先清除数据
										mNewsChairsList.clear(); // 保存讲座直播数据的集合
										// The flag is cleared only on a replacing load and then
										// recomputed from the new page; appended pages can only
										// set it to true.
										isNeedFlush = false;
									}
									mNewsChairsList.addAll(data.getLectureList());
									mStartPageNo++;
									//判断整个讲师直播列表还有没有正在直播的直播间。
									for (int i = 0; i < data.getLectureList().size(); i++) {
										// Any row with state 2 or 3 sets the flag, which makes
										// each later onResume reload page 1.
										if (data.getLectureList().get(i).getState() == 2 || data.getLectureList().get(i).getState() == 3) {
											isNeedFlush = true;
										}
									}
								}
								//判断是否还有加载更多的数据
								if (data.getLectureList().size() == 12) {
									mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
									mLearningCircleLv.showFooterHint();
								} else {
									mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
									mLearningCircleLv.hideFooterHint();
								}
								// The adapter is refreshed on every successful response, even one
								// with no rows, because the footer may have changed.
								mHotAdapter.notifyDataSetChanged();
                                mIsDownUpdate = false;
							}
						}
					}},
				NewChairs.class, params
			);
		addDefaultRequest(request);
	}

    /**
     * 获取停止下拉目前的时间方法
     */
    private void updateRefreshTime() {
        // Stops both indicators, whichever one started this call.
        mLearningCircleLv.stopRefresh();// 停止刷新
        mLearningCircleLv.stopLoadMore();// 停止加载更多
        // Shows the time stored by the previous call and then stores the current time, so each
        // refresh displays the time of the one before it. If nothing is stored at 10:00, the list
        // shows 10:00 and stores 10:00; a refresh at 10:05 then shows 10:00 and stores 10:05.
        String mUpdateTime = SPUtils.get("recommend_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        } else {
            // 获取到当前时间;
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        SPUtils.put("recommend_list_update_time", mSimpleDateFormat.format(new Date()));
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any delayed load still pending, so it cannot run after the activity is destroyed.
		mloadHandler.removeCallbacksAndMessages(null);
	}
}
