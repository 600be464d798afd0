/*
 * Lets the user pick interest tags in a grid and submit them. Tags come from the "tags" intent
 * extra, or from the server when the extra is empty. mChooseTags starts with the tags already
 * marked as chosen and follows the adapter's onChoose callbacks. Confirming sends the chosen ids,
 * broadcasts INTEREST_CHOOSE on success and closes the screen. On destroy, InterestHintActivity
 * starts if this user's hint flag is still unset.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.InterestTagAdapter;
import com.zalmeren.gClass.bean.InterestTag;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterestActivity extends BaseActivity implements
		InterestTagAdapter.InterestTagAdapterListener, View.OnClickListener {
	/**
	 * Action of the broadcast sent after the tags are saved successfully.
	 */
	public static final String INTEREST_CHOOSE = "interest_choose";
	private GridView mTagGv;
	private TextView mSureTv;
	/**
	 * The adapter shares this list, so it must be non-null before initView builds the adapter.
	 */
	private List<InterestTag> tags;
	private List<InterestTag> mChooseTags;
	private InterestTagAdapter mTagAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intersert);
		tags = (List<InterestTag>) getIntent().getSerializableExtra("tags");
		if (tags == null) {
			tags = new ArrayList<InterestTag>();
		}
		mChooseTags = new ArrayList<InterestTag>();
		initView();
		// With tags supplied, the hint flag stays unset, so onDestroy will show the hint. With
		// none supplied, the flag is set now and the full list is fetched.
		if (tags != null && tags.size() > 0) {
			showData();
		}else{
			SPUtils.put("ishint_user_interest_"+mLoginUser.getUserId(), true);
			getALLFavorite();
		}
	}

	private void showData() {
		for (int i = 0; i < tags.size(); i++) {
			if (tags.get(i).isChoose()) {
				mChooseTags.add(tags.get(i));
			}
		}
		mTagAdapter.notifyDataSetChanged();
	}

	private void initView() {
		mTagGv = (GridView) findViewById(R.id.gv_tag);
		mSureTv = (TextView) findViewById(R.id.tv_sure);
		mSureTv.setOnClickListener(this);
		mTagAdapter = new InterestTagAdapter<InterestTag>(mContext, tags);
		mTagAdapter.setInterestTagAdapterListener(this);
		mTagGv.setAdapter(mTagAdapter);
	}

	/**
	 * Fetches every tag and appends it to the list the adapter already holds. A failed or empty
	 * reply leaves the grid empty.
	 */
	private void getALLFavorite() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", mAccessToken);
		StringJsonArrayRequest<InterestTag> request = new StringJsonArrayRequest<InterestTag>(
				MyApplication.getInstance().getConfig().GET_ALL_FAVORITE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorData(mContext);
					}
				}, new StringJsonArrayRequest.Listener<InterestTag>() {
					@Override
					public void onResponse(ArrayResult<InterestTag> result) {
						boolean success = Result.defaultParser(mContext, result,
								true);
						List<InterestTag> data = result.getData();
						if (success && data != null && data.size() > 0) {
							for (int i = 0; i < data.size(); i++) {
								if (data.get(i).isChoose()) {
									mChooseTags.add(data.get(i));
								}
							}
							tags.addAll(data);
							mTagAdapter.notifyDataSetChanged();
						}
					}
				}, InterestTag.class, params);
		addDefaultRequest(request);
	}

	@Override
	public void onChoose(int position, boolean isChoose) {
		if (isChoose) {
			mChooseTags.add(tags.get(position));
		} else {
			mChooseTags.remove(tags.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			addUsersFavorite();
			break;

		default:
			break;
		}
	}

	/**
	 * Joins the chosen ids with commas, so ids 3, 7 and 9 give "3,7,9". With nothing chosen,
	 * classifyIdList is left out of the request entirely.
	 */
	private void addUsersFavorite() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", mAccessToken);
		if (mChooseTags.size() > 0) {
			String classifyIdList = "";
			for (int i = 0; i < mChooseTags.size(); i++) {
				if (i == mChooseTags.size() - 1) {
					classifyIdList += mChooseTags.get(i).getId();
				} else {
					classifyIdList += mChooseTags.get(i).getId() + ",";
				}
			}
			params.put("classifyIdList", classifyIdList);
		}

		StringJsonObjectRequest<String> request = new StringJsonObjectRequest<String>(
				MyApplication.getInstance().getConfig().ADD_USERS_FAVORITE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorData(mContext);
					}
				}, new StringJsonObjectRequest.Listener<String>() {
					@Override
					public void onResponse(ObjectResult<String> result) {
						boolean success = Result.defaultParser(mContext,
								result, true);
						if(success){
							Intent intent = new Intent();
							intent.setAction(INTEREST_CHOOSE);
							sendBroadcast(intent);
						}
						// Closes the screen on any response, whether or not it succeeded, but not
						// on a network error.
						finish();
					}
				}, String.class, params);
		addDefaultRequest(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is stored per user id. The hint starts only while the flag is unset, and the
		// flag is then set so later exits skip it.
		if(!SPUtils.get("ishint_user_interest_"+mLoginUser.getUserId(), false)){
			startActivity(new Intent(this, InterestHintActivity.class));
		}
		SPUtils.put("ishint_user_interest_"+mLoginUser.getUserId(), true);
	}
}
