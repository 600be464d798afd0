/*
 * Shares one web page to WeChat, either as a chat message or to the timeline, from a full-screen
 * popup dimmed by a translucent black background. The caller first sets the content with one of
 * the four setters, each storing a title, a description and a URL built from a configured prefix,
 * the id and "&appId=3". Clicking a share button sends the first non-empty URL in the fixed order
 * lecture, circle, theme, coupon through the application's WeChat API. Every click, cancel
 * included, then dismisses the popup, and touches that end above or below the share panel also
 * dismiss it.
 */
package com.zalmeren.gClass.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.BitmapUtil;

public class WxShareWindow extends PopupWindow implements View.OnClickListener
{
    private View mShareView;
    private Context mContext;
    private Button mShareToChatBtn, mShareToCircleBtn, mCancle;
    /**
     * Local scene codes, mapped to the SDK's WXSceneTimeline and WXSceneSession in
     * shareWebpageToWx.
     */
    private static final int SCENE_TIMELINE = 1;
    private static final int SCENE_SESSION = 2;

    /**
     * Each group stays set for the window's lifetime, so a non-empty URL in an earlier group wins
     * over any later group in onClick.
     */
    private String mLectureTitle, mLectureShareUrl, mLectureDesc;
    private String mCircleTitle, mCircleShareUrl, mCircleDesc;
    private String mSendTitle, mSendShareUrl, mSendDesc;
    private String mThemeTitle, mThemeShareUrl, mThemeDesc;

    @SuppressLint("ClickableViewAccessibility")
    public WxShareWindow(Context context, View.OnClickListener itemsOnClick)
    {
        super (context);
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        mShareView = inflater.inflate (R.layout.wx_share_window, null);

        mCancle = (Button) mShareView.findViewById (R.id.btn_cancle);
        mShareToChatBtn = (Button) mShareView.findViewById (R.id.share_to_wx_chat);
        mShareToCircleBtn = (Button) mShareView.findViewById (R.id.share_to_wx_circle);

        mShareToChatBtn.setOnClickListener (this);
        mShareToCircleBtn.setOnClickListener (this);
        mCancle.setOnClickListener (this);
        this.setContentView (mShareView);

        // Focusable so the popup takes input, and MATCH_PARENT in both directions so the dim layer
        // covers the screen and every touch lands on mShareView's listener.
        this.setFocusable (true);
        this.setWidth (ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight (ViewGroup.LayoutParams.MATCH_PARENT);

        // An alpha of 0x99 over black gives a partly transparent dim layer.
        ColorDrawable dw = new ColorDrawable (0x99000000);
        this.setBackgroundDrawable (dw);

        mShareView.setOnTouchListener (new View.OnTouchListener ()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // The panel bounds are compared with the touch y, and an ACTION_UP above its top
                // or below its bottom closes the window. Returning true consumes every touch, so
                // nothing passes through to views behind.
                int height = mShareView.findViewById (R.id.wx_share_layout).getTop ();
                int bottom = mShareView.findViewById (R.id.wx_share_layout).getBottom ();
                int y = (int) event.getY ();
                if (event.getAction () == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss ();
                    }
                    else if (y > bottom)
                    {
                        dismiss ();
                    }
                }
                return true;
            }
        });

    }

    public void setShareData(String title, String description, String lectureId)
    {
        this.mLectureTitle = title;
        this.mLectureDesc = description;
        // The URL is the configured lecture prefix, then the id, then "&appId=3"; the other
        // setters follow the same pattern with their own prefixes.
        this.mLectureShareUrl = MyApplication.getInstance ().getConfig ().LECTURE_SHARE_URL_PREFIX + lectureId + "&appId=3";
    }

    public void setShareCircle(String title, String description, String circleId)
    {
        this.mCircleTitle = title;
        // The description argument is ignored and a fixed label is shared instead; setShareTheme
        // does the same.
        this.mCircleDesc = "学习圈分享";
        this.mCircleShareUrl = MyApplication.getInstance ().getConfig ().SHARE_CIRCLE + circleId + "&appId=3";

    }

    public void setShareTheme(String title, String description, String topicId)
    {
        this.mThemeTitle = title;
        this.mThemeDesc = "专题分享";
        this.mThemeShareUrl = MyApplication.getInstance ().getConfig ().SHARE_THEME + topicId + "&appId=3";

    }

    public void setShareCoupon(String title, String description, String couponId)
    {
        this.mSendTitle =  title;
        // The description gets a newline and the activate_coupon text appended; setting a coupon
        // URL also switches the thumbnail in shareWebpageToWx.
        this.mSendDesc = description+"\n"+mContext.getResources ().getString (R.string.activate_coupon);
        this.mSendShareUrl = MyApplication.getInstance ().getConfig ().SHARE_SEND + couponId + "&appId=3";
        Log.i ("aaa", "url:"+mSendShareUrl);
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId ())
        {
            // Both buttons apply the same precedence and differ only in the scene they pass.
            case R.id.share_to_wx_chat:
                if(!TextUtils.isEmpty (mLectureShareUrl))
                {
                    shareWebpageToWx (mLectureTitle, mLectureDesc, mLectureShareUrl, SCENE_SESSION);
                }
                else if(!TextUtils.isEmpty (mCircleShareUrl))
                {
                    shareWebpageToWx (mCircleTitle, mCircleDesc, mCircleShareUrl, SCENE_SESSION);
                }
                else if(!TextUtils.isEmpty (mThemeShareUrl))
                {
                    shareWebpageToWx (mThemeTitle, mThemeDesc, mThemeShareUrl, SCENE_SESSION);
                }
                else if(!TextUtils.isEmpty (mSendShareUrl))
                {
                    shareWebpageToWx (mSendTitle, mSendDesc, mSendShareUrl, SCENE_SESSION);
                }
                break;
            case R.id.share_to_wx_circle:
                if(!TextUtils.isEmpty (mLectureShareUrl))
                {
                    shareWebpageToWx (mLectureTitle, mLectureDesc, mLectureShareUrl, SCENE_TIMELINE);
                }
                else if(!TextUtils.isEmpty (mCircleShareUrl))
                {
                    shareWebpageToWx (mCircleTitle, mCircleDesc, mCircleShareUrl, SCENE_TIMELINE);
                }
                else if(!TextUtils.isEmpty (mThemeShareUrl))
                {
                    shareWebpageToWx (mThemeTitle, mThemeDesc, mThemeShareUrl, SCENE_TIMELINE);
                }
                else if(!TextUtils.isEmpty (mSendShareUrl))
                {
                    shareWebpageToWx (mSendTitle, mSendDesc, mSendShareUrl, SCENE_TIMELINE);
                }
                break;
            default:
                break;
        }

        // Runs for cancel, for both share buttons and for any other id.
        dismiss ();
    }

    private void shareWebpageToWx(String shareTitle, String shareContent, String webUrl, int sence)
    {

        WXWebpageObject webpageObj = new WXWebpageObject ();
        webpageObj.webpageUrl = webUrl;

        Bitmap bitmap = null;
        WXMediaMessage msg = new WXMediaMessage ();

        // The thumbnail depends on whether a coupon URL was ever set, not on which URL is being
        // shared.
        if (TextUtils.isEmpty (mSendShareUrl))
        {
            bitmap = BitmapFactory.decodeResource (mContext.getResources (), R.drawable.share_logo);
        }
        else
        {
            bitmap = BitmapFactory.decodeResource (mContext.getResources (), R.drawable.share_give_logo);
        }
        msg.mediaObject = webpageObj;
        // thumbData holds the bitmap as converted by BitmapUtil.
        msg.thumbData = BitmapUtil.bitampToByteArray (bitmap);
        msg.title = shareTitle;
        msg.description = shareContent;

        SendMessageToWX.Req req = new SendMessageToWX.Req ();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf (System.currentTimeMillis ());
        req.message = msg;
        if (sence == SCENE_SESSION)
        {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        else
        {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        MyApplication.getInstance ().getWxApi ().sendReq (req);

        // Frees the decoded bitmap once the request has been sent; decodeResource can return null,
        // hence the check.
        if (bitmap != null)
        {
            bitmap.recycle ();
        }
    }


}
