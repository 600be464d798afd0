/*
 * Shows per-question answer statistics for a test: a header with the test name and the submitted
 * and joined counts, then a list in which each row is one answer option. setTestDetailsBeanList
 * flattens every question's options into one list that the inner adapter shares. It tags each
 * option with its question index and puts the question text on the first option of each question.
 * The adapter reads that index back through the outer question list to build the numbered, typed
 * heading, the correct or wrong mark, the colored progress bar and the percentage text. A first
 * push replaces the cached questions, while a later push with flag "0" only refreshes the
 * percentages.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.message.TestDetailsBean;
import com.zalmeren.gClass.util.ViewHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持统计百分比
 */
public class TestStatisticsDetails extends FrameLayout
{
    /**
     * Questions cached from the last first push; each row looks up its question here by the
     * position stored on its option, so this list must stay in step with mTestOptionList.
     */
    private List<TestDetailsBean.ItemListBean> mTestDetailsBeanList = new ArrayList<>();
    /**
     * Flat list of every option of every question, in order; it is the adapter's own data list, so
     * it is cleared and refilled in place and never reassigned.
     */
    private List<TestDetailsBean.ItemListBean.OptionsBean> mTestOptionList = new ArrayList<>();
    private Context mContext;
    private TestStatisticsAdapter<TestDetailsBean.ItemListBean.OptionsBean> mTestAdapter;
    private TextView mTestTitleTV, mTestSubmitTV;
    private ListView mTestDetailsMLV;
    /**
     * Written by each getView call from that row's option, then used to index mTestDetailsBeanList
     * for that row only.
     */
    private int mCurrentPosition = 0;//当前考试列表的位置

    private final static String ITEM_TYPE_SINGLE_CHOICE = "1";// 单选题
    private final static String ITEM_TYPE_MULTIPLE_CHOICE = "2";// 多选题
    private final static String ITEM_TYPE_JUDGMENT = "3";// 判断题
    /**
     * Only "1" replaces the cached questions and only "0" copies new percentages; any other value
     * redraws the cached options unchanged.
     */
    private String mFirstFlag = "1";//首次推送标志位

    public TestStatisticsDetails(@NonNull Context context)
    {
        super (context);
        init (context);
    }

    public TestStatisticsDetails(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super (context, attrs);
        init (context);
    }

    public TestStatisticsDetails(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        init (context);
    }

    /**
     * All three constructors end here; inflating into this view and binding the adapter to
     * mTestOptionList must happen before any data is set.
     */
    private void init(final Context context)
    {
        mContext = context;

        LayoutInflater.from (mContext).inflate (R.layout.layout_teacher_test_statistics, this);

        mTestTitleTV = (TextView) this.findViewById (R.id.tv_test_title);
        mTestSubmitTV = (TextView) this.findViewById (R.id.tv_submit_number);
        mTestDetailsMLV = (ListView) this.findViewById (R.id.mlv_test_content);
        mTestAdapter = new TestStatisticsAdapter<TestDetailsBean.ItemListBean.OptionsBean> (mContext, mTestOptionList);
        mTestDetailsMLV.setAdapter (mTestAdapter);

    }


    /**
     * 赋值测试的答案内容
     *
     * @param testBean
     */
    public void setTestDetailsBeanList(TestDetailsBean testBean, String testName, String isFirstFlag)
    {
        // Rows are rebuilt from scratch on every call, so options from a previous push never
        // linger.
        mTestOptionList.clear ();
        mFirstFlag = isFirstFlag;
        if (mFirstFlag.equals ("1"))
        {
            mTestDetailsBeanList.clear ();
            mTestDetailsBeanList.addAll (testBean.getItemList ());
        }
        for (int i = 0; i < mTestDetailsBeanList.size (); i++)
        {
            // Row index that the first option of question i will get, used below to attach the
            // question title. Example: questions with 4 and 2 options give rows 0 to 5 with
            // positions 0,0,0,0,1,1 and titles on rows 0 and 4.
            int optionIndex = mTestOptionList.size ();
            if (i >= mTestDetailsBeanList.size ())
            {
                break;
            }
            for (int j = 0; j < mTestDetailsBeanList.get (i).getOptions ().size (); j++)
            {
                if (j >= mTestDetailsBeanList.get (i).getOptions ().size ())
                {
                    break;
                }
                TestDetailsBean.ItemListBean.OptionsBean optionsBean = mTestDetailsBeanList.get (i).getOptions ().get (j);
                // Stores the question index on the option so getView can find the question type
                // and the correct answers.
                optionsBean.setPosition (i);
                if (mFirstFlag.equals ("0"))
                {
                    // Percentages are matched by question and option index; when the new bean
                    // holds fewer options for this question, the break also leaves the remaining
                    // cached options out of the rows.
                    if (j >= testBean.getItemList ().get (i).getOptions ().size ())
                    {
                        break;
                    }
                    // Updates the cached option object itself, so the option objects reused as
                    // rows carry the new value.
                    optionsBean.setPercent (testBean.getItemList ().get (i).getOptions ().get (j).getPercent ());
                }

                mTestOptionList.add (optionsBean);
            }
            // Only the first row of each question gets a title, which makes getView show the
            // question heading once per question.
            mTestOptionList.get (optionIndex).setItem (mTestDetailsBeanList.get (i).getItemTitle ());
        }
        // Must follow the rebuild, since the adapter holds this same list instance.
        mTestAdapter.notifyDataSetChanged ();
        mTestTitleTV.setText (testName);
        //总数，提交数
        mTestSubmitTV.setText (String.format (this.getResources ().getString (R.string.test_set_submit_number),
                testBean.getSubmitNum (), testBean.getJoinNum ()));
    }

    /**
     * Reads the outer view's question list and mCurrentPosition directly, so it depends on being
     * this inner class; although generic, getView casts every item to OptionsBean.
     */
    class TestStatisticsAdapter<T> extends BaseAdapter
    {
        /**
         * Prepended to every HTML snippet so that p, div and span text renders white over the
         * transparent WebView background.
         */
        public static final String CSS_STYLE = "<style>* p {color:#FFFFFF;}div {color:#FFFFFF;}span {color:#FFFFFF;}</style>";

        private Context mContext;
        private List<T> mDataList;

        public TestStatisticsAdapter(Context context, List<T> dataList)
        {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount()
        {
            return mDataList.size ();
        }

        @Override
        public Object getItem(int i)
        {
            return mDataList.get (i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            TestDetailsBean.ItemListBean.OptionsBean testOptionsBean = (TestDetailsBean.ItemListBean.OptionsBean) getItem (i);
            if (view == null)
            {
                // Reused views are refilled below; every widget is set on each branch, so nothing
                // from a previous row carries over.
                view = LayoutInflater.from (mContext).inflate (R.layout.item_test_statistics, viewGroup, false);
            }

            WebView testContentWV = ViewHolder.get (view, R.id.wv_test_content);
            ImageView testStatusIV = ViewHolder.get (view, R.id.iv_test_option_is_correct);
            WebView testOptionWV = ViewHolder.get (view, R.id.wv_test_option_content);
            ProgressBar testProBar = ViewHolder.get (view, R.id.pb_test_option_selector);
            TextView testRate = ViewHolder.get (view, R.id.tv_test_submit_rate);

            TextView controlMarginTV = ViewHolder.get (view, R.id.tv_control_margin);

            testContentWV.setBackgroundColor (Color.TRANSPARENT);
            testOptionWV.setBackgroundColor (Color.TRANSPARENT);

            mCurrentPosition = testOptionsBean.getPosition ();
            if (!TextUtils.isEmpty (testOptionsBean.getItem ()))
            {
                String item = testOptionsBean.getItem ();
                // The heading is numbered from 1 by question index and labeled by type, so
                // position 2 of a multiple-choice question gives "3.(多选题)" plus the title; an
                // unknown type gets no prefix.
                if (mTestDetailsBeanList.get (mCurrentPosition).getItemType ().equals (ITEM_TYPE_SINGLE_CHOICE))
                {
                    item = String.valueOf (mCurrentPosition + 1) + ".(单选题)" + item;
                }
                else if (mTestDetailsBeanList.get (mCurrentPosition).getItemType ().equals (ITEM_TYPE_MULTIPLE_CHOICE))
                {
                    item = String.valueOf (mCurrentPosition + 1) + ".(多选题)" + item;
                }
                else if (mTestDetailsBeanList.get (mCurrentPosition).getItemType ().equals (ITEM_TYPE_JUDGMENT))
                {
                    item = String.valueOf (mCurrentPosition + 1) + ".(判断题)" + item;
                }
                // word-break:break-all lets long unbroken text wrap inside the WebView.
                item = "<span style=\"word-break:break-all\">" + item + "</span>";
                testContentWV.loadDataWithBaseURL (null, CSS_STYLE + item, "text/html", "utf-8", null);
                // measure(0, 0) measures the WebView with unspecified size specs.
                testContentWV.measure (0, 0);
                testContentWV.setVisibility (View.VISIBLE);
            }
            else
            {
                testContentWV.setVisibility (View.GONE);
            }

            // Correct answers come as a comma list of option ids. The option gets the correct icon
            // if any trimmed entry equals its id, and the error icon otherwise; for example, with
            // "A, C" option C is marked correct and option B wrong. An empty list clears the icon.
            if (!TextUtils.isEmpty (mTestDetailsBeanList.get (mCurrentPosition).getCorrectList ()))
            {
                String[] correctListString = mTestDetailsBeanList.get (mCurrentPosition).getCorrectList ().split (",");
                for (int k = 0; k < correctListString.length; k++)
                {
                    if (correctListString[k].trim ().equals (testOptionsBean.getOptionId ()))
                    {
                        testStatusIV.setBackgroundResource (R.drawable.test_correct);
                        break;
                    }
                    else
                    {
                        testStatusIV.setBackgroundResource (R.drawable.test_error);
                    }
                }
            }
            else
            {
                testStatusIV.setBackgroundResource (0);
            }

            //A、B、C、D颜色进度条不一样
            if (testOptionsBean.getOptionId ().equals ("A") || testOptionsBean.getOptionId ().equals ("E") || testOptionsBean.getOptionId ().equals ("0"))
            {
                // Ids A, E and "0" share the first color, B, F and "1" the second, and C the
                // third; every other id falls through to the fourth.
                testProBar.setProgressDrawable (ContextCompat.getDrawable (mContext, R.drawable.test_progressbar_bg_a));
            }
            else if (testOptionsBean.getOptionId ().equals ("B") || testOptionsBean.getOptionId ().equals ("F") || testOptionsBean.getOptionId ().equals ("1"))
            {
                testProBar.setProgressDrawable (ContextCompat.getDrawable (mContext, R.drawable.test_progressbar_bg_b));
            }
            else
            {
                if (testOptionsBean.getOptionId ().equals ("C"))
                {
                    testProBar.setProgressDrawable (ContextCompat.getDrawable (mContext, R.drawable.test_progressbar_bg_c));
                }
                else
                {
                    testProBar.setProgressDrawable (ContextCompat.getDrawable (mContext, R.drawable.test_progressbar_bg_d));
                }
            }

            // Judgment options show their content with no id prefix and collapse the margin
            // spacer. Other types prefix the id as "A." and keep the spacer's space while hiding
            // it.
            if (!mTestDetailsBeanList.get (mCurrentPosition).getItemType ().equals (ITEM_TYPE_JUDGMENT))
            {
                String optionContent = testOptionsBean.getContent ();

                optionContent = testOptionsBean.getOptionId () + "." + optionContent;
                optionContent = "<span style=\"word-break:break-all\">" + optionContent + "</span>";
                testOptionWV.loadDataWithBaseURL (null, CSS_STYLE + optionContent, "text/html", "utf-8", null);
                testOptionWV.measure (0, 0);
                controlMarginTV.setVisibility (View.INVISIBLE);
            }
            else
            {
                String optionContent = "<span style=\"word-break:break-all\">" + testOptionsBean.getContent () + "</span>";
                testOptionWV.loadDataWithBaseURL (null, CSS_STYLE + optionContent, "text/html", "utf-8", null);
                testOptionWV.measure (0, 0);
                controlMarginTV.setVisibility (View.GONE);
            }

            // Percent is a fraction of 1 scaled by 1000, so 0.25 gives progress 250.
            testProBar.setProgress ((int) (testOptionsBean.getPercent () * 1000));
            // An exact 1.0 is special-cased to print "100.0%".
            if (testOptionsBean.getPercent () == 1.0)
            {
                testRate.setText ("100.0%");
            }
            else
            {
                // Short values print as they are: 0.25 gives "25.0", which is 4 characters, so the
                // text is "25.0%"; 0.0 gives "0.0%".
                if (String.valueOf (testOptionsBean.getPercent () * 100.0).length () <= 4)
                {
                    testRate.setText (String.valueOf (testOptionsBean.getPercent () * 100.0) + "%");
                }
                else
                {
                    // one integer digit keeps "d.d", two keep "dd.d"
                    if (testOptionsBean.getPercent () * 100.0 < 10.0)
                    {
                        // Longer strings are truncated to one decimal. For example, 0.07*100.0
                        // prints as 7.000000000000001, but BigDecimal.valueOf(0.07) moved two
                        // places is 7 and scales to "7.0%"; 0.3333 becomes 33.33 and truncates to
                        // "33.3%".
                        testRate.setText (BigDecimal.valueOf (testOptionsBean.getPercent ()).movePointRight (2).setScale (1, RoundingMode.DOWN).toPlainString () + "%");
                    }
                    else
                    {
                        testRate.setText (BigDecimal.valueOf (testOptionsBean.getPercent ()).movePointRight (2).setScale (1, RoundingMode.DOWN).toPlainString () + "%");
                    }
                }
            }
            return view;
        }
    }
}
