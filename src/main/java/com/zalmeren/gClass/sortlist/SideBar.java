/*
 * Draws the 27 LETTERS stacked in equal rows that fill the view's height; a letter is black when
 * it is in mExist and mDefaultColor otherwise. A touch maps its y position to a row. While the
 * finger is down, that row's letter goes to mTextDialog and to the listener. On up or cancel the
 * dialog is hidden.
 */
package com.zalmeren.gClass.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The letter index beside a sorted list: A to Z and #; the letters that the list holds are drawn dark, the
 * touched one is told to the listener and shown in the text view.
 */
public class SideBar extends View {
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Set<String> mExist = new HashSet<>();
	private int mDefaultColor = Color.GRAY;
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener mListener;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setDefaultColor(String color) {
		mDefaultColor = Color.parseColor(color);
		invalidate();
	}

	public void setTextSize(int px) {
		mPaint.setTextSize(px);
		invalidate();
	}

	/**
	 * Upper-cased so that "a" matches "A" in onDraw; the set ignores a letter that is added twice.
	 */
	public void addExist(String letter) {
		mExist.add(letter.toUpperCase(Locale.ROOT));
		invalidate();
	}

	public void clearExist() {
		mExist.clear();
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Height of one row; for example, 540 px / 27 = 20 px.
		float height = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(mExist.contains(LETTERS[i]) ? Color.BLACK : mDefaultColor);
			// The baseline sits three quarters of the way down the row; with 20 px rows, "A" is
			// drawn at y 15.
			canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - height / 4, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales y to a row; for example, y 250 of 540 gives 250 / 540 * 27 = 12.5, truncated to
		// 12, which is "M".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
		if (mTextDialog != null) {
			// Updated on every event, so the dialog shows during down and move and hides on up or
			// cancel.
			mTextDialog.setVisibility(up ? View.INVISIBLE : View.VISIBLE);
		}
		// Rows outside 0..26 are ignored, such as index 27 from a touch below the bottom edge.
		if (!up && index >= 0 && index < LETTERS.length) {
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
			}
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
