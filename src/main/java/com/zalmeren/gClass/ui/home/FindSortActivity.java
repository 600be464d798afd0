/*
 * Hosts a four-tab pager (all, free, charge, exclusive), and each tab is a FindSortFragment whose
 * arguments carry the launch type, its tab constant and, for type 1, the starting category id. For
 * type 1 the title acts as a dropdown: the first tap fetches the category list over Volley, and
 * later taps reuse it to show a popup list. Picking a category renames the title and broadcasts
 * its id under "action.update.classify". The arrow icon and mIsSpread change only through
 * setTitleImg, which runs on a title tap, on popup dismissal, and when a load ends without showing
 * the popup. Type 3 adds an action-bar button that opens AllLearningCircleActivity.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.ClasPopLeftAdapter;
import com.zalmeren.gClass.bean.Classify;
import com.zalmeren.gClass.slidingtablayout.PagerItem;
import com.zalmeren.gClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.learningcircle.AllLearningCircleActivity;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.MyPopupWindow;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindSortActivity extends BaseActivity implements View.OnClickListener {
    private FindSortFragment mAllFragment;
    private FindSortFragment mFreeFragment;
    private FindSortFragment mChargeFragment;
    private FindSortFragment mExclusiveFragment;
    private ViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;
    private List<PagerItem> mTab = new ArrayList<>();
    /**
     * Launch mode read from the "type" extra, defaulting to 0; only 1, 2 and 3 set a title text,
     * and only 1 makes the title clickable.
     */
    private int mType;
    private TextView mTitleTv;
    private ClasPopLeftAdapter mClasPopAdapter;
    private MyPopupWindow mClassifyPopWindow;
    private View mTopV;
    /**
     * Category chosen at launch; it is preselected in the popup when the list loads and is passed
     * to the tabs only when mType is 1.
     */
    private int mClassifyID;
    private String mClassifyName;
    private TextView mFindMoreTv;

    /**
     * Sent to each tab's fragment as its "classify" argument, one constant per tab in tab order.
     */
    public static final int CLASSIFY_ALL = 0;
    public static final int CLASSIFY_FREE = 1;
    public static final int CLASSIFY_CHARGE = 2;
    public static final int CLASSIFY_EXCLUSIVE = 3;
    /**
     * True while the title shows the up arrow, meaning the popup is open or its list is loading.
     */
    private boolean mIsSpread = false;
    private ListView mClasAll;
    /**
     * Created in initClasPopMenu and shared with mClasPopAdapter, so it must be filled in place
     * (clear and addAll) rather than replaced.
     */
    private List<Classify> mSortList;//左侧类别list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_sort);
        mType = getIntent().getIntExtra("type", 0);
        mClassifyID = getIntent().getIntExtra("classifyID", 0);
        mClassifyName = getIntent().getStringExtra("classifyName");
        initView();
        // Must run in onCreate, because the title click handler reads mSortList.size() and would
        // fail if the list were still null.
        initClasPopMenu();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_new_actionbar_title);
        findViewById(R.id.tv_actionbar_title).setVisibility(View.GONE);
        mTitleTv.setVisibility(View.VISIBLE);
        if (mType == 2) {
            mTitleTv.setText("专题");
        } else if (mType == 1) {
            mTitleTv.setText(mClassifyName);
            // setCompoundDrawables draws nothing unless the drawable has bounds, hence the
            // explicit setBounds with the minimum size.
            Drawable down = getResources().getDrawable(R.drawable.arrow_down_black);
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            mTitleTv.setCompoundDrawables(null, null, down, null);
            mTitleTv.setCompoundDrawablePadding(DisplayUtil.dip2px(this, 8));
            mTitleTv.setOnClickListener(this);
        } else if (mType == 3) {
            mTitleTv.setText("名师学习圈");
        }
        mTopV = (View) findViewById(R.id.v_top_line);
        mViewPager = (ViewPager) findViewById(R.id.vp_topic_sort);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_topic_sort);
        mAllFragment = new FindSortFragment();
        mTab.add(new PagerItem("全部", mAllFragment));
        // Each tab gets its own Bundle; a shared one would leave every fragment with the last
        // "classify" value written.
        Bundle bundle = new Bundle();
        bundle.putInt("type", mType);
        bundle.putInt("classify", CLASSIFY_ALL);
        // Other types omit the key, so a fragment reading "classifyID" gets its default.
        if (mType == 1)
            bundle.putInt("classifyID", mClassifyID);
        mAllFragment.setArguments(bundle);
        mFreeFragment = new FindSortFragment();
        mTab.add(new PagerItem("免费", mFreeFragment));
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", mType);
        bundle2.putInt("classify", CLASSIFY_FREE);
        if (mType == 1)
            bundle2.putInt("classifyID", mClassifyID);
        mFreeFragment.setArguments(bundle2);
        mChargeFragment = new FindSortFragment();
        mTab.add(new PagerItem("收费", mChargeFragment));
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type", mType);
        bundle3.putInt("classify", CLASSIFY_CHARGE);
        if (mType == 1)
            bundle3.putInt("classifyID", mClassifyID);
        mChargeFragment.setArguments(bundle3);
        mExclusiveFragment = new FindSortFragment();
        mTab.add(new PagerItem("专属", mExclusiveFragment));
        Bundle bundle4 = new Bundle();
        bundle4.putInt("type", mType);
        bundle4.putInt("classify", CLASSIFY_EXCLUSIVE);
        if (mType == 1)
            bundle4.putInt("classifyID", mClassifyID);
        mExclusiveFragment.setArguments(bundle4);
        // The adapter reads mTab, so pages and tab titles follow the add order above: all, free,
        // charge, exclusive.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        if (mType == 3) {//名师学习圈
            mFindMoreTv = (TextView) findViewById(R.id.tv_submit_apply);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, DisplayUtil.dip2px(this, 15), 0);
            mFindMoreTv.setLayoutParams(params);
            mFindMoreTv.setText("发现更多");
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 15sp.
            mFindMoreTv.setTextSize(2, 15);
            mFindMoreTv.setVisibility(View.VISIBLE);
            // The listener sits on the right container, not on the text view, and onClick matches
            // that container's id.
            findViewById(R.id.fl_actionbar_right).setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_new_actionbar_title:
                // While mIsSpread is true, title taps do nothing; the state clears on dismissal or
                // when a load ends without a popup.
                if (!mIsSpread) {
                    // An empty list means no load has succeeded with items yet, so each such tap
                    // sends a new request.
                    if (mSortList.size() == 0) {
                        //加载左侧列表
                        getSortList();
                    } else {
                        showPop();
                    }
                    // Flips the arrow and mIsSpread as soon as the title is tapped, even when the
                    // list is still loading, so further title taps are ignored until the popup is
                    // dismissed or the load ends without showing it.
                    setTitleImg();
                }
                break;
            case R.id.fl_actionbar_right://发现更多
                startActivity(new Intent(this, AllLearningCircleActivity.class));
                break;
        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

    /**
     * Builds the popup once; later openings reuse this window, its list view and its adapter.
     */
    private void initClasPopMenu() {
        View popupwindow = LayoutInflater.from(this).inflate(R.layout.popwin_supplier_list, null);
        mClasAll = (ListView) popupwindow.findViewById(R.id.popwin_supplier_list_lv);
        mSortList = new ArrayList<>();
        mClassifyPopWindow = new MyPopupWindow(popupwindow, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mClassifyPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mClassifyPopWindow.setOutsideTouchable(false);
        mClassifyPopWindow.setFocusable(true);
        // Every dismissal, including one caused by picking an item, calls setTitleImg and turns
        // the arrow back down.
        mClassifyPopWindow.setOnDismissListener(new MyOnDismissListener());
        mClasAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title text changes right away, but the fragments change only through
                // whatever receiver listens for the broadcast below.
                mTitleTv.setText(mSortList.get(position).getName());
                mClassifyPopWindow.dismiss();

                //更新内容
                Intent intent = new Intent("action.update.classify");
                intent.putExtra("classifyId", mSortList.get(position).getId());
                sendBroadcast(intent);
                // The highlight is set after dismissal; it shows the next time showPop runs
                // notifyDataSetChanged.
                mClasPopAdapter.setSelectedPosition(position);
            }
        });
        mClasPopAdapter = new ClasPopLeftAdapter<>(mSortList, this);
        mClasAll.setAdapter(mClasPopAdapter);
    }

    /**
     * Sends the current access token with fixed paging parameters; on success it replaces
     * mSortList and opens the popup.
     */
    private void getSortList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "-1");
        String url = MyApplication.getInstance().getConfig().GET_LECTURE_CLASSIFY;
        StringJsonArrayRequest<Classify> request = new StringJsonArrayRequest<>(
                url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // With no popup showing, the arrow is reset so the user can tap the title to
                // retry.
                ToastUtil.showErrorNet(mContext);
                if (mIsSpread && !mClassifyPopWindow.isShowing())
                    setTitleImg();
            }
        }, new StringJsonArrayRequest.Listener<Classify>() {
            @Override
            public void onResponse(ArrayResult<Classify> result) {
                // A null result leaves mSortList unchanged and only shows a data-error toast.
                if (result == null)
                    ToastUtil.showErrorData(mContext);
                else {
                    // The shared parser decides whether the result may be used; when it returns
                    // false nothing here changes.
                    boolean canGoNext = Result.defaultParser(FindSortActivity.this, result, true);
                    if (canGoNext) {
                        if (result.getData() != null) {//更新分类列表
                            mSortList.clear();
                            mSortList.addAll(result.getData());
                            //显示当前选择的分类
                            for (int i = 0; i < result.getData().size(); i++) {
                                if (mSortList.get(i).getId() == mClassifyID) {
                                    mClasPopAdapter.setSelectedPosition(i);
                                    break;
                                }
                            }
                            // A non-null but empty list still opens an empty popup, and the next
                            // tap will request the list again.
                            showPop();
                        }
                    }
                }
                // Covers every path that did not open the popup (null result, parser refusal, null
                // data), so mIsSpread cannot stay true with nothing to dismiss.
                if (mIsSpread && !mClassifyPopWindow.isShowing())
                    setTitleImg();
            }
        }, Classify.class, params);
        addDefaultRequest(request);
    }

    /**
     * Anchored under the top line view with no offset, so the list drops from just below it.
     */
    private void showPop() {
        mClassifyPopWindow.showAsDropDown(mTopV, 0, 0);//显示
        mClassifyPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Refreshes the rows and the selected-row highlight from the current mSortList and adapter
        // selection.
        mClasPopAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles both the icon and the flag: when mIsSpread is false it shows the up arrow and sets
     * the flag true, otherwise it shows the down arrow and clears it. Calling it twice returns to
     * the starting state, so callers check mIsSpread first.
     */
    private void setTitleImg() {
        Drawable down;
        if (mIsSpread) {
            down = getResources().getDrawable(R.drawable.arrow_down_black);
        } else {
            down = getResources().getDrawable(R.drawable.arrow_up_black);
        }
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
        mTitleTv.setCompoundDrawables(null, null, down, null);
        mTitleTv.setCompoundDrawablePadding(DisplayUtil.dip2px(this, 8));
        mIsSpread = !mIsSpread;
    }

    //隐藏列表需要调用
    class MyOnDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Dismissal always follows an opening that set mIsSpread to true, so this call sets the
         * down arrow and clears the flag.
         */
        @Override
        public void onDismiss() {
            setTitleImg();
        }
    }
}
