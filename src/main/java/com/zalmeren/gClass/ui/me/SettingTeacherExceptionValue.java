/*
 * Shows and edits the stored settings for the teacher side: a switch plus R, T1, T2, C1 and C2.
 * onCreate inflates the layout, wires the views in initView and fills them in setData, which reads
 * each value through the teacher getters of LiveStatusCheckParamsSp with the static defaults
 * declared here as fallbacks. onClick routes taps: the switch is stored on each tap, the save
 * button runs submit, and reset stores the defaults and reloads the screen through setData.
 */
package com.zalmeren.gClass.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.gClass.ui.base.BaseActivity;

/**
 * Handles its own clicks; only the back area, save button, switch and reset button are registered,
 * and onClick picks the action by view id.
 */
public class SettingTeacherExceptionValue extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLl;
    private Button mSubmitBtn;
    private TextView mTitleTv;
    private ImageButton mOpenBtn;
    private Button mResetBtn;

    /**
     * Kept equal to the stored teacher switch: loaded in setData and flipped together with the
     * icon and storage in onClick.
     */
    private boolean isOpen;

    /**
     * Editors for the five thresholds; submit parses their trimmed text as int.
     */
    private EditText mC1Et, mREt, mT1Et, mT2Et, mC2Et;

    /**
     * These defaults serve both as getter fallbacks in setData and as the values reset stores;
     * being public, static and not final, any assignment elsewhere changes what later setData and
     * reset calls use.
     */
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_R = 64;
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_C1 = 4;
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_C2 = 4;
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_T1 = 35;
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_T2 = 65;
    /**
     * Default for the teacher switch, used by setData as fallback and by reset as the value
     * stored.
     */
    public static boolean mTeacherEnableAudioQueueCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_ntes_teacher_value);
        initView();
        // setData must follow initView, which assigns the views it fills.
        setData();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setVisibility(View.VISIBLE);
        mBackLl.setOnClickListener(this);
        mSubmitBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSubmitBtn.setVisibility(View.VISIBLE);
        mSubmitBtn.setText(R.string.save);
        mSubmitBtn.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.setting_teacher_title);
        mOpenBtn = (ImageButton) findViewById(R.id.imageBtn_open);

        mREt = (EditText) findViewById(R.id.et_R);
        mT1Et = (EditText) findViewById(R.id.et_T1);
        mT2Et = (EditText) findViewById(R.id.et_T2);
        mC1Et = (EditText) findViewById(R.id.et_C1);
        mC2Et = (EditText) findViewById(R.id.et_C2);
        mResetBtn = (Button) findViewById(R.id.btn_reset_default);

        // Only the switch and reset button get listeners here besides the action bar; the five
        // editors have none.
        mOpenBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
    }

    private void setData() {
        // The stored switch decides the icon, with mTeacherEnableAudioQueueCheck passed as the
        // fallback value.
        isOpen = LiveStatusCheckParamsSp.getInstance(this).getTeacherOpen(mTeacherEnableAudioQueueCheck);
        if (isOpen) {
            mOpenBtn.setImageResource(R.drawable.open);
        } else {
            mOpenBtn.setImageResource(R.drawable.close);
        }
        // Appending an empty string turns the int into text; setText with a bare int would look up
        // a string resource instead.
        mREt.setText(LiveStatusCheckParamsSp.getInstance(this).getTeacherR(MAXIMUM_TEACHER_CRITICAL_VALUE_R) + "");
        mT1Et.setText(LiveStatusCheckParamsSp.getInstance(this).getTeacherT1(MAXIMUM_TEACHER_CRITICAL_VALUE_T1) + "");
        mT2Et.setText(LiveStatusCheckParamsSp.getInstance(this).getTeacherT2(MAXIMUM_TEACHER_CRITICAL_VALUE_T2) + "");
        mC1Et.setText(LiveStatusCheckParamsSp.getInstance(this).getTeacherC1(MAXIMUM_TEACHER_CRITICAL_VALUE_C1) + "");
        mC2Et.setText(LiveStatusCheckParamsSp.getInstance(this).getTeacherC2(MAXIMUM_TEACHER_CRITICAL_VALUE_C2) + "");
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                submit();
                break;
            case R.id.imageBtn_open:
                // The switch is written to storage on every tap, so submit does not store it and
                // backing out keeps the change.
                if (isOpen) {
                    isOpen = false;
                    mOpenBtn.setImageResource(R.drawable.close);
                    LiveStatusCheckParamsSp.getInstance(this).setTeacherOpen(isOpen);
                } else {
                    isOpen = true;
                    mOpenBtn.setImageResource(R.drawable.open);
                    LiveStatusCheckParamsSp.getInstance(this).setTeacherOpen(isOpen);
                }
                break;
            case R.id.btn_reset_default:
                reset();
                break;
        }
    }

    /**
     * Writes the switch, R, T1, T2, C1 and C2 defaults to storage, then reloads the screen.
     */
    private void reset() {
        LiveStatusCheckParamsSp.getInstance(this).setTeacherOpen(mTeacherEnableAudioQueueCheck);

        LiveStatusCheckParamsSp.getInstance(this).setTeacherR(MAXIMUM_TEACHER_CRITICAL_VALUE_R);

        LiveStatusCheckParamsSp.getInstance(this).setTeacherT1(MAXIMUM_TEACHER_CRITICAL_VALUE_T1);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherT2(MAXIMUM_TEACHER_CRITICAL_VALUE_T2);

        LiveStatusCheckParamsSp.getInstance(this).setTeacherC1(MAXIMUM_TEACHER_CRITICAL_VALUE_C1);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherC2(MAXIMUM_TEACHER_CRITICAL_VALUE_C2);

        // Because setData re-reads every value from storage, any unsaved edits in the editors are
        // replaced by the defaults just written.
        setData();
    }

    /**
     * Checks R, T1, T2, C1 and C2 in that order and stops at the first empty one with a toast.
     * Saving needs all five filled, and writes all five.
     */
    private void submit() {
        String R = mREt.getText().toString().trim();
        if (TextUtils.isEmpty(R)) {
            Toast.makeText(this, "R不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String T1 = mT1Et.getText().toString().trim();
            if (TextUtils.isEmpty(T1)) {
                Toast.makeText(this, "T1不能为空", Toast.LENGTH_SHORT).show();
            } else {
                String T2 = mT2Et.getText().toString().trim();
                if (TextUtils.isEmpty(T2)) {
                    Toast.makeText(this, "T2不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String C1 = mC1Et.getText().toString().trim();
                    if (TextUtils.isEmpty(C1)) {
                        Toast.makeText(this, "C1不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        String C2 = mC2Et.getText().toString().trim();
                        if (TextUtils.isEmpty(C2)) {
                            Toast.makeText(this, "C2不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // Integer.parseInt throws NumberFormatException for text that is not a
                            // whole number, such as 4.5; the writes run in order, so values stored
                            // before the failing one keep their new contents.
                            LiveStatusCheckParamsSp.getInstance(this).setTeacherR(Integer.parseInt(R));
                            LiveStatusCheckParamsSp.getInstance(this).setTeacherT1(Integer.parseInt(T1));
                            LiveStatusCheckParamsSp.getInstance(this).setTeacherT2(Integer.parseInt(T2));

                            LiveStatusCheckParamsSp.getInstance(this).setTeacherC1(Integer.parseInt(C1));
                            LiveStatusCheckParamsSp.getInstance(this).setTeacherC2(Integer.parseInt(C2));

                            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
}
