/*
 * Builds the bottom chat input bar for a live-chat screen: a text field, a send button, a
 * collapsible tools panel and, in landscape mode, a chat-content button. Taps on all of these go
 * through one onClick switch, which shows or hides the tools panel and the soft keyboard and then
 * calls the optional CommentBottomListener. Every listener call is null-checked, so the bar works
 * without one, but Send then does nothing. The commentOrientation attribute picks the mode: 1 is
 * portrait and 2 is landscape. A text watcher records whether the field holds text.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.ToastUtil;

/**
 * 直播聊天底部
 */
public class ZGCommentBottomView extends LinearLayout implements
		View.OnClickListener {

	private Context mContext;
	private EditText mChatEdit;
	private Button mSendBtn;
	private InputMethodManager mInputManager;

	private LinearLayout mMoreFunctionLL;

	private ImageButton mChatContent;
	private ImageButton mExitFullScreen;
	private Handler mHandler = new Handler();

	private CommentBottomListener mBottomListener;

	private int mDelayTime = 0;

	/** 1为竖屏 2为横屏 */
	private int mOrientation = 1;
	private int mBackgroundColor = Color.WHITE;

	/**
	 * Values for mRightView: the tools ("more") state when the field is empty, and the send state
	 * when it has text.
	 */
	private static final int RIGHT_VIEW_MORE = 0;// 更多
	private static final int RIGHT_VIEW_SNED = 1;// 发送

	public ZGCommentBottomView(Context context) {
		this(context, null);
	}

	public ZGCommentBottomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Field initializers run before the constructor body, so init() already sees RIGHT_VIEW_MORE
	 * and mHasGiftBtn set to true.
	 */
	private int mRightView = RIGHT_VIEW_MORE;
	private boolean mHasGiftBtn = true;

	public ZGCommentBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ZGCommentBottomView, defStyle, 0);
		// Defaults to 1 (portrait) and to a white background when the attributes are absent.
		mOrientation = a.getInt(R.styleable.ZGCommentBottomView_commentOrientation, 1);
		mBackgroundColor = a.getColor(R.styleable.ZGCommentBottomView_commentViewBackground, Color.WHITE);
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mInputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mDelayTime = mContext.getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		LayoutInflater.from(mContext).inflate(R.layout.comment_bottom_zg, this);
		View commentBottom = findViewById(R.id.comment_bottom_zg);
		commentBottom.setBackgroundColor(mBackgroundColor);

		mChatEdit = (EditText) findViewById(R.id.chat_edit);
		mSendBtn = (Button) findViewById(R.id.send_btn);

		mMoreFunctionLL = (LinearLayout) findViewById(R.id.chat_zg_tools_view);
		mChatContent = (ImageButton) findViewById(R.id.btn_chat_content);
		mExitFullScreen = (ImageButton) findViewById(R.id.btn_exit_full_screen);

		// For any other orientation value, both buttons keep their layout visibility and get no
		// click listener. In portrait they are hidden and also get no listener.
		if (mOrientation == 1) {
			mChatContent.setVisibility(View.GONE);
			mExitFullScreen.setVisibility(View.GONE);
		} else if (mOrientation == 2) {
			mChatContent.setVisibility(View.VISIBLE);
			mExitFullScreen.setVisibility(View.GONE);
			mChatContent.setOnClickListener(this);
			mExitFullScreen.setOnClickListener(this);
		}
		// 发送按钮监听
		mSendBtn.setOnClickListener(this);
		// 输入框点击监听
		mChatEdit.setOnClickListener(this);
		mChatEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean bHandled = false;
						// Only the Done action hides the keyboard and is consumed; other actions
						// return false so the default editor handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							mInputManager.hideSoftInputFromWindow(
									mChatEdit.getApplicationWindowToken(), 0);
							bHandled = true;
						}
						return bHandled;
					}
				});
		// 照片，拍摄，礼物，道具
		findViewById(R.id.im_photo_tv).setOnClickListener(this);
		findViewById(R.id.im_camera_tv).setOnClickListener(this);
		findViewById(R.id.im_gift_tv).setOnClickListener(this);
		findViewById(R.id.im_more_tv).setOnClickListener(this);
		// 输入框触屏监听
		mChatEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mChatEdit.requestFocus();
				// Returns false so the EditText still handles the touch itself, for cursor
				// placement and the click that reaches onClick.
				return false;
			}
		});
		mChatEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text is tracked only while the gift button is enabled: any non-empty text
				// switches the state to send and empty text switches it back.
				if (mHasGiftBtn) {
					int currentView = RIGHT_VIEW_MORE;
					int length = s.length();
					if (length > 0) {
						currentView = RIGHT_VIEW_SNED;
					}
					if (currentView != mRightView) {
						mRightView = currentView;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Shows the send button when there is no gift button; setHasGiftBtn repeats this when
		// called later.
		if (!mHasGiftBtn) {
			mSendBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setHasGiftBtn(boolean hasGift) {
		mHasGiftBtn = hasGift;
		if (!mHasGiftBtn) {
			mSendBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// The field is focusable only while the window has focus, and the focus change is passed
		// on to the superclass afterwards.
		mChatEdit.setFocusable(hasWindowFocus);
		mChatEdit.setFocusableInTouchMode(hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Sets visibility only when it differs from the request; INVISIBLE counts as showing, so
	 * hiding it sets GONE.
	 */
	private void changeMoreLayout(boolean show) {
		boolean isShowing = false;
		if (mMoreFunctionLL.getVisibility() != View.GONE) {
			isShowing = true;
		}
		if (isShowing != show) {
			if (show) {
				mMoreFunctionLL.setVisibility(View.VISIBLE);
			} else {
				mMoreFunctionLL.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Toggles the panel and always hides the keyboard first, so the panel and the keyboard are not
	 * shown together.
	 */
	private void changeMoreLayout() {
		boolean isShowing = false;
		if (mMoreFunctionLL.getVisibility() != View.GONE) {
			isShowing = true;
		}
		mInputManager.hideSoftInputFromWindow(
				mChatEdit.getApplicationWindowToken(), 0);
		if (isShowing) {
			mMoreFunctionLL.setVisibility(View.GONE);
		} else {
			mMoreFunctionLL.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat_content:
			mInputManager.hideSoftInputFromWindow(
					mChatEdit.getApplicationWindowToken(), 0);
			mMoreFunctionLL.setVisibility(View.GONE);
			if (mBottomListener != null) {
				mBottomListener.onAutoShowHideChatContent();
			}
			break;
		case R.id.more_btn:
			changeMoreLayout();
			if (mBottomListener != null) {
				mBottomListener.onHideChatContent();
			}
			break;
		case R.id.chat_edit:
			// Tapping the field collapses the tools panel before the keyboard takes over, then
			// tells the listener.
			changeMoreLayout(false);
			if (mBottomListener != null) {
				mBottomListener.onEditClickListener();
			}
			break;
		case R.id.send_btn:
			if (mBottomListener != null) {
				// Trims the text and shows a toast when it is empty. Otherwise it sends the text,
				// clears the field and hides the keyboard; with no listener the button does
				// nothing.
				String string = mChatEdit.getText().toString().trim();
				if (TextUtils.isEmpty(string) || string.trim().equals("")) {
					ToastUtil.showToast(mContext, R.string.communication_null);
				} else {
					mBottomListener.sendText(string);
					mChatEdit.setText("");
					mInputManager.hideSoftInputFromWindow(
							mChatEdit.getApplicationWindowToken(), 0);
				}
			}
			break;
		case R.id.im_photo_tv:
			changeMoreLayout();
			break;
		case R.id.im_camera_tv:
			changeMoreLayout();
			break;
		case R.id.im_gift_tv:
			changeMoreLayout();
			break;
		case R.id.im_more_tv:
			changeMoreLayout();
			break;
		case R.id.btn_exit_full_screen:
			if (mBottomListener != null) {
				mBottomListener.onExitFullScreen();
			}
			break;
		}
	}

	public View getChatEdit() {
		return mChatEdit;
	}

	public void setHint(String hint) {
		mChatEdit.setHint(hint);
	}

	public void show(String hint) {
		mChatEdit.setHint(hint);
		// toggleSoftInput switches the keyboard state instead of forcing it open, so calling this
		// while the keyboard is showing can hide it.
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void show() {
		mChatEdit.requestFocus();
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Puts the bar back in its idle state: tools panel collapsed and keyboard hidden.
	 */
	public void reset() {
		changeMoreLayout(false);
		mInputManager.hideSoftInputFromWindow(
				mChatEdit.getApplicationWindowToken(), 0);
	}

	public void setCommentBottomListener(CommentBottomListener listener) {
		mBottomListener = listener;
	}

	/**
	 * 点击监听
	 */
	public interface CommentBottomListener {
		void sendText(String text);

		void onEditClickListener();

		void onHideChatContent();

		void onAutoShowHideChatContent();

		void onAutoShowHideCommentBottomView();

		void onExitFullScreen();

		/**
		 * 点击礼物按钮
		 */
		void onGiftClick();
	}
}
