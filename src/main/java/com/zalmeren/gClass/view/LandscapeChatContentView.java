package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The live room's chat shown over the full-screen picture: light text on a dim background.
 */
public class LandscapeChatContentView extends LiveChatContentView {

    public LandscapeChatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0x66000000);
    }
}
