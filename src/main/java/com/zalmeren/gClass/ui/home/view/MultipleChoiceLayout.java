/*
 * Renders a multiple-choice question: an HTML title, then the options as ChooseLayout cells placed
 * two per TableRow. A parallel List<Boolean> holds one flag per option. It is seeded from the
 * comma-separated saved answer and toggled on each tap. After every tap the same list object is
 * sent with this item's position, so a receiver that keeps it will see later toggles. Only the
 * constructor that takes a bean sets what init reads.
 */
package com.zalmeren.gClass.ui.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.message.WorkContent;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.view.ChooseLayout;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceLayout extends LinearLayout {
    private Context mContext;

    private WebView mTitleWv;
    private TableLayout mTable;
    private TableRow tableRow;
    /**
     * Index i matches option i and the tag on cell i; every option starts false before the saved
     * answer is applied.
     */
    private List<Boolean> mChoiceList = null;
    private WorkContent.ItemsBean bean;
    private int position;

    private MultipleChoiceListener mMultipleChoiceListener;

    private TableRow.LayoutParams params = new TableRow.LayoutParams(1,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    public MultipleChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultipleChoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MultipleChoiceLayout(Context context, WorkContent.ItemsBean bean, int position) {
        super(context);
        this.bean = bean;
        this.position = position;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(
                R.layout.homework_mutiple_choice, this);
        mTitleWv = (WebView) findViewById(R.id.wv_homework_title);
        mTable = (TableLayout) findViewById(R.id.tl_mutiple_choose);
        mTitleWv.loadDataWithBaseURL(null, bean.getItemTitle(), "text/html", "utf-8", null);
        mChoiceList = new ArrayList<>();
        for (int i = 0; i < bean.getOptions().size(); i++) {
            mChoiceList.add(false);
        }
        // Each comma-separated piece is mapped by StringUtils.letterToNum to an index, and that
        // flag is set to true. The index must lie from 0 to the option count minus 1, or set
        // throws IndexOutOfBoundsException.
        if(!TextUtils.isEmpty(bean.getAnswer())){
            String[] answers = bean.getAnswer().split(",");
            for (int i = 0; i < answers.length; i++) {
                Log.i("aaa","answer:" + StringUtils.letterToNum(answers[i]));
                mChoiceList.set(StringUtils.letterToNum(answers[i]), true);

            }
        }
        if (bean.getOptions() != null && bean.getOptions().size() > 0) {
            for (int i = 0; i < bean.getOptions().size(); i++) {
                // A new row starts at each even index. With 5 options the rows hold {0,1}, {2,3}
                // and {4}.
                if (i % 2 == 0) {
                    tableRow = new TableRow(mContext);

                }
                final ChooseLayout textView = new ChooseLayout(mContext);
                textView.setChooseState(false);
                textView.setContent(bean.getOptions().get(i).getContent());
                textView.setLayoutParams(params);
                // The tag carries the option index so the shared click handler can find the
                // matching flag.
                textView.setTag(i);

                if(mChoiceList.get(i)){
                textView.setChooseState(true);
                }else{
                    textView.setChooseState(false);
                }


                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Flips the flag and the cell's look together, so the list and the screen
                        // stay in step.
                        if (mChoiceList.get((int) v.getTag())) {
                            textView.setChooseState(false);
                            mChoiceList.set((int) v.getTag(),false);
                        } else {
                            textView.setChooseState(true);
                            mChoiceList.set((int) v.getTag(),true);
                        }
                        if (mMultipleChoiceListener != null) {
                            mMultipleChoiceListener.sendMultipleChoiceContent(position,mChoiceList);
                        }
                    }

                });
                tableRow.addView(textView);

                // Because && binds tighter than ||, a row is added when it is full (odd index) or
                // at the last option. With 5 options this happens after i = 1, 3 and 4, so no row
                // is added twice.
                if (tableRow != null && i % 2 == 1
                        || i == bean.getOptions().size() - 1) {
                    mTable.addView(tableRow);
                }

            }
        }

    }

    public void setMultipleChoiceListener(MultipleChoiceListener listener) {
        mMultipleChoiceListener = listener;
    }

    public interface MultipleChoiceListener {
        void sendMultipleChoiceContent(int position,List<Boolean> isChecked);
    }
}
