/*
 * Shows one topic's lectures as a paged list and sends each tapped lecture to the matching screen.
 * Pages of 12 come from THEME_LECTURE; pull-to-refresh starts again at page 1 and pull-to-load
 * asks for the next page, each after a one-second Handler delay. A tap first asks CHECK_IS_TRADE
 * about the lecture, then records topic and live ids in the application-wide JSON array from
 * getActivityJA(). If the tapped live id is already in that array, the entries after it are
 * trimmed and a finish broadcast is sent instead of opening a screen. mStartPageNo and
 * mIsDownUpdate are shared by the refresh callbacks and the list response handler.
 */
package com.zalmeren.gClass.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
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

public class TopicLectureFragment extends EasyFragment implements View.OnClickListener,XListView.IXListViewListener{

	private BaseActivity mBaseActivity;
	private TextView mPrivateNumTv;
	private XListView mTopicLectureLv;
	private Handler mloadHandler;
	private SimpleDateFormat mSimpleDateFormat;
	/**
	 * Set by onRefresh so the next successful non-empty page replaces mLectureList instead of
	 * being appended; it is cleared after any successful response whose lecture list is not null.
	 */
	private boolean mIsDownUpdate=false;
	private  String mTopicId;
	private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
	private List<NewChairs.LectureListEntity> mLectureList;
	/**
	 * The 1-based page number sent as "index"; it grows only when a page returns at least one
	 * lecture, so an empty page is asked for again on the next load.
	 */
	private int mStartPageNo=1;
	private int mCircleId;
	/**
	 * True while a CHECK_IS_TRADE request is running; another tap in that time only shows a toast
	 * and sends no second request.
	 */
	private boolean mIsChecking = false;

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_topic_lecture;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean createView) {
		if (createView){
			mBaseActivity = (BaseActivity) getActivity();
			mloadHandler=new Handler();
			mSimpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Bundle bundle = getArguments();
			mTopicId=bundle.getString("topicId");
			// A missing circleId becomes 0, and any value that is not positive is never put on the
			// launched intents.
			mCircleId = bundle.getInt("circleId", 0);
			initView();
			loadData();
		}
	}
	private void initView() {
		mTopicLectureLv=(XListView)findViewById(R.id.lv_topic_lecture);
		mPrivateNumTv=(TextView)findViewById(R.id.tv_private_lecture_num);
		mTopicLectureLv.setPullLoadEnable(true);
		mTopicLectureLv.setXListViewListener(this);
		mLectureList=new ArrayList<>();
		mLectureAdapter=new MyListViewAdapter<>(mBaseActivity,mLectureList);
		mLectureAdapter.setHideTag(false,MyListViewAdapter.FLAG_BOUGHT_THEME,true);
		mTopicLectureLv.setAdapter(mLectureAdapter);
		mTopicLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of mLectureList and position 0 is ignored; for
				// example, tapping position 3 checks mLectureList.get(2).
				if (position != 0) {
					NewChairs.LectureListEntity curLecture = mLectureList.get(position - 1);
					checkTrade(curLecture);
				}
			}
		});
	}
	/**
	 * Posts the lecture id with itemType 1, the topic id as typeId and type "2". The Boolean in
	 * the reply chooses between a pay screen (true) and the content screen (false).
	 */
	private void checkTrade(final NewChairs.LectureListEntity curLecture){
		if(mIsChecking){
			ToastUtil.showToast(mBaseActivity,getString(R.string.jump_checking));
		}else {
			mIsChecking = true;
			HashMap<String,String> requestParams = new HashMap<>();
			requestParams.put("access_token", LoginHelper.getAccessToken());
			requestParams.put("itemId",String.valueOf(curLecture.getId()));
			requestParams.put("itemType",String.valueOf(1));
			requestParams.put("typeId",String.valueOf(mTopicId));
			requestParams.put("type","2");
			StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
					MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtil.showErrorNet(mBaseActivity);
							mIsChecking = false;
						}
					},
					new StringJsonObjectRequest.Listener<Boolean>() {
						@Override
						public void onResponse(ObjectResult<Boolean> result) {
							boolean success = Result.defaultParser(mBaseActivity, result, true);
							if (success) {
								JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
								// With two or more entries, a topic-and-live chain already exists.
								// Each live entry is stored as {liveId value: "liveId"}, with the
								// id as the key and the literal label as the value, and equals
								// compares whole objects.
								if (jsonArray.size() >= 2) {
									JSONObject object2 = new JSONObject();
									object2.put(String.valueOf(curLecture.getLiveId()), "liveId");
									for (int i = 0; i < jsonArray.size(); i++) {
										if(jsonArray.get(i).equals(object2)) {
											String circleString = "";
											String topicString = "";
											// Removes entries from the end back to i + 1. The test
											// uses the current size, which shrinks as entries go.
											// Example with size 5 and i = 1: j=4 puts entry 2 in
											// circleString, j=3 puts entry 3 in topicString, and
											// j=2 takes nothing. With size 3 and i = 1, only
											// topicString gets entry 2.
											for (int j = jsonArray.size() - 1; j > i; j--) {
												if ((jsonArray.size() - 1 - i) > 1) {
													if (TextUtils.isEmpty(circleString)) {
														circleString = ((JSONObject) jsonArray.get(i + 1)).toString();
													} else if (TextUtils.isEmpty(topicString)) {
														topicString = ((JSONObject) jsonArray.get(j)).toString();
													}
												} else {
													if (TextUtils.isEmpty(topicString)) {
														topicString = ((JSONObject) jsonArray.get(j)).toString();
													}
												}
												jsonArray.remove(j);
											}
											// After the trim, the two captured entries go out in a
											// broadcast and no lecture screen is opened for this
											// tap.
											Intent intent = new Intent("action.finish.topic.activity");
											intent.putExtra("circleStr",circleString);
											intent.putExtra("topicStr",topicString);
											mBaseActivity.sendBroadcast(intent);
											return;
										}
									}
									// The live id is not yet in the chain, so it is appended.
									jsonArray.add(object2);
								}else {
									// Fewer than two entries: the array restarts as [topic entry,
									// live entry] for this topic and lecture.
									jsonArray.clear();
									JSONObject object1 = new JSONObject();
									object1.put(mTopicId,"topicId");
									jsonArray.add(object1);
									JSONObject object2 = new JSONObject();
									object2.put(String.valueOf(curLecture.getLiveId()),"liveId");
									jsonArray.add(object2);
								}

								// State 1 leads to the self-learning screens; a true reply goes to
								// the pay page, which needs goodsId.
								if (curLecture.getState() == 1) {
									Intent intent;
									if (result.getData()) {
										intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
										intent.putExtra("goodsId",curLecture.getGoodsId());
									} else {
										intent = new Intent(mBaseActivity, SelfLearningActivity.class);
									}
									intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
									intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
									intent.putExtra("lectureTitle", curLecture.getName());
									intent.putExtra("lectureDesc", curLecture.getDescription());
									intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
									if (mCircleId > 0) {
										intent.putExtra("circleId", mCircleId);
									}
									intent.putExtra("hideAll", true);
									startActivity(intent);
								} else if (String.valueOf(curLecture.getUserId())
										.equals(mBaseActivity.mLoginUser.getUserId())) {
									Intent intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
									intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
									intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
									intent.putExtra("lectureTitle", curLecture.getName());
									intent.putExtra("lectureDesc", curLecture.getDescription());
									startActivity(intent);
								} else {
									// Any other lecture goes to the pay page when the reply is
									// true, otherwise to the live room; both get the formatted
									// start time and the state.
									Intent intent;
									if (result.getData()) {
										intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
										intent.putExtra("goodsId",curLecture.getGoodsId());
										intent.putExtra("hideAll", true);
									} else {
										intent = new Intent(mBaseActivity, LiveRoomActivity.class);
									}
									intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
									intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
									intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
									intent.putExtra("lectureTitle", curLecture.getName());
									intent.putExtra("lectureDesc", curLecture.getDescription());
									intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
									intent.putExtra("state", curLecture.getState());
									if (mCircleId > 0) {
										intent.putExtra("circleId", mCircleId);
									}
									startActivity(intent);
								}
							}
							mIsChecking = false;
						}
					}, Boolean.class, requestParams);
			mBaseActivity.addDefaultRequest(requestaa);
		}
	}
	private void loadData() {

		// Shows the last stored refresh time, if any, before the first page is requested.
		String mUpdateTime = SPUtils.get("topic_lecture_list_update_time","");
		if (mUpdateTime!=null&&!mUpdateTime.isEmpty()){
			mTopicLectureLv.setRefreshTime(mUpdateTime);
		}
		loadLectureList();
	}
	private void loadLectureList() {

		HashMap<String, String> params  = new HashMap<>();
		params.put("access_token",mBaseActivity.mAccessToken);
		params.put("index",String.valueOf(mStartPageNo));
		params.put("themeId",mTopicId);
		// The page size of 12 must match the full-page test in the response handler.
		params.put("rows",String.valueOf(12));
		StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().THEME_LECTURE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorData(mBaseActivity);
					}
				},
				new StringJsonObjectRequest.Listener<NewChairs>() {
					@Override
					public void onResponse(ObjectResult<NewChairs> result) {
						boolean success = Result.defaultParser(mBaseActivity, result, true);
						if (success) {
							NewChairs data = result.getData();
							// When data or its list is null, nothing changes, and mIsDownUpdate
							// stays set for the next load.
							if (data!=null&&data.getLectureList()!=null){
								if(data.getLectureList().size()>0){
									// On refresh, the old rows are cleared only when the new page
									// has items, so an empty refresh keeps what was shown.
									if (mIsDownUpdate){
										mLectureList.clear();
									}
									mLectureList.addAll(data.getLectureList());
									mStartPageNo++;
								}
								// A full page of 12 means more may follow and keeps the footer
								// hint. A shorter page, such as 7, shows the no-more-data text and
								// hides the hint.
								if(data.getLectureList().size()==12){
									mTopicLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
									mTopicLectureLv.showFooterHint();
								}else{
									mTopicLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
									mTopicLectureLv.hideFooterHint();
								}
								mLectureAdapter.notifyDataSetChanged();
								mIsDownUpdate = false;
							}
						}
					}
				}, NewChairs.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * 如果有私有讲座，提示
	 */
	public void showPrivateHint(int privateNum){
		// mPrivateNumTv is assigned in initView, so this may only be called after the view has
		// been created.
		mPrivateNumTv.setVisibility(View.VISIBLE);
		mPrivateNumTv.setText("有"+privateNum+"个私有讲座加入学习圈后可见");

	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void onLoadMore() {
		// updateRefreshTime runs right after the request is queued, not when its response arrives.
		mloadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadLectureList();
				updateRefreshTime();
			}
		}, 1000);
	}
	@Override
	public void onRefresh() {
		mloadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTopicLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
				// Refresh restarts at page 1 and sets the replace flag; the footer text goes back
				// to normal first, since a short page may have changed it.
				mIsDownUpdate=true;
				mStartPageNo=1;
				loadLectureList();
				updateRefreshTime();
			}
		}, 1000);
	}
	/**
	 * Stops both pull indicators and shows the previously stored time, or now when none is stored.
	 * It then stores now, so the header always shows the time of the refresh before this one.
	 */
	private void updateRefreshTime() {
		mTopicLectureLv.stopRefresh();
		mTopicLectureLv.stopLoadMore();
		String mUpdateTime = SPUtils.get("topic_lecture_list_update_time","");
		if (mUpdateTime!=null&&!mUpdateTime.isEmpty()){

			mTopicLectureLv.setRefreshTime(mUpdateTime);
		}else{
			mTopicLectureLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
		}
		SPUtils.put("topic_lecture_list_update_time",mSimpleDateFormat.format(new Date()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed load so it cannot run after the fragment is destroyed.
		mloadHandler.removeCallbacksAndMessages(null);
	}
}
