/*
 * Full-screen landscape overlay that hosts the comment bar above the live room so the user can
 * edit a message. The text passed in as "editMsg" is put into the focused edit field. Each of the
 * four exits (back key, a tap on the backdrop, the chat toggle or send) returns RESULT_OK with the
 * current text plus two flags telling the caller which action closed the overlay. Each finish is
 * followed by overridePendingTransition(0, 0) so the overlay closes without an animation.
 */
package com.zalmeren.gClass.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.view.ZGCommentBottomView;

/**
 * Description: 直播间 编辑动作 遮罩页面
 */
public class LiveRoomCoverActicity extends BaseActivity implements View.OnTouchListener, ZGCommentBottomView
        .CommentBottomListener {
    private String mEditMsg;
    private ZGCommentBottomView mCommentZg;
    private RelativeLayout mWhloeRl;
    private EditText mEditContenEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        // 强制讲该Activity所在的Activity设置为横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_live_room_cover);

        // The starting text comes from the "editMsg" extra, so the caller must supply extras.
        mEditMsg = getIntent().getExtras().getString("editMsg");
        initView();


    }

    private void initView() {
        mCommentZg = (ZGCommentBottomView) findViewById(R.id.zg_comment);
        mCommentZg.setCommentBottomListener(this);
        mWhloeRl = (RelativeLayout) findViewById(R.id.rl_whloe_cover);
        mWhloeRl.setOnTouchListener(this);
        // The draft comes in as "editMsg" and goes back as "sendcontent", so unsent text carries
        // over between openings of the overlay.
        mEditContenEt = (EditText) mCommentZg.getChatEdit();

        mEditContenEt.requestFocus();
        mEditContenEt.setText(mEditMsg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down of a back press, so holding the
        // key does not set the result again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            SystemUtil.hideSoftKeyborad(this);

            Intent intent = new Intent();
            intent.putExtra("sendcontent", mEditContenEt.getText().toString());
            // Both flags false tell the caller the overlay was dismissed without sending and
            // without toggling the chat.
            intent.putExtra("sendBtn", false);
            intent.putExtra("msgBtn", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press on the full-screen backdrop closes the overlay; returning false lets the
        // touch go on to other handlers.
        if (v.getId() == R.id.rl_whloe_cover) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SystemUtil.hideSoftKeyborad(this);

                    Intent intent = new Intent();
                    intent.putExtra("sendcontent", mEditContenEt.getText().toString());
                    intent.putExtra("sendBtn", false);
                    intent.putExtra("msgBtn", false);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0, 0);

                    break;
            }
        }
        return false;
    }


    @Override
    public void onAutoShowHideCommentBottomView() {

    }

    @Override
    public void onAutoShowHideChatContent() {
        Intent intent = new Intent();
        intent.putExtra("sendcontent", mEditContenEt.getText().toString());
        intent.putExtra("sendBtn", false);
        // msgBtn true tells the caller that the chat-content toggle was pressed.
        intent.putExtra("msgBtn", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void sendText(String text) {
        // The text sent back is read from the edit field, not from the text argument, and sendBtn
        // true marks it as a send.
        Intent intent = new Intent();
        intent.putExtra("sendcontent", mEditContenEt.getText().toString());
        intent.putExtra("sendBtn", true);
        intent.putExtra("msgBtn", false);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onGiftClick() {

    }

    @Override
    public void onHideChatContent() {

    }

    @Override
    public void onEditClickListener() {

    }
}
