/*
 * A three-button action dialog with reply, delete and cancel buttons. Reply and delete dismiss the
 * dialog and then call the listener; cancel only dismisses. The labels of reply and delete can be
 * swapped through string resource ids, and cancel can be hidden. No button responds until
 * setListener has run.
 */
package com.zalmeren.gClass.ui.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.zalmeren.gClass.R;

public class DeleteCommentDialog
{
	private Activity				mActivity;
	private Dialog                  dialog;
	private OnClickListener         mListener;
	private Button mReplyBtn;
	private Button mDeleteBtn;
	private Button mCancelBtn;

	public DeleteCommentDialog(Activity activity)
	{
		mActivity = activity;
		init();
	}

	private void init()
	{
		dialog = new Dialog(mActivity,R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_delete_comment);
		mReplyBtn = (Button) dialog.findViewById(R.id.btn_reply_comment);
		mDeleteBtn = (Button) dialog.findViewById(R.id.btn_delete_comment);
		mCancelBtn = (Button) dialog.findViewById(R.id.btn_cancel_reply);
	}

	public void showDialog()
	{
		dialog.show();
	}

	/**
	 * The label is resolved through the activity, so the id must name an existing string resource
	 * or getString throws Resources.NotFoundException.
	 */
	public void setReplyText(int stringId){
		mReplyBtn.setText(mActivity.getString(stringId));
	}
	public void setDeleteText(int stringId){
		mDeleteBtn.setText(mActivity.getString(stringId));
	}

	public void setCancelBtnVisibility(boolean isShow){
		if (isShow){
			mCancelBtn.setVisibility(View.VISIBLE);
		} else {
			mCancelBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns this for chaining. The listener is invoked without a null check, so it must be
	 * non-null before reply or delete is tapped.
	 */
	public DeleteCommentDialog setListener(OnClickListener listener)
	{
		mListener = listener;

		mReplyBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				mListener.onReplyClick();
			}
		});
		mDeleteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				mListener.onDeleteClick();
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return this;
	}

	public interface OnClickListener{
		void onReplyClick();
		void onDeleteClick();
	}
}
