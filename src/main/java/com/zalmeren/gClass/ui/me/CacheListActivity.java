/*
 * Lists the logged-in user's cached lectures and keeps each list row and its stored CacheLecture
 * record in step with a bound DownloadSourceService. A progress broadcast naming a new live id
 * finalises the previously tracked lecture as finished or waiting and marks the new one as in
 * progress. A handler message that reposts itself every second then polls the service for that
 * lecture's percent and size until it reaches 100. mDownloadLiveId, mNewStartResLiveId,
 * isDownloading and isWifi are shared by the receiver, the handler, click handling and the adapter
 * callbacks. Deleting a lecture removes its files, its record and the service's data, then hands
 * the next waiting lecture to the service.
 */
package com.zalmeren.gClass.ui.me;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.adapter.CacheLectureAdapter;
import com.zalmeren.gClass.bean.CacheLecture;
import com.zalmeren.gClass.db.dao.CacheLectureDao;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler for its own views, as the listener for the adapter's per-row open and
 * delete actions, and as an application network observer.
 */
public class CacheListActivity extends BaseActivity implements View.OnClickListener,
		CacheLectureAdapter.CacheLectureAdapterListener, NetWorkObservable.NetWorkObserver {
	private ListView mCacheLv;

	private LinearLayout mRightDeleteLl;
	private LinearLayout mDeleteLl;
	private LinearLayout mNoWifiHintLl;
	private ImageView mRightDeleteIv;
	private Button mGoOnCacheBtn;

	private CacheLectureAdapter mCacheLectureAdapter;
	private List<CacheLecture> mCacheLectures;
	private boolean mIsSelectAll = false;
	/**
	 * Live id of the lecture whose progress is being tracked, or 0 for none. It is set when a
	 * broadcast names a new id and reset on completion, on auto stop and when that lecture is
	 * deleted.
	 */
	private int mDownloadLiveId = 0;
	/**
	 * Stays true until the user accepts the mobile-data dialog. Once it is false, tapping a
	 * waiting lecture starts it without asking, and an auto-stop broadcast no longer freezes the
	 * tracked row.
	 */
	private boolean isWifi = true;
	/**
	 * Set when a broadcast switches to a new lecture. Cleared when a lecture is seen at 100
	 * percent.
	 */
	private boolean isDownloading;


	/**
	 * Makes the first progress broadcast run initValue once, so every stored record is refreshed
	 * from the service before any row is updated.
	 */
	private boolean isFirstLoad = true;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Three actions are handled: progress, auto stop and Wi-Fi start.
			if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_PROGRESS)) {
				int liveId = intent.getIntExtra("liveId", 0);
				// Without the service no progress or size can be read, so the broadcast is
				// dropped.
				if (mDownloadService == null) {
					return;
				}
				// While a lecture the user just started is pending, broadcasts for other ids are
				// ignored, and the first matching one clears the filter. For example, with 42
				// pending, a broadcast for 17 returns here, while one for 42 sets the field to 0
				// and carries on.
				if (mNewStartResLiveId != 0) {
					if (mNewStartResLiveId != liveId) {
						return;
					} else {
						mNewStartResLiveId = 0;
					}
				}
				if (isFirstLoad) {
					initValue();
					isFirstLoad = false;
				}
				// Only a change of lecture does work here. Repeated broadcasts for the tracked id
				// are skipped because the handler already polls it.
				if (mDownloadLiveId != liveId) {
					isDownloading = true;
					// Polling of the old lecture stops before tracking switches.
					clearResDownloadCheckMsg();
					int percent;
					long size;
					// Finalises the lecture tracked so far: it is stored as finished at 100
					// percent or more, otherwise as waiting with its last progress.
					if (mDownloadLiveId != 0) {
						percent = mDownloadService.getLectureDownloadProgress(mDownloadLiveId);
						size = mDownloadService.getLectureSourceSize(mDownloadLiveId);
						List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(), String.valueOf(mDownloadLiveId));
						if (cacheLectures != null && cacheLectures.size() > 0) {
							CacheLecture cacheLecture = cacheLectures.get(0);
							if (percent >= 100) {
								Log.i("aaa", "percent=100==" + liveId);
								isDownloading = false;
								cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
							} else {
								cacheLecture.setProgress(percent);
								cacheLecture.setType(CacheLecture.TYPE_CACHE_WAIT);
							}
							CacheLectureDao.getInstance().save(cacheLecture);
						}
						// If the previous lecture is no longer in the list, tracking is reset and
						// the list reloaded, and the new lecture is not marked on this broadcast.
						int positionOne = getPositionByLiveId(String.valueOf(mDownloadLiveId));
						if (positionOne == -1) {
							mDownloadLiveId = 0;
							mCacheLectures.clear();
							mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
							mCacheLectureAdapter.notifyDataSetChanged();
							return;
						}

						// For a position outside the visible range this is a freshly built,
						// detached view, so only the stored record carries these changes.
						View viewOne = getViewByPosition(positionOne, mCacheLv);
						LinearLayout mDownLoadLl = (LinearLayout) viewOne.findViewById(R.id.ll_downLoad_data);
						ProgressBar mPb = (ProgressBar) viewOne.findViewById(R.id.pb_download_source);
						TextView mPercentageTv = (TextView) viewOne.findViewById(R.id.tv_percentage);
						TextView mSizeTv = (TextView) viewOne.findViewById(R.id.tv_lecture_size);
						mPb.setProgress(percent);
						// The gray drawable and text colour give the row its inactive look. The
						// handler uses green for the active row.
						mPb.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.cloud_progressbar_gray_bg));
						// Shows downloaded over total. For example, percent 40 and size 50,000,000
						// bytes give 40 * 50,000,000 / 100 = 20,000,000 bytes before formatting;
						// the product is computed as a long because size is long.
						mPercentageTv.setText(StringUtils.FormetFileSizeToMb(percent * size / 100) + "/" + StringUtils.FormetFileSizeToMb(size));
						mPercentageTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
						if (percent >= 100) {
							mDownLoadLl.setVisibility(View.GONE);
							mSizeTv.setVisibility(View.VISIBLE);
						} else {
							mPb.setProgress(percent);
						}
					}
					// The new lecture is read from the service and stored as in progress, with its
					// size and its downloaded/total text.
					percent = mDownloadService.getLectureDownloadProgress(liveId);
					size = mDownloadService.getLectureSourceSize(liveId);

					List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(), String.valueOf(liveId));
					if (cacheLectures != null && cacheLectures.size() > 0) {
						CacheLecture cacheLecture = cacheLectures.get(0);
						cacheLecture.setType(CacheLecture.TYPE_CACHE_BEING);
						cacheLecture.setProgress(percent);
						cacheLecture.setLectureSize(StringUtils.FormetFileSizeToMb(size));
						cacheLecture.setPercentage(StringUtils.FormetFileSizeToMb(percent * size / 100) + "/" + StringUtils.FormetFileSizeToMb(size));
						CacheLectureDao.getInstance().save(cacheLecture);
					}
					// The list is refilled in the order queryOrderByType returns, so positions can
					// shift. Later code therefore finds rows by live id rather than by a
					// remembered position.
					mCacheLectures.clear();
					mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
					mCacheLectureAdapter.notifyDataSetChanged();

					// The one-second polling loop for the new lecture starts here, and the lecture
					// is recorded as tracked.
					sendResDownloadCheckMsg(liveId);
					mDownloadLiveId = liveId;
				}
			} else if (intent.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)) {
				mNoWifiHintLl.setVisibility(View.VISIBLE);
				if (isWifi && isDownloading) {
					changeStateAndView(mDownloadLiveId);
				}
			} else if (intent.getAction().equals(Constants.DOWNLOAD_WIFI_START)) {
				if (mNoWifiHintLl.getVisibility() == View.VISIBLE) {
					mNoWifiHintLl.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Message 1007 carries a live id in obj. Each run reads the service's percent and size, draws
	 * the row in its active style, and then either finalises the lecture or posts itself again a
	 * second later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1007:
					int liveId = (int) msg.obj;
					if (mDownloadService != null) {
						// The row is found by live id because the list may have been reloaded
						// since the message was posted.
						int position = getPositionByLiveId(String.valueOf(liveId));
						Log.i("aaa", "mHandlerposition:" + position);
						if (position != -1) {
							View viewOne = getViewByPosition(position, mCacheLv);
							LinearLayout mDownLoadLl = (LinearLayout) viewOne.findViewById(R.id.ll_downLoad_data);
							ProgressBar mPb = (ProgressBar) viewOne.findViewById(R.id.pb_download_source);
							TextView mSizeTv = (TextView) viewOne.findViewById(R.id.tv_lecture_size);
							TextView mPercentageTv = (TextView) viewOne.findViewById(R.id.tv_percentage);
							// An active row shows the progress area and hides the plain size
							// label.
							mDownLoadLl.setVisibility(View.VISIBLE);
							mSizeTv.setVisibility(View.GONE);
							int percent = mDownloadService.getLectureDownloadProgress(liveId);
							long size = mDownloadService.getLectureSourceSize(liveId);
							mPb.setProgress(percent);
							mPb.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.cloud_progressbar_bg));
							String mPercentage = StringUtils.FormetFileSizeToMb(percent * size / 100) + "/" + StringUtils.FormetFileSizeToMb(size);
							mPercentageTv.setText(mPercentage);
							mPercentageTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
							Log.i("aaa", "percent:" + percent + "===position:" + position);
							if (percent >= 100) {
								// 下载完成
								isDownloading = false;
								mDownLoadLl.setVisibility(View.GONE);
								mSizeTv.setVisibility(View.VISIBLE);
								mSizeTv.setText(StringUtils.FormetFileSizeToMb(size));
								// At 100 percent the record at this position is marked finished
								// and saved, and tracking is reset. Clearing messages afterwards,
								// with no new post, ends the polling loop.
								CacheLecture cacheLecture = mCacheLectures.get(position);
								cacheLecture.setLectureSize(StringUtils.FormetFileSizeToMb(size));
								cacheLecture.setProgress(percent);
								cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
								mDownloadLiveId = 0;
								CacheLectureDao.getInstance().save(cacheLecture);
								mCacheLectures.clear();
								mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
								mCacheLectureAdapter.notifyDataSetChanged();


								clearResDownloadCheckMsg();
							} else {
								// Below 100 the record stays in progress with the latest text, and
								// the next check is scheduled.
								CacheLecture cacheLecture = mCacheLectures.get(position);
								cacheLecture.setType(CacheLecture.TYPE_CACHE_BEING);
								cacheLecture.setPercentage(mPercentage);
								cacheLecture.setProgress(percent);
								CacheLectureDao.getInstance().save(cacheLecture);
								sendResDownloadCheckMsg(liveId);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Maps a list position to a row view. With the first visible position 5 and 4 children,
	 * positions 5 to 8 are on screen, so position 7 returns child 2. Any other position makes the
	 * adapter build a new view with no convertView, and that view is not attached to the list.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		int firstListItemPosition = listView.getFirstVisiblePosition();
		int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * Linear search comparing the string live ids. Returns -1 when the list is empty or has no
	 * match.
	 */
	private int getPositionByLiveId(String liveId) {
		if (mCacheLectures.size() > 0) {
			for (int i = 0; i < mCacheLectures.size(); i++) {
				if (mCacheLectures.get(i).getLiveId().equals(liveId)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Refreshes every unfinished stored record from the service: records at 100 percent or more
	 * become finished, the rest become waiting with their progress. If the user has no records,
	 * nothing is saved and the shown list is left unchanged. With no service bound, the loop saves
	 * nothing but the list is still reloaded.
	 */
	private void initValue() {
		List<CacheLecture> mLectures = CacheLectureDao.getInstance().queryByUserId(mLoginUser.getUserId());
		if (mLectures != null && mLectures.size() > 0) {
			for (int i = 0; i < mLectures.size(); i++) {
				if (mDownloadService != null) {
					CacheLecture cacheLecture = mLectures.get(i);
					// Finished records are not recomputed, but they are still saved below.
					if (cacheLecture.getType() != CacheLecture.TYPE_CACHE_FINISH) {
						int percent = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mLectures.get(i).getLiveId()));
						long size = mDownloadService.getLectureSourceSize(Integer.valueOf(mLectures.get(i).getLiveId()));
						// A size of 0 gets fixed zero text instead of formatted figures.
						if (size == 0) {
							cacheLecture.setLectureSize("0.0M");
							cacheLecture.setPercentage("0.0M" + "/" + "0.0M");
						} else {
							cacheLecture.setLectureSize(StringUtils.FormetFileSizeToMb(size));
							cacheLecture.setPercentage(StringUtils.FormetFileSizeToMb(percent * size / 100) + "/" + StringUtils.FormetFileSizeToMb(size));
						}
						Log.i("aaa", "percent:" + percent + "---lectureName" + mLectures.get(i).getName() + "---lectureSize:" + size
								+ "---Percentage:" + StringUtils.FormetFileSizeToMb(percent * size / 100) + "/" + StringUtils.FormetFileSizeToMb(size));
						if (percent >= 100) {
							// 下载完成
							cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
						} else {
							// 缓存中
							cacheLecture.setType(CacheLecture.TYPE_CACHE_WAIT);
							cacheLecture.setProgress(percent);
						}
					}

					CacheLectureDao.getInstance().save(cacheLecture);
				}
			}
			// When the stored exit state is 3 or 4 and any record is still in progress or waiting,
			// the no-Wi-Fi hint is shown.
			if (SPUtils.get("KEY_EXIT_DOWNLOAD_STATE", 0) == 3 || SPUtils.get("KEY_EXIT_DOWNLOAD_STATE", 0) == 4) {
				List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByTypeBeingOrWait(mLoginUser.getUserId());
				if (cacheLectures != null && cacheLectures.size() > 0) {
					mNoWifiHintLl.setVisibility(View.VISIBLE);
				}
			}

			if (mCacheLectures.size() > 0) {
				mCacheLectures.clear();
			}
			mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
			mCacheLectureAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each case is chosen by the id of the clicked view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// After the user confirms, mobile data is treated as accepted: reminders are turned
			// off in the service, its worker thread is restarted and the hint is hidden.
			case R.id.btn_cache_go_on:
				PointDialog mPointDialog = new PointDialog(this);
				mPointDialog.setContent(getString(R.string.cache_hint));
				mPointDialog.setContentTextSize(13);
				mPointDialog.setListener(new PointDialog.OnClickListener() {
					public void onOkClick() {
						isWifi = false;
						if (mDownloadService != null) {
							mDownloadService.setNeedRemind(false);
							mDownloadService.startWorkThread();
						}
						mNoWifiHintLl.setVisibility(View.GONE);
					}

					public void onCancelClick() {
					}
				});
				mPointDialog.showDialog();
				break;
			// A single flag is flipped and applied to every item, so a second tap deselects all.
			case R.id.tv_select_all:
				mIsSelectAll = !mIsSelectAll;
				for (int i = 0; i < mCacheLectures.size(); i++) {
					mCacheLectures.get(i).setSelect(mIsSelectAll);
				}
				mCacheLectureAdapter.notifyDataSetChanged();
				break;
			// Deletes all selected lectures.
			case R.id.tv_delete: {
				ArrayList<Integer> mLiveIds = new ArrayList<Integer>();
				int len = mCacheLectures.size();
				// Removing in place is paired with i-- and len--, so the item that shifts into
				// slot i is checked next. With A, B and C where A and B are selected, A is removed
				// at i=0, i returns to 0, and B, now at index 0, is removed too.
				for (int i = 0; i < len; i++) {
					if (mCacheLectures.get(i).isSelect()) {
						// Deleting the tracked lecture resets tracking and sets a flag so that
						// polling is cancelled after the loop.
						if (mDownloadLiveId == Integer.valueOf(mCacheLectures.get(i).getLiveId())) {
							mDownloadLiveId = 0;
							isHasDownloading = true;
						}
						mLiveIds.add(Integer.valueOf(mCacheLectures.get(i).getLiveId()));
						List<CacheLecture> deleteCaches = CacheLectureDao.getInstance().queryOnlyByLiveId(mCacheLectures.get(i).getLiveId());
						// The folder is removed only when a query by live id alone, without the
						// user id, finds exactly one record. Otherwise the files stay for the
						// other records with that live id.
						if (deleteCaches != null && deleteCaches.size() == 1) {
							FileUtil.delFolder(mCacheLectures.get(i).getSavefile());
						}
						CacheLectureDao.getInstance().deleteByLiveId(mLoginUser.getUserId(), mCacheLectures.get(i).getLiveId());
						mCacheLectures.remove(i);
						i--;
						len--;
					}
				}
				if (isHasDownloading) {
					clearResDownloadCheckMsg();
					isHasDownloading = false;
				}
				// The service is told about every deleted id in one call, and then the next
				// waiting lecture is started.
				if (mDownloadService != null) {
					mDownloadService.clearCachedData(mLoginUser.getUserId(), mLiveIds);
				}
				startNewResourceDownload();
				mCacheLectureAdapter.notifyDataSetChanged();
				break;
			}
			case R.id.lv_img_btn_left:
				finish();
				break;
			// Toggles the adapter's delete mode and shows or hides the delete bar to match it.
			case R.id.ll_actionbar_find_circle:
				mCacheLectureAdapter.setmIsDelete();
				mCacheLectureAdapter.notifyDataSetChanged();
				if (mCacheLectureAdapter.getmIsDelete()) {
					mDeleteLl.setVisibility(View.VISIBLE);
				} else {
					mDeleteLl.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Hands the first waiting record returned by queryByType to the service, passing -1 for both
	 * other arguments. If nothing is waiting or no service is bound, the no-Wi-Fi hint is hidden
	 * instead.
	 */
	private void startNewResourceDownload() {
		List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByType(mLoginUser.getUserId(), CacheLecture.TYPE_CACHE_WAIT);
		if (cacheLectures != null && cacheLectures.size() > 0 && mDownloadService != null) {
			Log.i("aaa", "startNewResourceDownload===LiveId:" + cacheLectures.get(0).getLiveId());

			mDownloadService.setLectureCurrentRes(Integer.valueOf(cacheLectures.get(0).getLiveId()), -1, -1);
		} else {
			if (mNoWifiHintLl.getVisibility() == View.VISIBLE) {
				mNoWifiHintLl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The int live id is boxed into obj and read back by the handler's cast. The message is
	 * delivered after 1000 ms.
	 */
	private void sendResDownloadCheckMsg(int liveId) {
		Message msg = mHandler.obtainMessage(1007);
		msg.obj = liveId;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Removes every pending message 1007, whatever live id it carries.
	 */
	private void clearResDownloadCheckMsg() {
		if (mHandler.hasMessages(1007)) {
			mHandler.removeMessages(1007);
		}
	}

	/**
	 * Holds the result of bindService, so binding happens only once and unbinding only after a
	 * successful bind.
	 */
	private boolean mDownloadServiceBind;
	private DownloadSourceService mDownloadService;
	/**
	 * On connect, the service is taken from the binder, reminders are enabled and initValue fills
	 * the list. On disconnect the field becomes null, and code that checks for null then skips its
	 * service calls.
	 */
	private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloadService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadService = ((DownloadSourceService.SourceServiceBinder) service)
					.getService();
			mDownloadService.setNeedRemind(true);
			initValue();
		}
	};

	private void bindResDownloadService() {
		if (!mDownloadServiceBind) {
			Intent intent = new Intent().setClass(mContext,
					DownloadSourceService.class);
			mDownloadServiceBind = mContext.bindService(intent,
					mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindResDownloadService() {
		if (mDownloadServiceBind) {
			mContext.unbindService(mDownloadResServiceConnection);
		}
	}

	/**
	 * The adapter wraps the same list object as mCacheLectures, which is why the code clears and
	 * refills that list and then notifies the adapter instead of assigning a new list.
	 */
	private void initView() {
		TextView actionbarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		actionbarTitle.setText(getString(R.string.cache_list));

		mRightDeleteLl = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
		mRightDeleteLl.setVisibility(View.VISIBLE);
		mRightDeleteLl.setOnClickListener(this);

		mRightDeleteIv = (ImageView) findViewById(R.id.iv_actionbar_find_circle);
		mRightDeleteIv.setBackgroundResource(R.drawable.cloud_delete);

		mDeleteLl = (LinearLayout) findViewById(R.id.ll_delete_all);
		mNoWifiHintLl = (LinearLayout) findViewById(R.id.ll_cache_no_wifi_hint);

		mGoOnCacheBtn = (Button) findViewById(R.id.btn_cache_go_on);
		mGoOnCacheBtn.setOnClickListener(this);

		findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
		findViewById(R.id.tv_select_all).setOnClickListener(this);
		findViewById(R.id.tv_delete).setOnClickListener(this);


		mCacheLv = (ListView) findViewById(R.id.lv_cache_list);
		mCacheLectures = new ArrayList<>();
		mCacheLectureAdapter = new CacheLectureAdapter<>(mContext, mCacheLectures);
		mCacheLectureAdapter.setCacheLectureAdapterListener(this);
		mCacheLv.setAdapter(mCacheLectureAdapter);
	}

	/**
	 * Called on auto stop. It redraws the lecture's row in the inactive style and stores it as
	 * finished at 100 percent or more, otherwise as waiting. In both cases it stops tracking and
	 * polling.
	 */
	private void changeStateAndView(int liveId) {
		int position = getPositionByLiveId(String.valueOf(liveId));
		if (position != -1) {
			View viewOne = getViewByPosition(position, mCacheLv);
			LinearLayout mDownLoadLl = (LinearLayout) viewOne.findViewById(R.id.ll_downLoad_data);
			ProgressBar mPb = (ProgressBar) viewOne.findViewById(R.id.pb_download_source);
			TextView mSizeTv = (TextView) viewOne.findViewById(R.id.tv_lecture_size);
			TextView mPercentageTv = (TextView) viewOne.findViewById(R.id.tv_percentage);

			mDownLoadLl.setVisibility(View.VISIBLE);
			mSizeTv.setVisibility(View.GONE);
			// This reads the service without a null check, unlike the handler.
			int percent = mDownloadService.getLectureDownloadProgress(liveId);
			long lectureSize = mDownloadService.getLectureSourceSize(liveId);
			mPb.setProgress(percent);
			mPb.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.cloud_progressbar_gray_bg));
			String mPercentage = StringUtils.FormetFileSizeToMb(percent * lectureSize / 100) + "/" + StringUtils.FormetFileSizeToMb(lectureSize);
			mPercentageTv.setText(mPercentage);
			mPercentageTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
			Log.i("aaa", "percent:" + percent + "===position:" + position);
			if (percent >= 100) {
				// 下载完成
				isDownloading = false;
				mDownLoadLl.setVisibility(View.GONE);
				mSizeTv.setVisibility(View.VISIBLE);
				mSizeTv.setText(StringUtils.FormetFileSizeToMb(lectureSize));
				CacheLecture cacheLecture = mCacheLectures.get(position);
				cacheLecture.setLectureSize(StringUtils.FormetFileSizeToMb(lectureSize));
				cacheLecture.setProgress(percent);
				cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
				CacheLectureDao.getInstance().save(cacheLecture);
				mCacheLectures.clear();
				mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
				mCacheLectureAdapter.notifyDataSetChanged();
			} else {
				CacheLecture cacheLecture = mCacheLectures.get(position);
				cacheLecture.setType(CacheLecture.TYPE_CACHE_WAIT);
				cacheLecture.setPercentage(mPercentage);
				cacheLecture.setProgress(percent);
				CacheLectureDao.getInstance().save(cacheLecture);
			}
			mDownloadLiveId = 0;
			clearResDownloadCheckMsg();
		}
	}

	/**
	 * The service is bound before the views are built. The connection callback is delivered later
	 * on the main thread, after initView has created the list and adapter that initValue uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_list);

		bindResDownloadService();
		initView();



		// The receiver listens for all three actions handled in onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.RESOURCE_DOWNLOAD_PROGRESS);
		filter.addAction(Constants.DOWNLOAD_AUTO_STOP);
		filter.addAction(Constants.DOWNLOAD_WIFI_START);
		registerReceiver(broadcastReceiver, filter);
		MyApplication.getInstance().registerNetWorkObserver(this);
	}

	/**
	 * Pending poll messages are also cleared here, so the handler does not touch this screen's
	 * views after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		unbindResDownloadService();
		clearResDownloadCheckMsg();
		MyApplication.getInstance().unregisterNetWorkObserver(this);
		super.onDestroy();
	}

	/**
	 * A finished lecture opens SelfLearningActivity with its details and isFromCache set. A
	 * waiting lecture is started, and on the Wi-Fi path the user is first asked when the network
	 * type is not 1 and the stored preference does not allow mobile data. Any other type shows a
	 * toast.
	 */
	@Override
	public void onOpenLecture(int position) {
		Log.i("aaa", "position:" + position);
		final CacheLecture cacheLecture = mCacheLectures.get(position);
		if (cacheLecture.getType() == CacheLecture.TYPE_CACHE_FINISH) {
			Intent intent = new Intent(this, SelfLearningActivity.class);
			intent.putExtra("lectureId", cacheLecture.getLectureId());
			intent.putExtra("liveId", cacheLecture.getLiveId());
			intent.putExtra("lectureTitle", cacheLecture.getName());
			intent.putExtra("lectureDesc", cacheLecture.getDescription());
			intent.putExtra("lectureCoverUrl", cacheLecture.getCoverurl());
			intent.putExtra("circleId", cacheLecture.getCircleId());
			intent.putExtra("isFromCache", true);
			startActivity(intent);
		} else if (cacheLecture.getType() == CacheLecture.TYPE_CACHE_WAIT) {
			// Once mobile data has been accepted, the lecture starts without the dialog.
			if (!isWifi) {
				setCurrentRes(cacheLecture.getLiveId());
			} else {
				if (SystemUtil.getNetworkType(mContext) != 1 && !SPUtils.get("is_allow_use_mobile_network", false)) {
					PointDialog mPointDialog = new PointDialog(this);
					mPointDialog.setContent(getString(R.string.cache_hint));
					mPointDialog.setContentTextSize(13);
					mPointDialog.setListener(new PointDialog.OnClickListener() {
						public void onOkClick() {
							isWifi = false;
							if (mDownloadService != null) {
								mDownloadService.setNeedRemind(false);
							}
							setCurrentRes(cacheLecture.getLiveId());
							mNoWifiHintLl.setVisibility(View.GONE);
						}

						public void onCancelClick() {
						}
					});
					mPointDialog.showDialog();
				} else {
					isWifi = true;
					setCurrentRes(cacheLecture.getLiveId());
				}
			}
		} else {
			ToastUtil.showToast(this, "正在缓存中");
		}
	}

	//设置当前资源
	private int mNewStartResLiveId = 0;

	/**
	 * Sets the broadcast filter to this live id. If the service already reports 100 percent, the
	 * record is stored as finished and the list reloaded without starting anything. Otherwise the
	 * worker thread is restarted when its state is TO_STOP or STOPPED, and the lecture becomes the
	 * service's current resource.
	 */
	private void setCurrentRes(String liveId) {
		ToastUtil.showToast(this, "开始缓存当前讲座资源");
		mNewStartResLiveId = Integer.valueOf(liveId);
		if (mDownloadService != null) {
			int percent = mDownloadService.getLectureDownloadProgress(mNewStartResLiveId);
			if (percent >= 100) {
				List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(), String.valueOf(liveId));
				if (cacheLectures != null && cacheLectures.size() > 0) {
					CacheLecture cacheLecture = cacheLectures.get(0);
					cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
					cacheLecture.setProgress(percent);
					CacheLectureDao.getInstance().save(cacheLecture);
				}
				mCacheLectures.clear();
				mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
				mCacheLectureAdapter.notifyDataSetChanged();
				return;
			}
		}
		if (mDownloadService != null && (mDownloadService.getThreadState() == DownloadSourceService.ThreadState.TO_STOP || mDownloadService.getThreadState() == DownloadSourceService.ThreadState.STOPPED)) {
			mDownloadService.startWorkThread();
		}
		if (mDownloadService != null) {
			mDownloadService.setLectureCurrentRes(Integer.valueOf(liveId), -1, -1);
		}
	}

	/**
	 * Deletes one row. The service's data is cleared first, then tracking is reset if this lecture
	 * was tracked, and then the folder, the record and the row are removed before the next waiting
	 * lecture starts.
	 */
	@Override
	public void onDeleteLecture(int position) {
		ArrayList<Integer> mLiveIds = new ArrayList<Integer>();
		mLiveIds.add(Integer.valueOf(mCacheLectures.get(position).getLiveId()));
		if (mDownloadService != null) {
			mDownloadService.clearCachedData(mLoginUser.getUserId(), mLiveIds);
		}

		if (mDownloadLiveId == Integer.valueOf(mCacheLectures.get(position).getLiveId())) {
			mDownloadLiveId = 0;
			isHasDownloading = true;
		}
		if (isHasDownloading) {
			clearResDownloadCheckMsg();
			isHasDownloading = false;
		}
		List<CacheLecture> deleteCaches = CacheLectureDao.getInstance().queryOnlyByLiveId(mCacheLectures.get(position).getLiveId());
		if (deleteCaches != null && deleteCaches.size() == 1) {
			FileUtil.delFolder(mCacheLectures.get(position).getSavefile());
		}
		CacheLectureDao.getInstance().deleteByLiveId(mLoginUser.getUserId(), mCacheLectures.get(position).getLiveId());
		mCacheLectures.remove(position);
		startNewResourceDownload();
		mCacheLectureAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds true only between finding that the tracked lecture was deleted and cancelling its
	 * polling.
	 */
	private boolean isHasDownloading = false;

	/**
	 * Of the network callbacks, only onNetWorkStatusChangeEx acts.
	 */
	@Override
	public void onNetWorkStatusChange(boolean availble) {

	}

	/**
	 * When the network becomes available, the tracked lecture is handed to the service again so it
	 * can continue.
	 */
	@Override
	public void onNetWorkStatusChangeEx(boolean availble) {
		if (availble) {
			if (mDownloadService != null) {
				if (mDownloadLiveId != 0) {
					mDownloadService.setLectureCurrentRes(mDownloadLiveId, -1, -1);
				}
			}
		}
	}

	@Override
	public void onNetWorkStatusOnlyGPRS() {

	}

	@Override
	public void onNetWorkStatusHasWifi() {

	}
}
