package com.zalmeren.gClass.ui.recording;

public interface RecordLectureListener {

	/**
	 * 录制开始
	 */
	void onRecordStart();

	/**
	 * 录制成功
	 *
	 * @param file
	 *            录制文件存放路径
	 * @param second
	 *            录制时间
	 */
	void onRecordSuccess(String file, int second);

	/**
	 * 录制取消
	 */
	void onRecordCancel();

	/**
	 * In Mp3RecordController, timeLen is the last time reported through onRecordTimer.
	 */
	void onRecordPause(boolean pause, int timeLen);

	void onRecordTimer(int timeLen);

}
