/*
 * Shows the user's purchases as three swipeable tabs, each a BoughtFragment told its category by
 * an itemType argument of 1, 2 or 3. onCreate reads the launching intent's itemId, itemType and
 * two hide flags. initView then builds the tabs in a fixed order and hands them to a ViewPager
 * whose adapter reads the shared mTab list. Only the tab whose category equals the intent's
 * itemType receives the itemId and hide flags.
 */
package com.zalmeren.gClass.ui.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.slidingtablayout.PagerItem;
import com.zalmeren.gClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.gClass.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class
HaveBoughtActivity extends BaseActivity implements View.OnClickListener
{
    private TextView mTitleTv;
    private ViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;
    private List<PagerItem> mTab = new ArrayList<>();

    private BoughtFragment mLecutreFragment,mTopicFragment,
            mCircleFragment;
    /**
     * Both flags default to false when the intent lacks them; this class only forwards them into
     * one fragment's arguments.
     */
    private boolean mIsHideCircle = false, mIsHideAll;
    /**
     * Zero when the intent has no itemType extra, which matches none of the three tabs, so no
     * fragment then gets an itemId.
     */
    private int mItemType;
    private String mItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_bought);

        mItemId = getIntent().getStringExtra("itemId");
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        mItemType = getIntent().getIntExtra("itemType", 0);

        initView();
    }

    private void initView()
    {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("我的已购");

        mViewPager = (ViewPager) findViewById(R.id.vp_order);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_order_tabbar);

        // Tabs are appended in order, so list index is pager position: the itemType 1 tab sits at
        // position 0, type 2 at 1 and type 3 at 2.
        mLecutreFragment = new BoughtFragment();
        mTab.add(new PagerItem("讲座", mLecutreFragment));
        Bundle bundle = new Bundle();
        bundle.putInt("itemType", 1);
        // Example: launched with itemType 2, this check fails, so this bundle holds only itemType
        // 1 and the second tab's bundle gets the itemId and flags.
        if (mItemType == 1) {
            bundle.putString("itemId", mItemId);
            bundle.putBoolean("hideCircle", mIsHideCircle);
            bundle.putBoolean("hideAll", mIsHideAll);
        }
        mLecutreFragment.setArguments(bundle);

        mTopicFragment = new BoughtFragment();
        mTab.add(new PagerItem("专题", mTopicFragment));
        // A fresh Bundle per fragment is needed because setArguments keeps the Bundle it is given,
        // so reusing one would overwrite the earlier fragment's itemType.
        bundle = new Bundle();
        bundle.putInt("itemType", 2);
        if (mItemType == 2) {
            bundle.putString("itemId", mItemId);
            bundle.putBoolean("hideCircle", mIsHideCircle);
            bundle.putBoolean("hideAll", mIsHideAll);
        }
        mTopicFragment.setArguments(bundle);

        mCircleFragment = new BoughtFragment();
        mTab.add(new PagerItem("会员", mCircleFragment));
        bundle = new Bundle();
        bundle.putInt("itemType", 3);
        if (mItemType == 3) {
            bundle.putString("itemId", mItemId);
            bundle.putBoolean("hideCircle", mIsHideCircle);
            bundle.putBoolean("hideAll", mIsHideAll);
        }
        mCircleFragment.setArguments(bundle);

        // Every fragment's arguments are set before the adapter exists, so each has them when the
        // pager attaches it.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The tab strip is linked after the adapter is set; the adapter's getTabName supplies each
        // tab's title from mTab.
        mTabLayout.setViewPager(mViewPager);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serves the fragments prebuilt in mTab instead of creating new ones, and doubles as the tab
     * strip's title source; positions index straight into mTab, so tab count and order follow that
     * list.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements
            OrderSlidingTabLayout.TabItemName
    {
        public ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mTab.get(position).getFragment();
        }

        @Override
        public int getCount()
        {
            return mTab.size();
        }

        @Override
        public String getTabName(int position)
        {
            return mTab.get(position).getTitle();
        }
    }
}
