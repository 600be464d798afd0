/*
 * Callback through which Mp3RecordController forwards each volume change from the recorder.
 */
package com.zalmeren.gClass.ui.recording;

public interface RecordVoiceListener {
	/**
	 * 录制音量发生改变
	 * 
	 * @param volume
	 */
	void onRecordVoiceChange(int volume);

}
