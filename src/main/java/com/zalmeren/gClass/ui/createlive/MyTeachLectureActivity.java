/*
 * Shows the lectures returned for the user's access token as a paged pull-to-refresh list, and
 * sends taps to review, detail, edit and delete actions. loadData requests pages of 12, adding a
 * circleId parameter when one was passed in. onResume, onRefresh and both delete callbacks reset
 * mStartPageNo to 1 and set mIsDownUpdate, so the next non-empty page replaces the list instead of
 * appending to it. mIsLoadingLectures allows one list request at a time, and mLoadGeneration lets
 * a newer request make an older one's callbacks do nothing. The adapter's slide callbacks pass
 * positions into mMyLectureList, the list object the adapter was built with.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyTeachAdapter;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.review.LiveCheckActivity;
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

/*
 * 教授我的讲课列表 (我要讲课)
 */

public class MyTeachLectureActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, MyTeachAdapter.OnSlideClickListener {

	private LinearLayout mBackLl;
	private TextView mCreateTv;
	private TextView mTitleTv;
	private XListView mMyLectureLv;
	private List<TeachLecture> mMyLectureList;
	private MyTeachAdapter<TeachLecture> mLectureAdapter;
	/**
	 * Page index sent with the next list request; it advances only after a successful, non-empty
	 * page, so a failed or empty load-more asks for the same page again.
	 */
	private int mStartPageNo = 1;
	private Handler mLoadHandler;
	private SimpleDateFormat mDateFormat;
	/**
	 * When true, the next non-empty page clears the list before adding its items, and the flag
	 * then goes back to false.
	 */
	private boolean mIsDownUpdate = false;
	/**
	 * 0 means no circle filter: loadData then sends no circleId, though 0 is still passed on to
	 * the screens opened from a row.
	 */
	private int mCircleId;
	private String mCircleMsg = "";
	/**
	 * Allows only one current list request at a time. It is cleared on every response and error
	 * path of that request, including a null result.
	 */
	private boolean mIsLoadingLectures = false;
	/**
	 * Each loadData call keeps a copy of this value; raising it makes that request's response and
	 * error callbacks return at once.
	 */
	private int mLoadGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_lecture);
		// Defaults to 0 when the extra is absent, which is the "no circle" value.
		mCircleId = getIntent().getIntExtra("circleId", 0);
		mCircleMsg = getIntent().getStringExtra("circleMsg");
		mLoadHandler = new Handler();
		// Minute-precision format used only for the refresh-time text that onLoad shows and
		// stores.
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		initView();
	}

	private void initView() {
		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mBackLl.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText("我要讲课");
		mCreateTv = (TextView) findViewById(R.id.tv_add_lecture);
		mCreateTv.setVisibility(View.VISIBLE);
		mCreateTv.setOnClickListener(this);
		mMyLectureList = new ArrayList<>();
		mLectureAdapter = new MyTeachAdapter<TeachLecture>(this, mMyLectureList);
		mLectureAdapter.setOnSlideClickListener(this);
		mMyLectureLv = (XListView) findViewById(R.id.lv_show_lecture);
		mMyLectureLv.setAdapter(mLectureAdapter);
		mMyLectureLv.setPullLoadEnable(true);
		mMyLectureLv.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 whenever the screen comes back to the front, for example after
		// CreateLiveActivity closes. No generation bump here, so if a list request is still
		// pending this loadData does nothing, but mIsDownUpdate stays true for the next load.
		mStartPageNo = 1;
		mIsDownUpdate = true;
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_img_btn_left:
			finish();
			break;
		case R.id.tv_add_lecture:
			startActivity(new Intent(this, CreateLiveActivity.class).putExtra("isJump", 1));
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Runs after one second; onLoad then stops the footer and header spinners right after the
		// request is queued, not when its response arrives.
		mLoadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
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
				mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
				mStartPageNo = 1;
				mIsDownUpdate = true;
				// Bumping the generation and then clearing the busy flag lets this refresh start
				// even while an older request is pending; the older response is then ignored.
				mLoadGeneration++;
				mIsLoadingLectures = false;
				loadData();
				onLoad();
			}
		}, 1000);
	}

	private void loadData() {
		// A call made while a request is in flight is dropped, not queued.
		if (!mIsLoadingLectures) {
			mIsLoadingLectures = true;
			final int generation = mLoadGeneration;
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", mAccessToken);
			params.put("index", String.valueOf(mStartPageNo));
			// Page size is fixed at 12 rows.
			params.put("rows", String.valueOf(12));
			if (mCircleId != 0) {
				params.put("circleId", String.valueOf(mCircleId));
			}
			StringJsonArrayRequest<TeachLecture> stringJsonRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().MY_LECTUREEX, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// A stale request's error leaves mIsLoadingLectures alone, because whoever
					// bumped the generation already cleared it.
					if (generation != mLoadGeneration) {
						return;
					}
					ToastUtil.showErrorNet(mContext);
					mIsLoadingLectures = false;
				}
			}, new StringJsonArrayRequest.Listener<TeachLecture>() {
				@Override
				public void onResponse(ArrayResult<TeachLecture> result) {
					if (generation != mLoadGeneration) {
						return;
					}
					// A null result shows a data-error toast and releases the busy flag without
					// touching the list or the page index.
					if (result == null) {
						ToastUtil.showErrorData(mContext);
						mIsLoadingLectures = false;
					} else {
						boolean success = Result.defaultParser(mContext, result, true);
						List<TeachLecture> datas = result.getData();
						if (success && datas != null && datas.size() > 0) {
							// Example: after a refresh with 3 rows shown, page 1 returns 12 items,
							// so the 3 are cleared, the 12 added, and mStartPageNo becomes 2.
							if (mIsDownUpdate) {
								mMyLectureList.clear();
								mIsDownUpdate = false;
							}
							mMyLectureList.addAll(datas);
							mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
							mStartPageNo++;
						} else {
							// A failed or empty first page empties the list so old rows do not
							// stay shown. On later pages the rows are kept, and only the footer
							// changes to its no-more-data text.
							if (mStartPageNo == 1) {
								mMyLectureList.clear();
							}
							mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
						}
						mLectureAdapter.notifyDataSetChanged();
						mIsLoadingLectures = false;
					}
				};
			}, TeachLecture.class, params);
			((BaseActivity) mContext).addDefaultRequest(stringJsonRequest);
		}
	}

	/**
	 * Stops both spinners, then shows the time stored by the previous call (or the current time if
	 * none was stored) and saves the current time. The header therefore shows when the list was
	 * refreshed before this refresh.
	 */
	private void onLoad() {
		mMyLectureLv.stopRefresh();
		mMyLectureLv.stopLoadMore();
		String time = SPUtils.get("my_lecture_update_time", "");
		if (time != null && !time.isEmpty()) {
			mMyLectureLv.setRefreshTime(time);
		} else {
			mMyLectureLv.setRefreshTime(mDateFormat.format(new Date()));
		}

		SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops refresh and load-more runnables still waiting out their one-second delay so they
		// do not run after the screen is gone.
		mLoadHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onOpenClick(final int position) {
		// publishFlag 0: state 5 opens LiveCheckActivity and every other state opens
		// LectureDetailActivity with publishFlag 0. publishFlag 1 is matched state by state below.
		// Any other publishFlag value does nothing.
		if (mMyLectureList.get(position).getPublishFlag() == 0) {
			if (mMyLectureList.get(position).getState() == 5) {
				TeachLecture teachLecture = mMyLectureList.get(position);
				startActivity(new Intent(this, LiveCheckActivity.class).putExtra("lectureId", teachLecture.getId()).putExtra("circleId", mCircleId).putExtra("type", 1)
						.putExtra("state", teachLecture.getState()).putExtra("jobName", mLoginUser.getJob()).putExtra("workName", mLoginUser.getOrganization())
						.putExtra("officeName", mLoginUser.getOffice()).putExtra("lectureCoverUrl", teachLecture.getCoverurl()).putExtra("circleMsg", mCircleMsg));
			} else {
				startActivity(new Intent(this, LectureDetailActivity.class).putExtra("lectureId", mMyLectureList.get(position).getId()).putExtra("circleId", mCircleId)
						.putExtra("circleMsg", mCircleMsg).putExtra("publishFlag", 0));
			}
		} else if (mMyLectureList.get(position).getPublishFlag() == 1) {
			// For published lectures, states 4 and 7 only show a toast, state 5 opens
			// LiveCheckActivity, and state 6 and any unlisted state open LectureDetailActivity
			// with the same extras, including state and creatorId.
			TeachLecture teachLecture = mMyLectureList.get(position);
			if (teachLecture.getState() == 4) {
				ToastUtil.showToast(this, "讲座正在生成中");
			} else if (teachLecture.getState() == 5) {

				startActivity(new Intent(this, LiveCheckActivity.class).putExtra("lectureId", teachLecture.getId()).putExtra("circleId", mCircleId).putExtra("type", 1)
						.putExtra("state", teachLecture.getState()).putExtra("jobName", mLoginUser.getJob()).putExtra("workName", mLoginUser.getOrganization())
						.putExtra("officeName", mLoginUser.getOffice()).putExtra("lectureCoverUrl", teachLecture.getCoverurl()).putExtra("circleMsg", mCircleMsg));
			} else if (teachLecture.getState() == 6) {
				startActivity(new Intent(this, LectureDetailActivity.class).putExtra("lectureId", teachLecture.getId()).putExtra("state", teachLecture.getState())
						.putExtra("circleId", mCircleId).putExtra("circleMsg", mCircleMsg).putExtra("creatorId", String.valueOf(teachLecture.getCreatorId())).putExtra("publishFlag", 1));

			} else if (teachLecture.getState() == 7) {
				ToastUtil.showToast(this, R.string.lecture_create_failed);
			} else {
				startActivity(new Intent(this, LectureDetailActivity.class).putExtra("lectureId", teachLecture.getId()).putExtra("state", teachLecture.getState())
						.putExtra("circleId", mCircleId).putExtra("circleMsg", mCircleMsg).putExtra("creatorId", String.valueOf(teachLecture.getCreatorId()))
						.putExtra("publishFlag", 1));

			}

		}
	}

	@Override
	public void onEditClick(int position) {
		// Reuses the create screen with this lectureId; onResume reloads the list when the user
		// returns.
		int lectureId = mMyLectureList.get(position).getId();
		startActivity(new Intent(this, CreateLiveActivity.class).putExtra("lectureId", lectureId).putExtra("isJump", 1));

	}

	@Override
	public void onDeleteClick(final int position) {
		final PointDialog pointDialog = new PointDialog(this);
		pointDialog.setContent("是否要删除这门讲座");
		pointDialog.showDialog();
		// The row's id is read only when OK is pressed, from whatever item is at that position
		// then.
		pointDialog.setListener(new PointDialog.OnClickListener() {
			@Override
			public void onOkClick() {
				int lectureId = mMyLectureList.get(position).getId();
				deleteLecture(lectureId);
			}

			@Override
			public void onCancelClick() {

			}
		});

	}

	@Override
	public void onCancleClick(int position) {
		// Cancelling from the slide menu removes the lecture's public listing through
		// deletePublish.
		deletePublish(position);
	}

	/**
	 * 删除公开讲座
	 */

	private void deletePublish(final int position) {

		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken);
		// The id is read when the request is built; the success callback looks the row up again by
		// the same position.
		params.put("lectureId", String.valueOf(mMyLectureList.get(position).getId()));
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.DELETE_PUBLISH, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ToastUtil.showErrorNet(MyTeachLectureActivity.this);
			}
		}, new StringJsonObjectRequest.Listener<Void>() {
			@Override
			public void onResponse(ObjectResult<Void> result) {
				boolean isSuccess = Result.defaultParser(mContext, result, true);
				if (isSuccess) {

					ToastUtil.showToast(MyTeachLectureActivity.this, getString(R.string.delete_publish_success));
					// A successful removal resets paging so the list reloads from page 1 and
					// replaces the current rows.
					mStartPageNo = 1;
					mIsDownUpdate = true;
					// For a lecture in state 3, each locally stored reminder of type 2001 for this
					// user and lecture has its alarm removed through AlarmController.
					if (mMyLectureList.get(position).getState() == 3) {
						List<Remind> reminds = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(), 2001, String.valueOf(mMyLectureList.get(position).getId()));
						if (reminds != null && reminds.size() > 0) {
							for (int i = 0; i < reminds.size(); i++) {
								AlarmController.deleteAlarmById(MyTeachLectureActivity.this, reminds.get(i).getId());
							}
						}
					}

					// A list request that is already pending is superseded and its response ignored.
					mLoadGeneration++;
					// Clearing the busy flag right after the bump lets the next line start a
					// reload even though the superseded request has not answered.
					mIsLoadingLectures = false;
					loadData();

				}

			}
		}, Void.class, params);
		addDefaultRequest(request);

	}

	private void deleteLecture(final int lectureId) {

		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken);
		params.put("lectureId", String.valueOf(lectureId));
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.DELETE_LECTURE, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ToastUtil.showErrorNet(MyTeachLectureActivity.this);
			}
		}, new StringJsonObjectRequest.Listener<Void>() {
			@Override
			public void onResponse(ObjectResult<Void> result) {
				boolean isSuccess = Result.defaultParser(mContext, result, true);
				if (isSuccess) {

					// Success is judged by Result.defaultParser; on failure nothing is reloaded.
					ToastUtil.showToast(MyTeachLectureActivity.this, "删除成功");
					mStartPageNo = 1;
					mIsDownUpdate = true;
					// No generation bump here, so if a list request is pending this reload is
					// skipped, and mIsDownUpdate stays set until the next load.
					loadData();

				}

			}
		}, Void.class, params);
		addDefaultRequest(request);

	}

	/**
	 * Changes the alpha of the whole window. The attributes must be set again through
	 * setAttributes for the change to take effect.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

}
