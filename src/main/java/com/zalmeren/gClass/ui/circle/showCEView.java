package com.zalmeren.gClass.ui.circle;

/**
 * Callback that shows a screen chosen by an integer type, filled with the given texts.
 */
public interface showCEView {
	/**
	 * 根据类型 和提示 显示相关界面
	 * @param type 类型
	 * @param title 标题
	 * @param content  内容
	 * @param extra  额外信息
	 */
	public void showView(int type,String title,String content,String extra);
}
