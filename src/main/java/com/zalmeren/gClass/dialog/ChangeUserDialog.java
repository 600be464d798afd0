/*
 * Presents an account-conflict or unbind-success dialog. Its message and visible buttons are
 * chosen once, in init, from the dialog type and the state of the given AccountInfo. The
 * constructor stores both before calling init, so changing them later would not alter the layout.
 * setListener attaches handlers to every action view, shown or not. Each handler dismisses the
 * dialog before calling the matching callback, except the WeChat cancel view, which only
 * dismisses.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.AccountInfo;

public class ChangeUserDialog {

    /**
     * Dialog types passed to the constructor. TYPE_WX_SUCCESS takes effect only when accountInfo
     * is null.
     */
    public static final int TYPE_TEL = 1;
    public static final int TYPE_WX = 2;
    public static final int TYPE_WX_SUCCESS = 3;
    public static final int TYPE_SURE = 4;
    /**
     * Values compared against AccountInfo.getState() in init to choose the message.
     */
    public static final int STATE_NO_REGISTER = 1;
    public static final int STATE_ONLY_WX = 2;
    public static final int STATE_WX_TEL = 3;
    public static final int STATE_ONLY_TEL = 4;
    public static final int STATE_CIRCLE_ADMINISTRATOR = 5;
    public static final int STATE_ORGANIZATION_ADMINISTRATOR = 6;
    private Activity mActivity;
    private Dialog dialog;
    private AccountInfo mAccountInfo;
    private int mType;
    private ImageView mTopIv;
    private TextView mUnBindSuccessTv;
    private TextView mContentTv;
    private LinearLayout mBindTelLl;
    private TextView mChangeToTv;
    private TextView mBindToTv;
    private TextView mSureBindTv;
    private RelativeLayout mBindWxRl;
    private TextView mCancelWxTv;
    private TextView mSureWxTv;
    private TextView mCircleChangeToTv;
    private TextView mKonwUnbindTv;
    private OnClickListener mListener;
    public ChangeUserDialog(Activity activity, AccountInfo accountInfo, int type) {
        mActivity = activity;
        mAccountInfo = accountInfo;
        mType = type;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(R.layout.change_user_dialog);
        dialog.setCanceledOnTouchOutside(false);
        mTopIv = (ImageView) dialog.findViewById(R.id.iv_top);
        mUnBindSuccessTv = (TextView) dialog.findViewById(R.id.tv_unbind_wx_success);
        mContentTv = (TextView) dialog.findViewById(R.id.tv_content);
        mBindTelLl = (LinearLayout) dialog.findViewById(R.id.ll_bing_phone);
        mChangeToTv = (TextView) dialog.findViewById(R.id.tv_change_to);
        mBindToTv = (TextView) dialog.findViewById(R.id.tv_bind_to);
        mSureBindTv = (TextView) dialog.findViewById(R.id.tv_sure_bind);
        mBindWxRl = (RelativeLayout) dialog.findViewById(R.id.rl_bing_wx);
        mCancelWxTv = (TextView) dialog.findViewById(R.id.tv_cancle_wx);
        mSureWxTv = (TextView) dialog.findViewById(R.id.tv_sure_wx);
        mCircleChangeToTv = (TextView) dialog.findViewById(R.id.tv_circle_change_to);
        mKonwUnbindTv = (TextView) dialog.findViewById(R.id.tv_unbind_konw);
        if (mAccountInfo != null) {
            // Branch order matters. STATE_ONLY_TEL lands here for any type, so a TYPE_SURE or
            // TYPE_WX dialog with that state shows the phone-occupied message. STATE_WX_TEL lands
            // here only for TYPE_TEL and otherwise falls through to the TYPE_WX check below.
            if ((mType == TYPE_TEL && mAccountInfo.getState() == STATE_WX_TEL) || mAccountInfo.getState() == STATE_ONLY_TEL) {
                String content = mActivity.getString(R.string.phone_be_occupued_by_user);
                // The nickname is wrapped in a green font tag, and every comma in the formatted
                // text becomes a br tag. Html.fromHtml therefore renders each comma-separated part
                // on its own line, and a comma inside the nickname splits too.
                String finalcontent = String.format(content, "<font color='#2BB38A'>" + mAccountInfo.getNickname() + "</font>").replaceAll(",", "<br>");
                mContentTv.setText(Html.fromHtml(finalcontent));
                mChangeToTv.setText(mActivity.getString(R.string.switch_to)+mAccountInfo.getNickname());
                mBindTelLl.setVisibility(View.VISIBLE);
            } else if (mType == TYPE_WX && mAccountInfo.getState() == STATE_WX_TEL) {
                String content = mActivity.getString(R.string.weixin_sure_to_bing_current_user);
                String finalcontent = String.format(content, "<font color='#2BB38A'>" + mAccountInfo.getNickname() + "</font>");
                mContentTv.setText(Html.fromHtml(finalcontent));
                mBindWxRl.setVisibility(View.VISIBLE);
            } else if (mType == TYPE_WX && mAccountInfo.getState() == STATE_ONLY_WX) {
                String content = mActivity.getString(R.string.wx_sure_to_bind_logout);
                String finalcontent = String.format(content, "<font color='#2BB38A'>" + mAccountInfo.getNickname() + "</font>");
                mContentTv.setText(Html.fromHtml(finalcontent));
                mBindWxRl.setVisibility(View.VISIBLE);
            } else if (mAccountInfo.getState() == STATE_CIRCLE_ADMINISTRATOR) {
                String content = mActivity.getString(R.string.phone_be_occupied_by_circle_super_administrator);
                String finalcontent = String.format(content, "<font color='#2BB38A'>" + mAccountInfo.getUsername() + "</font>");
                mContentTv.setText(Html.fromHtml(finalcontent));
                mCircleChangeToTv.setText(mActivity.getString(R.string.switch_to)+mAccountInfo.getUsername());
                mCircleChangeToTv.setVisibility(View.VISIBLE);
            } else if (mAccountInfo.getState() == STATE_ORGANIZATION_ADMINISTRATOR) {
                String content = mActivity.getString(R.string.phone_be_occupied_by_organization_super_administrator);
                String finalcontent = String.format(content, "<font color='#2BB38A'>" + mAccountInfo.getUsername() + "</font>");
                mContentTv.setText(Html.fromHtml(finalcontent));
                mCircleChangeToTv.setText(mActivity.getString(R.string.switch_to)+mAccountInfo.getUsername());
                mCircleChangeToTv.setVisibility(View.VISIBLE);
            } else if (mType == TYPE_SURE){
                String content = mActivity.getString(R.string.after_bind_warn);
                String finalcontent = String.format(content, "<font color='#2BB38A'>" + mAccountInfo.getNickname() + "</font>");
                mContentTv.setText(Html.fromHtml(finalcontent));
                mSureBindTv.setVisibility(View.VISIBLE);
            }
        } else if (mAccountInfo == null && mType == TYPE_WX_SUCCESS) {
            mTopIv.setBackgroundResource(R.drawable.bindwx);
            mUnBindSuccessTv.setVisibility(View.VISIBLE);
            mContentTv.setText(mActivity.getString(R.string.could_use_tel_login));
            mKonwUnbindTv.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(true);
            // Set here rather than in setListener, so the acknowledge view closes the dialog even
            // if setListener is never called.
            mKonwUnbindTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimiss();
                }
            });
        }
    }

    public void showDialog() {
        dialog.show();
    }

    public void dimiss() {
        dialog.dismiss();
    }

    public ChangeUserDialog setListener(OnClickListener listener) {
        mListener = listener;
        mChangeToTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onChangeToClick();
            }
        });
        mBindToTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onBindToClick();
            }
        });
        mSureBindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onSureBindClick();
            }
        });
        // Cancelling the WeChat binding only closes the dialog; the interface has no callback for
        // it.
        mCancelWxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
            }
        });
        mSureWxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onSureWxClick();
            }
        });
        mCircleChangeToTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onCircleChangeToClick();
            }
        });

        return this;
    }

    public interface OnClickListener {
        void onChangeToClick();

        void onBindToClick();

        void onSureBindClick();

        void onSureWxClick();

        void onCircleChangeToClick();
    }
}
