/*
 * Loads one topic's programme from ONE_THEME and adds one TopicFirstLayout per content entry to a
 * vertical container. The exitFlag and searchFlag arguments are copied onto every entry before the
 * views are built, and a traded topic raises exitFlag to 1 first. The "look original" text opens
 * PdfActivity with the source only when exitFlag is 1; otherwise it shows a toast.
 */
package com.zalmeren.gClass.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Programme;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.topic.view.TopicFirstLayout;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicSyllabusFragment extends EasyFragment{

	private BaseActivity mBaseActivity;
	private LinearLayout mTopicAllLl;
	private TextView mLookTv;
	private String mTopicId;
	/**
	 * Comes from the arguments. A value of 1 allows the PDF view and expands the first entry, and
	 * the response raises it to 1 when the topic is traded.
	 */
	private int mExitFlag = -1;
	private Programme programme;
	/**
	 * Comes from the arguments; a value of 2 also makes the first entry start expanded.
	 */
	private int mSearchFlag = 0;
	private List<Programme.ContentListBean> mProgrammeList;

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_topic_syllabus;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean createView) {
		if (createView){
			mBaseActivity = (BaseActivity) getActivity();
			Bundle bundle = getArguments();
			mTopicId=bundle.getString("topicId");
			mExitFlag = bundle.getInt("exitFlag");
			mSearchFlag = bundle.getInt("searchFlag");
			initView();
			getProgramme();
		}
	}
	private void initView(){
		mTopicAllLl = (LinearLayout) findViewById(R.id.ll_topic_all);
		mLookTv = (TextView) findViewById(R.id.tv_look_original);
		mProgrammeList = new ArrayList<>();
		mLookTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// programme is assigned in the response handler, and a null or empty source makes
				// the tap do nothing.
				if(!TextUtils.isEmpty(programme.getSource())) {
					if (mExitFlag == 1) {
						Intent intent = new Intent(mBaseActivity, PdfActivity.class);
						intent.putExtra("source", programme.getSource());
						startActivity(intent);
					} else {
						ToastUtil.showToast(mBaseActivity, "加入学习圈才能查看");
					}
				}
			}
		});
	}


	/**
	 * 获得主题的节目单
	 */
	private void getProgramme() {

		HashMap<String, String> params  = new HashMap<>();
		params.put("access_token",mBaseActivity.mAccessToken);
		params.put("themeId",mTopicId);
		StringJsonObjectRequest<Programme> request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().ONE_THEME,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorData(mBaseActivity);
					}
				},
				new StringJsonObjectRequest.Listener<Programme>() {
					@Override
					public void onResponse(ObjectResult<Programme> result) {
						boolean success = Result.defaultParser(mBaseActivity, result, true);
						// Assigned before the success check, so programme holds the response data
						// even when parsing reports failure.
						programme = result.getData();
						if (success) {
							if (programme!=null){
								if (!TextUtils.isEmpty(programme.getSource())){
									mLookTv.setVisibility(View.VISIBLE);
								}
								// Raised before the loop below so that every entry receives the
								// traded flag.
								if(result.getData().getIsTrade()){
									mExitFlag = 1;
								}
								if (programme.getContentList() != null && programme.getContentList().size() > 0) {
									for (int i = 0; i < programme.getContentList().size(); i++) {
										programme.getContentList().get(i).setExitFlag(mExitFlag);
										programme.getContentList().get(i).setSearchFlag(mSearchFlag);
										mProgrammeList.add(programme.getContentList().get(i));
									}
									// The non-empty check above makes index 0 always present here.
									if (mExitFlag == 1 || mSearchFlag==2) {
										mProgrammeList.get(0).setIsOpen(true);
									}
									initData();
								}
							}
						}
					}
				}, Programme.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * Adds views without removing earlier ones; it runs once per successful response, after
	 * mProgrammeList has been filled.
	 */
	private void initData() {
		for (int i = 0; i < mProgrammeList.size(); i++) {
			TopicFirstLayout firstLl = new TopicFirstLayout(mBaseActivity, mProgrammeList.get(i));
			mTopicAllLl.addView(firstLl);
		}
	}
}
