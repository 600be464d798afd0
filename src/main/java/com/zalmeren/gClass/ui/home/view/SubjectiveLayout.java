/*
 * Renders one subjective homework question: the HTML title from the bean loads into a WebView, and
 * a free-text field is prefilled with any saved answer. After construction, every edit pushes the
 * whole current text to the listener together with the question position. The listener therefore
 * always ends up with the latest text. init reads bean, so that field must be set before init
 * runs.
 */
package com.zalmeren.gClass.ui.home.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.message.WorkContent;

public class SubjectiveLayout extends LinearLayout {
    private Context mContext;
    private WebView mTitleWv;
    private EditText mContentEt;
    private WorkContent.ItemsBean bean;
    private int position;
    private SubjectiveListener mSubjectiveListener;

    public SubjectiveLayout(Context context, WorkContent.ItemsBean bean, int pos) {
        super(context);
        this.bean = bean;
        this.position = pos;
        init(context);
    }

    public SubjectiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubjectiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.homework_subjective, this);
        mTitleWv = (WebView) findViewById(R.id.wv_homework_title);
        mContentEt = (EditText) findViewById(R.id.submit_content);
        mTitleWv.loadDataWithBaseURL(null, bean.getItemTitle(), "text/html", "utf-8", null);
        // The prefill happens before the watcher is attached, so the saved answer is not reported
        // back as an edit; a null or empty answer leaves the field blank.
        if (!TextUtils.isEmpty(bean.getAnswer())) {
            mContentEt.setText(bean.getAnswer());
        }
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reports the full text, including an empty string when the field
                // is cleared.
                if (mSubjectiveListener != null) {
                    // position is passed as questionId.
                    mSubjectiveListener.sendSubjectiveContent(position, s.toString());
                }
            }
        });
    }

    /**
     * Only edits made after this call are reported; earlier ones are not replayed.
     */
    public void setSubjectiveListener(SubjectiveListener subjectiveListener) {
        this.mSubjectiveListener = subjectiveListener;
    }

    public interface SubjectiveListener {
        void sendSubjectiveContent(int questionId, String content);
    }
}
