/*
 * Shows a full-screen, two-page guide in a ViewPager that touching outside cannot dismiss. init
 * inflates both pages, positions the menu image on the first page from the screen width, and hands
 * the views to the adapter. setListener wires the first page's next image to move to the second
 * page and the second page's close image to dismiss; both then notify the listener. No click
 * handlers exist until setListener is called.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.LeadDialogAdapter;
import com.zalmeren.gClass.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordLeadDialog {

    private Activity mActivity;
    private Dialog dialog;
    private ViewPager viewPager;
    private OnClickListener mListener;
    private LeadDialogAdapter mAdapter;
    private ImageView mLeadNextIv, mLeadCloseIv;
    private ImageView mLeadMenuIv, mLeadContentIv;

    public RecordLeadDialog(Activity activity)
    {
        mActivity = activity;
        init();
    }

    private void init()
    {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.record_lead_dialog);
        // Zero decor padding plus match-parent width and height let the window fill the screen
        // instead of taking the theme's default size.
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp1 = win.getAttributes();
        lp1.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp1.height = FrameLayout.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp1);


        viewPager = (ViewPager) dialog.findViewById(R.id.vp_lead);
        // Pages are inflated without a parent and passed to the adapter as ready views.
        View v1 = LayoutInflater.from(mActivity).inflate(R.layout.record_lead_first_dialog, null);
        mLeadMenuIv = (ImageView) v1.findViewById(R.id.iv_lead_menu);
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels, used only for the margin below.
        int width = wm.getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        //设置引导视图距离顶部的margin：168dp + 屏幕宽度 * 9 / 16
        int margin = DisplayUtil.dip2px(mActivity, 168) + width * 9/16;
        lp.setMargins(0, margin, 0, 0);
        mLeadMenuIv.setLayoutParams(lp);

        mLeadNextIv = (ImageView) v1.findViewById(R.id.iv_lead_next);
        View v2 = LayoutInflater.from(mActivity).inflate(R.layout.record_lead_second_dialog, null);
        mLeadCloseIv = (ImageView) v2.findViewById(R.id.iv_lead_close);


        // Order matters: index 0 is the first page and index 1 the second, which setCurrentItem(1)
        // relies on.
        List<View> mViewList = new ArrayList<>();
        mViewList.add(v1);
        mViewList.add(v2);
        mAdapter = new LeadDialogAdapter(mActivity);
        mAdapter.setViews(mViewList);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public void showDialog()
    {
        dialog.show();
    }

    public RecordLeadDialog setListener(OnClickListener listener)
    {
        mListener = listener;

        mLeadNextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the second page, which holds the close image, before notifying.
                viewPager.setCurrentItem(1);
                mListener.onNextClick();
            }
        });
        mLeadCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener.
                dialog.dismiss();
                mListener.onCloseClick();
            }
        });

        return this;
    }


    /**
     * Each callback is fired once per click, after the dialog has reacted.
     */
    public interface OnClickListener
    {
        void onNextClick();
        void onCloseClick();
    }

}
