/*
 * Plain data holder describing an exam attached to a lecture message. Each of its five fields is
 * written and read only through a matching setter and getter, with no validation. Numbers stay
 * zero and the name stays null until set.
 */
package com.zalmeren.gClass.bean.message;

public class LectureTest {

	private int examId;
	private String examName;
	private int itemCount;
	private int useFlag;
	private long examDuration;

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public int getExamId() {
		return examId;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getExamName() {
		return examName;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setUseFlag(int useFlag) {
		this.useFlag = useFlag;
	}

	public int getUseFlag() {
		return useFlag;
	}

	public long getExamDuration() {
		return examDuration;
	}

	public void setExamDuration(long examDuration) {
		this.examDuration = examDuration;
	}

}
