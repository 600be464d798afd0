/*
 * Builds a rating dialog with five star images and a text box, and hands the chosen star count and
 * the trimmed text to a callback once both are present. The constructor inflates the layout and
 * routes the star taps to this class's onClick, which keeps the rating in mStarNum. setListener
 * then wires the cancel and submit buttons, so neither responds until it has been called. Submit
 * checks the rating first and then the text, shows a toast for whichever is missing, and dismisses
 * and calls back only when both pass.
 */
package com.zalmeren.gClass.ui.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.ToastUtil;

public class AddCommentDialog implements View.OnClickListener
{
	private Activity				mActivity;
	private Dialog                  dialog;
	private OnClickListener         mListener;

	private ImageView mStarOneIv;
	private ImageView mStarTwoIv;
	private ImageView mStarThreeIv;
	private ImageView mStarFourIv;
	private ImageView mStarFiveIv;

	private EditText mContentEt;
	private TextView cancelTv;
	private TextView sureTv;
	private String mContent;

	private static final int MAX_NUM = 100;

	/**
	 * Range 0 to 5; it stays 0 until a star is tapped, and 0 is the value submit treats as not yet
	 * rated.
	 */
	private int mStarNum = 0;

	private long lastToast = 0;

	public AddCommentDialog(Activity mActivity)
	{
		this.mActivity = mActivity;
		init();
	}

	/**
	 * Must complete before setListener, because setListener attaches handlers to cancelTv and
	 * sureTv, which are looked up here.
	 */
	private void init()
	{
		dialog = new Dialog(mActivity,R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_add_comment);

		mStarOneIv = (ImageView)dialog.findViewById(R.id.iv_star_one);
		mStarTwoIv = (ImageView)dialog.findViewById(R.id.iv_star_two);
		mStarThreeIv = (ImageView)dialog.findViewById(R.id.iv_star_three);
		mStarFourIv = (ImageView)dialog.findViewById(R.id.iv_star_four);
		mStarFiveIv = (ImageView)dialog.findViewById(R.id.iv_star_five);
		mStarOneIv.setOnClickListener(this);
		mStarTwoIv.setOnClickListener(this);
		mStarThreeIv.setOnClickListener(this);
		mStarFourIv.setOnClickListener(this);
		mStarFiveIv.setOnClickListener(this);

		mContentEt = (EditText)dialog.findViewById(R.id.et_comment_into);
		cancelTv= (TextView)dialog.findViewById(R.id.tv_next_comment);
		sureTv = (TextView)dialog.findViewById(R.id.tv_sure);
	}

	public void showDialog()
	{
		dialog.show();
	}

	@Override
	public void onClick(View v)
	{
		// Each star case sets the count to its own position and paints that many stars pressed and
		// the rest normal. Tapping the third star gives mStarNum 3, with stars one to three
		// pressed and four and five normal. A later tap replaces the rating, so it can also be
		// lowered. Any other id falls through to default and changes nothing.
		switch (v.getId())
		{
			case R.id.iv_star_one:
				mStarNum = 1;
				mStarOneIv.setImageResource(R.drawable.comment_press);
				mStarTwoIv.setImageResource(R.drawable.comment_normal);
				mStarThreeIv.setImageResource(R.drawable.comment_normal);
				mStarFourIv.setImageResource(R.drawable.comment_normal);
				mStarFiveIv.setImageResource(R.drawable.comment_normal);
				break;
			case R.id.iv_star_two:
				mStarNum = 2;
				mStarOneIv.setImageResource(R.drawable.comment_press);
				mStarTwoIv.setImageResource(R.drawable.comment_press);
				mStarThreeIv.setImageResource(R.drawable.comment_normal);
				mStarFourIv.setImageResource(R.drawable.comment_normal);
				mStarFiveIv.setImageResource(R.drawable.comment_normal);
				break;
			case R.id.iv_star_three:
				mStarNum = 3;
				mStarOneIv.setImageResource(R.drawable.comment_press);
				mStarTwoIv.setImageResource(R.drawable.comment_press);
				mStarThreeIv.setImageResource(R.drawable.comment_press);
				mStarFourIv.setImageResource(R.drawable.comment_normal);
				mStarFiveIv.setImageResource(R.drawable.comment_normal);
				break;
			case R.id.iv_star_four:
				mStarNum = 4;
				mStarOneIv.setImageResource(R.drawable.comment_press);
				mStarTwoIv.setImageResource(R.drawable.comment_press);
				mStarThreeIv.setImageResource(R.drawable.comment_press);
				mStarFourIv.setImageResource(R.drawable.comment_press);
				mStarFiveIv.setImageResource(R.drawable.comment_normal);
				break;
			case R.id.iv_star_five:
				mStarNum = 5;
				mStarOneIv.setImageResource(R.drawable.comment_press);
				mStarTwoIv.setImageResource(R.drawable.comment_press);
				mStarThreeIv.setImageResource(R.drawable.comment_press);
				mStarFourIv.setImageResource(R.drawable.comment_press);
				mStarFiveIv.setImageResource(R.drawable.comment_press);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns this so it can be chained after the constructor. The listener is called without a
	 * null check, so a non-null listener is required for a valid submit.
	 */
	public AddCommentDialog setListener(OnClickListener listener)
	{
		mListener = listener;

		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rating is checked before the text is read, so an unrated submit shows only
				// the rating toast.
				if(mStarNum == 0){
					ToastUtil.showToast(mActivity,"请评分后再提交");
				} else {
					// Trimming means text made only of whitespace counts as empty and is rejected.
					mContent = mContentEt.getText().toString().trim();
					if (TextUtils.isEmpty(mContent)) {
						ToastUtil.showToast(mActivity,"请评价后再提交");
					} else {

						// The dialog is closed before the callback runs, so the callback sees it
						// already dismissed.
						dialog.dismiss();
						mListener.onSubmitClick(mStarNum, mContent);
					}
				}


			}
		});

		return this;
	}

	/**
	 * Receives a star count from 1 to 5 and non-empty trimmed text, because submit enforces both
	 * before calling.
	 */
	public interface OnClickListener{
		void onSubmitClick(int starNum, String mContent);
	}
}
