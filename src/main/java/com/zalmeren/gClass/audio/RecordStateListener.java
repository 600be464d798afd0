/*
 * Finer-grained recording callbacks: start, ongoing recording, finish with a file path, cancel,
 * error, a too-short recording, pause toggling, and volume and time updates.
 */
package com.zalmeren.gClass.audio;

public interface RecordStateListener {

	public void onRecordStart();

	public void onRecordStarting();

	public void onRecordFinish(String path);

	public void onRecordCancel();

	public void onRecordError();
	/**
	 * 录音音量模式回调
	 * @param volume 音量大小
	 */
	public void onRecordVolumeChange(int volume);

	public void onRecordTooShoot();

	public void onRecordPause(boolean isPause);

	public void onRecordTimeChange(int time);
}
