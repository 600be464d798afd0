/*
 * A reply dialog anchored to the bottom of the screen: show() stretches the window to full width
 * at the bottom and raises the soft keyboard after a short delay. The send button reads the
 * trimmed text and hands it to a listener. Blank input only produces a toast. Valid input closes
 * the dialog first and then calls the listener.
 */
package com.zalmeren.gClass.ui.home.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyCommentDialog extends Dialog {
    private EditText mReplyEt;
    private Button mSendBtn;
    private ReplyCommentDialogListener mReplyCommentDialogListener;
    private InputMethodManager mInputManager;
    private Context mContext;
    /**
     * Holds the trimmed text from the latest send click and is overwritten on every click.
     */
    private String mContent;

    public void setReplyCommentDialogListener(ReplyCommentDialogListener replyCommentDialogListener) {
        this.mReplyCommentDialogListener = replyCommentDialogListener;
    }

    public ReplyCommentDialog(Context context) {
        super(context, R.style.ReplyDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reply_comment);
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * The views exist only once onCreate has inflated the layout, so every later use of mReplyEt
     * depends on this having run.
     */
    private void initView() {
        mReplyEt = (EditText) findViewById(R.id.et_reply);
        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a send click does nothing at all: no toast, no dismiss.
                if (mReplyCommentDialogListener != null){
                    // Trimming means input made only of spaces counts as empty and triggers the
                    // toast.
                    mContent = mReplyEt.getText().toString().trim();
                    if (TextUtils.isEmpty(mContent)) {
                        ToastUtil.showToast(mContext, "请填写内容再回复");
                    }else {
                        // The dialog is already dismissed by the time the listener receives the
                        // text.
                        dismiss();
                        mReplyCommentDialogListener.onSendClick(mContent);
                    }
                }
            }
        });
    }

    /**
     * mReplyEt is assigned in onCreate, so call this after show() has created the dialog; a
     * nickName of "Tom" gives the fixed prefix, then "Tom", then a colon.
     */
    public void setHintText(String nickName) {
        SpannableString sp = new SpannableString("回复" + nickName + ":");
        mReplyEt.setHint(sp);
    }

    @Override
    public void show() {
        super.show();
        // The layout is reapplied on every show, after super.show(), so the window spans the full
        // width, wraps its content height and sits at the bottom with no decor padding.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width= WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity= Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
        mInputManager = (InputMethodManager) mReplyEt.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Show the soft keyboard after a short delay so the dialog window is ready
        final Timer t = new Timer();
        // The task runs once, 200 ms later, on the Timer's own background thread, then cancels its
        // Timer so that thread ends.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mReplyEt, 0);
                t.cancel();
            }
        }, 200);
    }

    /**
     * Receives only trimmed, non-empty text.
     */
    public interface ReplyCommentDialogListener {
        public void onSendClick(String content);
    }
}
