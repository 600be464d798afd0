/*
 * Callbacks for a recording's start, its cancellation, and its success with a file path and
 * length.
 */
package com.zalmeren.gClass.audio;

public interface RecordListener
{

	public void onRecordStart();

	public void onRecordCancel();

	public void onRecordSuccess(String path, int len);

}
