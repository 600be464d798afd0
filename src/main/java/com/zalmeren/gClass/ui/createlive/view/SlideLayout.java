/*
 * A horizontal scroll row that snaps between showing its main content and revealing whatever is
 * laid out to its right. The ll_left child is stretched to the screen width, so the content after
 * it starts offscreen. onTouch records the down and latest raw x, and on release scroll decides
 * from the drag distance and the showMenu flag whether to snap fully right, which opens the menu,
 * or back left. Snaps are posted to the view's queue, and showMenu is updated after each
 * fullScroll.
 */
package com.zalmeren.gClass.ui.createlive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.DisplayUtil;

public class SlideLayout extends HorizontalScrollView implements View.OnTouchListener
{
    private Context mContext;
    /**
     * True after a snap to the right and false after a snap to the left. It decides which drag
     * direction scroll reacts to.
     */
    private boolean showMenu = false;
    private LinearLayout itemLayout;
    /**
     * x0 is the raw x at ACTION_DOWN and x is the latest raw x. Raw screen coordinates are not
     * shifted by this view's own scrolling.
     */
    private int x0;
    private int x;
    private int screenWidth;

    public SlideLayout(Context context, int resId)
    {
        super(context);
        init(context, resId);
    }

    public SlideLayout(Context context, AttributeSet attrs, int resId)
    {
        super(context, attrs);
        init(context, resId);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyle, int resId)
    {
        super(context, attrs, defStyle);
        init(context, resId);
    }

    private void init(Context context,int resId)
    {
        this.mContext = context;
        // Attaches resId into this view. That layout must contain a LinearLayout with id ll_left,
        // because it is cast and resized below.
        inflate(mContext, resId, this);
        itemLayout = (LinearLayout) findViewById(R.id.ll_left);
        setOnTouchListener(this);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The default display width in pixels; ll_left is sized to it below.
        screenWidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
        // With ll_left exactly one screen wide, any sibling after it lies past the right edge
        // until the view scrolls.
        layoutParams.width = screenWidth;
        itemLayout.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x0 = (int) event.getRawX();
                x = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                scroll(x0, x);
                break;
            default:
                break;
        }
        // Hands the event to HorizontalScrollView's own handling, so the row follows the finger,
        // and returns that result as the consumed flag.
        return super.onTouchEvent(event);
    }

    /**
     * The first argument is the down x and the second is the up x, so tempX is negative for a
     * leftward drag. For example, if showWidth comes to 105 px, a 120 px leftward drag on a closed
     * row snaps right and opens it, while a 50 px leftward drag snaps back left.
     */
    private void scroll(int x, int y)
    {
        int tempX = y - x;
        int showWidth = DisplayUtil.dip2px(mContext, 35);
        int clickWidth = DisplayUtil.dip2px(mContext, 5);
        if (Math.abs(tempX) < clickWidth)
        {

        }
        // Only a leftward drag while closed or a rightward drag while open leads to a snap. Other
        // cases, including tempX of 0, post nothing, and the position stays where the scroll view
        // left it.
        if (tempX < 0 && !showMenu)
        {
            if (tempX < -showWidth)
            {
                scroll(FOCUS_RIGHT);
            }
            else
            {
                scroll(FOCUS_LEFT);
            }
        }
        else if (tempX > 0 && showMenu)
        {
            if (tempX > showWidth)
            {
                scroll(FOCUS_LEFT);
            }
            else
            {
                scroll(FOCUS_RIGHT);
            }
        }
    }

    /**
     * fullScroll runs on a later pass of the message queue, after the current up event has gone
     * through the scroll view's own handling. showMenu changes there as well, so it matches the
     * snap that was applied.
     */
    private void scroll(final int direction)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                fullScroll(direction);
                if (direction == FOCUS_LEFT)
                {
                    showMenu = false;
                }
                else if (direction == FOCUS_RIGHT)
                {
                    showMenu = true;
                }
            }
        });
    }

    /**
     * Snaps the row back to the left edge and sets showMenu to false, the same as a short drag on
     * an open row.
     */
    public void resetScrollView()
    {
        scroll(FOCUS_LEFT);
    }
}
