/*
 * Shows the user's orders in three swipeable tabs, each an AllOrdersFragment given a payState
 * argument that selects all, unpaid or finished orders. initView builds the tabs into mTab in
 * display order, and a pager adapter serves the fragments and their titles from that list.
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
MyOrdersActivity extends BaseActivity implements View.OnClickListener
{
    private TextView mTitleTv;
    private ViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;
    private List<PagerItem> mTab = new ArrayList<>();

    private AllOrdersFragment mNoPayFragment, mFinishFragment, mAllFragment;
    /**
     * payState values passed to AllOrdersFragment; they do not follow tab order, which is all (2),
     * unpaid (0), finished (1).
     */
    public static final int NO_PAY = 0, PAY_FINISH = 1, ALL_ORDERS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        initView();
    }

    private void initView()
    {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("我的订单");

        mViewPager = (ViewPager) findViewById(R.id.vp_order);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_order_tabbar);

        // Added first, so the all-orders tab is pager position 0 and the one shown when the screen
        // opens.
        mAllFragment = new AllOrdersFragment();
        mTab.add(new PagerItem("全部", mAllFragment));
        Bundle bundle = new Bundle();
        bundle.putInt("payState", ALL_ORDERS);
        mAllFragment.setArguments(bundle);

        mNoPayFragment = new AllOrdersFragment();
        mTab.add(new PagerItem("待付款", mNoPayFragment));
        // Each fragment gets its own Bundle, since setArguments keeps the Bundle it is given.
        bundle = new Bundle();
        bundle.putInt("payState", NO_PAY);
        mNoPayFragment.setArguments(bundle);

        mFinishFragment = new AllOrdersFragment();
        mTab.add(new PagerItem("已完成", mFinishFragment));
        bundle = new Bundle();
        bundle.putInt("payState", PAY_FINISH);
        mFinishFragment.setArguments(bundle);

        // All three payState arguments are set before the adapter is attached, so every fragment
        // has its argument when the pager first asks for it.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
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



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns the prebuilt fragments and their titles straight from mTab by position, so tab count
     * and order follow that list.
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
