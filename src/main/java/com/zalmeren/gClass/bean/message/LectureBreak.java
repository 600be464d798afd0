/*
 * Plain holder for a lecture break: a selection flag, false until set, and a time string, null
 * until set, each reached only through its setter and getter.
 */
package com.zalmeren.gClass.bean.message;

public class LectureBreak {

	private boolean isSelected;
	private String time;

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean getSelected() {
		return isSelected;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

}
