/*
 * Renders one single-choice homework question from an ItemsBean. The HTML title loads into a
 * WebView, and each option becomes a ChooseLayout cell in a TableLayout, two cells per row. A
 * stored answer preselects the matching cell. A tap clears the previous cell, marks the tapped one
 * and reports its letter with the question position. mCurrentCl is the only selection state, so at
 * most one cell is chosen at any time, and bean must be set before init runs.
 */
package com.zalmeren.gClass.ui.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.message.WorkContent;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.view.ChooseLayout;

public class SingleChoiceLayout extends LinearLayout {
    private Context mContext;
    private TableLayout mTable;
    private WebView mTitleWv;
    private TableRow tableRow;
    /**
     * One shared LayoutParams instance is set on every option cell: width 1, height wrap content.
     */
    private TableRow.LayoutParams params = new TableRow.LayoutParams(1,
            TableRow.LayoutParams.WRAP_CONTENT);
    /**
     * The currently chosen cell, or null until a stored answer matches or the user taps.
     */
    private ChooseLayout mCurrentCl = null;
    private SingleChoiceListener mSingleChoiceListener;
    private WorkContent.ItemsBean bean;
    /**
     * Reported to the listener as questionId.
     */
    private int position;

    public SingleChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleChoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SingleChoiceLayout(Context context, WorkContent.ItemsBean bean, int pos) {
        super(context);
        this.bean = bean;
        this.position = pos;
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.homework_single_choice, this);
        mTitleWv = (WebView) findViewById(R.id.wv_homework_title);
        mTable = (TableLayout) findViewById(R.id.tl_single_choose);
        mTitleWv.loadDataWithBaseURL(null, bean.getItemTitle(), "text/html", "utf-8", null);
        if (bean.getOptions() != null && bean.getOptions().size() > 0) {
            // Options are laid out two per table row
            for (int i = 0; i < bean.getOptions().size(); ++i) {
                // With 5 options, new rows start at i = 0, 2 and 4.
                if (i % 2 == 0) {
                    tableRow = new TableRow(mContext);
                }
                final ChooseLayout textView = new ChooseLayout(mContext);
                textView.setChooseState(false);
                textView.setContent(bean.getOptions().get(i).getContent());
                textView.setLayoutParams(params);
                // The tag keeps the option index, which the click handler turns into a letter.
                textView.setTag(i);
                // With no stored answer every cell stays unchosen and mCurrentCl stays null.
                if (!TextUtils.isEmpty(bean.getAnswer())) {
                    // The cell whose index equals letterToNum of the stored answer becomes the
                    // preselected one.
                    if (StringUtils.letterToNum(bean.getAnswer()) == i) {
                        mCurrentCl = textView;
                        textView.setChooseState(true);
                    } else {
                        textView.setChooseState(false);
                    }
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrentCl != null) {
                            mCurrentCl.setChooseState(false);
                        }
                        textView.setChooseState(true);
                        mCurrentCl = textView;
                        if (mSingleChoiceListener != null && mCurrentCl != null) {
                            // The letter comes from the tag: tag 0 gives 'A', and tag 2 gives 2 +
                            // 'A' = 'C'.
                            mSingleChoiceListener.sendSingleChoiceContent(position, String.valueOf((char) ((Integer) (mCurrentCl.getTag()) + (int) 'A')));
                        }
                    }
                });
                tableRow.addView(textView);
                // A row is attached once it holds its second cell or takes the last option; 5
                // options attach rows at i = 1, 3 and 4, and the last row holds a single cell.
                if ((tableRow != null && i % 2 == 1) || i == bean.getOptions().size() - 1) {
                    mTable.addView(tableRow);
                }
            }
        }

    }

    public void setSingleChoiceListener(SingleChoiceListener singleChoiceListener) {
        this.mSingleChoiceListener = singleChoiceListener;
    }

    public interface SingleChoiceListener {
        void sendSingleChoiceContent(int questionId, String choice);
    }
}
