/*
 * Receives the result of a WeChat payment and passes success or failure on to other screens. The
 * shared WeChat API from MyApplication routes each launching intent to onResp. A pay response is
 * turned into an "action.pay.result" broadcast, and then the activity closes.
 */
package com.zalmeren.gClass.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.ui.base.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	/**
	 * Log tag for the payment result line in onResp.
	 */
	private static final String TAG = "mjnMicroMsg.SDKSample.WXPayEntryActivity";
	
    /**
     * Assigned in onCreate before onNewIntent can run, and reused there.
     */
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//这里一定要调，不然onResp方法会没有反应
		api = MyApplication.getInstance().getWxApi();
		api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Passes each new intent to onReq or onResp, the same way as onCreate.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode+",errStr:"+resp.errStr);

		// type 5: WeChat pay response
		if (resp.getType() == 5) {
			// Only errCode 0 counts as a paid order; cancel or error codes all broadcast false.
			if(resp.errCode == 0){
				broadcastPayResult(true);
			}else{
				broadcastPayResult(false);
			}
		}
	}

	/**
	 * 通过广播把支付结果传到要接收的界面
	 */
	private void broadcastPayResult(boolean payResult){
		// Receivers must register for this exact action string to get the boolean "payResult"
		// extra.
		Intent intent = new Intent("action.pay.result");
		intent.putExtra("payResult", payResult);
		sendBroadcast(intent);
		// The activity finishes only after a pay result has been broadcast.
		finish();
	}
	
}
