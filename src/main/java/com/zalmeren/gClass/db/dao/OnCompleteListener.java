/*
 * Callback type whose single no-argument method signals completion without passing back a result.
 */
package com.zalmeren.gClass.db.dao;

/**
 * 执行结果监听
 * 
 */
public interface OnCompleteListener {
	void onCompleted();
}
