/*
 * Drives a video-style progress bar and its play, pause and full-screen buttons, and reports each
 * action to a SelfLearningPlayerBarListener. While running, a java.util.Timer adds 100 ms to
 * mPlayerBarPosition every 100 ms and pushes the value to the SeekBar. SeekBar callbacks update
 * the elapsed label, enforce the free-time cap and fire the roll event. The timer thread and UI
 * callbacks share mPlayerBarPosition under synchronized(this). The listener must be set before any
 * click, drag or progress change, because the callbacks call it without a null check.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SelfLearningPlayerBarView extends LinearLayout implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	private Context mContext;
	private int mBackgroundColor = Color.WHITE;
	private LinearLayout mStartBtn;
	private LinearLayout mStopBtn;
	private TextView mElapseTv;
	private TextView mDurationTv;
	private SeekBar mSeekbar;
	private ImageButton mFullScreenBtn;
	private int mActTime;
	private Timer mTimer = null;
	private boolean mTimerStarted = false;
	/**
	 * Read by the timer thread, so it is volatile. It is true only between onStartTrackingTouch
	 * and onStopTrackingTouch; during that time the timer stops advancing and the roll check is
	 * skipped.
	 */
	private volatile boolean mIsSeekBarChanging = false;
	private boolean mSeekBarTouchEnable = true;
	/**
	 * Position in milliseconds, the same unit as the SeekBar progress and max.
	 */
	private int mPlayerBarPosition = 0;
	private int mPlayerBarPrevPosition = 0;
	/**
	 * Free preview length in seconds; 0 or less disables the cap in onProgressChanged.
	 */
	private int mFreeTime = 0;

	private int mRollLearningTime;
	private int mMaxLearningTime;
	private SelfLearningPlayerBarListener mSelfLearningPlayerBarListener;

	public SelfLearningPlayerBarView(Context context) {
		this(context, null);
	}

	public SelfLearningPlayerBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelfLearningPlayerBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// 读取背景色属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SelfLearningPlayerBarView, defStyle, 0);
		mBackgroundColor = a.getColor(R.styleable.SelfLearningPlayerBarView_playerBarBackground, Color.WHITE);
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.self_learning_player_bar, this);

		mStartBtn = (LinearLayout) findViewById(R.id.start_imgbtn_layout);
		mStopBtn = (LinearLayout) findViewById(R.id.stop_imgbtn_layout);

		mElapseTv = (TextView) findViewById(R.id.elapse_tv);

		mDurationTv = (TextView) findViewById(R.id.duration_tv);

		mSeekbar = (SeekBar) findViewById(R.id.seekbar);

		mFullScreenBtn = (ImageButton) findViewById(R.id.full_screen_btn);

		findViewById(R.id.self_learning_player_bar_layout).setBackgroundColor(
				mBackgroundColor);

		// 为按钮设置监听
		mStartBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
		mFullScreenBtn.setOnClickListener(this);
		// OnSeekBarChangeListener
		mSeekbar.setOnSeekBarChangeListener(this);
		mSeekbar.setOnTouchListener(this);
	}

	// 隐藏全屏按钮
	public void hideScreenView() {
		mFullScreenBtn.setVisibility(View.INVISIBLE);
	}

	public void setProgressMax(int max) {
		mSeekbar.setMax(max);
		// 秒最大值
		int maxSeconds = (int) Math.ceil(max * 1.0 / 1000);
		mDurationTv.setText(TimeUtils.secToTime(maxSeconds));
	}

	public void setRollLearningTime(int rollLearningTime, int actTime) {
		mRollLearningTime = rollLearningTime;
		mActTime = actTime;
	}

	public int getMaxLearningTime() {
		return mMaxLearningTime;
	}

	public void setTouchEnable(boolean bEnable) {
		mSeekBarTouchEnable = bEnable;
	}

	// 启动PlayerBarTimer
	public void startPlayerBarTimer() {
		if (!mTimerStarted) {
			mTimerStarted = true;
			mTimer = new Timer();
			// The first run is after 100 ms and later runs follow every 100 ms; cancel and purge
			// happen in stopPlayerBarTimer.
			mTimer.schedule(new MyTimerTask(), 100, 100); // 每100毫秒执行一次
		}
	}

	public class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Locks the view so a tick cannot interleave with setProgress or the position hand-off
			// in onStopTrackingTouch.
			synchronized (SelfLearningPlayerBarView.this) {
				if (!mIsSeekBarChanging) {
					mPlayerBarPosition = mPlayerBarPosition + 100;
					// Pushes to the SeekBar only when the whole second changes: 1900 to 2000
					// crosses from second 1 to 2 and calls setProgress(2000), while 2000 to 2100
					// does not, so the bar moves once per second.
					if (mPlayerBarPosition / 1000 != mPlayerBarPrevPosition / 1000) {
						mSeekbar.setProgress(mPlayerBarPosition);
					}
					mPlayerBarPrevPosition = mPlayerBarPosition;
				}
			}
		}
	}

	public void setProgress(int progress) {
		synchronized (this) {
			this.mPlayerBarPosition = progress;
			mSeekbar.setProgress(progress);
		}
	}

	public int getProgress() {
		return this.mPlayerBarPosition;
	}

	public void setFreeTime(int freeTime) {
		mFreeTime = freeTime;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mFreeTime > 0) {
			if (progress >= mFreeTime * 1000) {
				mSelfLearningPlayerBarListener.onFreeFinish();
				// Clamps to the cap: with a free time of 30, any progress of 30000 or more reports
				// onFreeFinish and is set back to 30000.
				progress = mFreeTime * 1000;
				seekBar.setProgress(progress);
			}
		}

		// 当前播放
		int currentSecond = (int) Math.floor(progress * 1.0 / 1000);
		mElapseTv.setText(TimeUtils.secToTime(currentSecond));

		if (!mIsSeekBarChanging) {
			// Fires onRoll with the stored act time when the displayed second equals the roll
			// second.
			if (currentSecond == mRollLearningTime) {
				mSelfLearningPlayerBarListener.onRoll(mActTime);
			}
			// Holds the latest progress reported outside a drag, which is what getMaxLearningTime
			// returns.
			mMaxLearningTime = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mIsSeekBarChanging = true;
		int progress = seekBar.getProgress();
		mSelfLearningPlayerBarListener.onStartTrackingTouch(progress);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		boolean isEnd = false;
		if (seekBar.getProgress() == seekBar.getMax())
			isEnd = true;
		int position = seekBar.getProgress();
		synchronized (this) {
			mIsSeekBarChanging = false;
			mPlayerBarPosition = position;
		}

		// The listener returns the position to keep. If it differs from the dropped position, the
		// bar and the stored position are moved to it.
		int newProgress = mSelfLearningPlayerBarListener.onStopTrackingTouch(
				position, isEnd);
		synchronized (this) {
			if (mPlayerBarPosition != newProgress) {
				seekBar.setProgress(newProgress);
				mPlayerBarPosition = newProgress;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so the SeekBar cannot be dragged while touch is
		// disabled.
		return !mSeekBarTouchEnable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_imgbtn_layout:
			doPlayerBarStart();
			break;
		case R.id.stop_imgbtn_layout:
			doPlayerBarStop();
			break;
		case R.id.full_screen_btn:
			mSelfLearningPlayerBarListener.onScreenModeSwitched();
			break;
		default:
			break;
		}
	}

	public void doPlayerBarStart() {
		mSelfLearningPlayerBarListener.onPlayerStart();
		startPlayerBar();
	}

	public void startPlayerBar() {
		startPlayerBarTimer();
		mStartBtn.setVisibility(GONE);
		mStopBtn.setVisibility(VISIBLE);
	}

	public void doPlayerBarStop() {
		boolean isEnd = false;
		if (mSeekbar.getProgress() == mSeekbar.getMax())
			isEnd = true;
		mSelfLearningPlayerBarListener.onPlayerStop(mSeekbar.getProgress(),
				isEnd);
		stopPlayerBar();
	}

	public void stopPlayerBar() {
		stopPlayerBarTimer();
		mStopBtn.setVisibility(GONE);
		mStartBtn.setVisibility(VISIBLE);
	}

	public void stopPlayerBarTimer() {
		// The flag makes stopping twice harmless. A cancelled Timer cannot be reused, so
		// startPlayerBarTimer creates a new one.
		if (mTimerStarted) {
			mTimerStarted = false;
			mTimer.cancel();
			mTimer.purge();			
		}
	}

	public interface SelfLearningPlayerBarListener {
		void onPlayerStart();

		void onPlayerStop(int progress, boolean isEnd);

		void onScreenModeSwitched();

		void onStartTrackingTouch(int progress);

		int onStopTrackingTouch(int progress, boolean isEnd);

		void onRoll(int actTime);

		void onFreeFinish();
	}

	public void setPlayerBarListener(SelfLearningPlayerBarListener listener) {
		mSelfLearningPlayerBarListener = listener;
	}
}
