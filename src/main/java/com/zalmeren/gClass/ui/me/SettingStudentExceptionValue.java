/*
 * Shows and edits the stored settings for checking the student live status: a switch, a count
 * stepped by 500, and the eight numbers C1, C1a, C2, C3, C3a, T1, T2 and T3. onCreate inflates the
 * layout, wires the views in initView, then fills them through setData, which reads each value
 * from LiveStatusCheckParamsSp with the matching LiveRoomActivity constant as fallback. Taps reach
 * onClick: the switch is stored at once, the step labels only change the in-memory count, and
 * submit stores the count and the eight fields together. reset stores every LiveRoomActivity
 * default and calls setData again so the screen matches storage.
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
import com.zalmeren.gClass.ui.home.LiveRoomActivity;

/**
 * The activity is its own click listener, and onClick picks the action by view id for every view
 * registered in initView.
 */
public class SettingStudentExceptionValue extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLl;
    private Button mSubmitBtn;
    private TextView mTitleTv;
    private ImageButton mOpenBtn;

    /**
     * Mirrors the stored switch: loaded in setData and flipped in onClick together with the icon
     * and storage, so the three stay in step.
     */
    private boolean isOpen;

    private TextView mCutDefaultTv, mDefaultNumberTv, mAddDefualtTV;
    /**
     * Count shown in mDefaultNumberTv; it changes in steps of 500 and reaches storage only when
     * submit succeeds, so leaving without saving drops the change.
     */
    private int mTNumber = 0;

    /**
     * Editors for the eight thresholds; submit reads their trimmed text and parses each one as an
     * int.
     */
    private EditText mC1Et, mC1aEt, mC2Et, mC3Et, mC3aEt, mT1Et, mT2Et, mT3Et;

    private Button mResetBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there looks up ids
        // inside it.
        setContentView(R.layout.setting_ntes_value);

        initView();
        // setData has to follow initView, since it writes into the fields initView assigns.
        setData();
    }

    /**
     * Finds the action bar views and editors, and registers this activity on the back area, save
     * button, switch, both step labels and reset button; mDefaultNumberTv and the edit texts get
     * no listener.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setVisibility(View.VISIBLE);
        mBackLl.setOnClickListener(this);
        mSubmitBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSubmitBtn.setVisibility(View.VISIBLE);
        mSubmitBtn.setText(R.string.save);
        mSubmitBtn.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.setting_student_title);

        mOpenBtn = (ImageButton) findViewById(R.id.imageBtn_open);
        mOpenBtn.setOnClickListener(this);

        mCutDefaultTv = (TextView) findViewById(R.id.tv_cut_default);
        mCutDefaultTv.setOnClickListener(this);

        mDefaultNumberTv = (TextView) findViewById(R.id.tv_default_number);
        mAddDefualtTV = (TextView) findViewById(R.id.tv_add_defualt);
        mAddDefualtTV.setOnClickListener(this);

        mC1Et = (EditText) findViewById(R.id.et_C1);
        mC1aEt = (EditText) findViewById(R.id.et_C1a);
        mC2Et = (EditText) findViewById(R.id.et_C2);
        mC3Et = (EditText) findViewById(R.id.et_C3);
        mC3aEt = (EditText) findViewById(R.id.et_C3a);

        mT1Et = (EditText) findViewById(R.id.et_T1);
        mT2Et = (EditText) findViewById(R.id.et_T2);
        mT3Et = (EditText) findViewById(R.id.et_T3);

        mResetBtn = (Button) findViewById(R.id.btn_reset_default);
        mResetBtn.setOnClickListener(this);
    }

    private void setData() {
        // Each getter gets the LiveRoomActivity constant as its fallback argument, so it is passed
        // on every load, including the first visit.
        mTNumber = LiveStatusCheckParamsSp.getInstance(this).getT(LiveRoomActivity.SAMPLING_PERIOD_T);
        isOpen = LiveStatusCheckParamsSp.getInstance(this).getOpen(LiveRoomActivity.mEnableAudioQueueCheck);
        // The icon follows the stored state, so the switch shows the saved setting rather than
        // whatever the layout declares.
        if (isOpen) {
            mOpenBtn.setImageResource(R.drawable.open);
        } else {
            mOpenBtn.setImageResource(R.drawable.close);
        }
        // Appending an empty string turns the int into text; passing the int itself to setText
        // would be read as a string resource id.
        mDefaultNumberTv.setText(mTNumber + "");

        mC1Et.setText(LiveStatusCheckParamsSp.getInstance(this).getC1(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C1) + "");
        mC1aEt.setText(LiveStatusCheckParamsSp.getInstance(this).getC1a(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C1a) + "");
        mC2Et.setText(LiveStatusCheckParamsSp.getInstance(this).getC2(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C2) + "");
        mC3Et.setText(LiveStatusCheckParamsSp.getInstance(this).getC3(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C3) + "");
        mC3aEt.setText(LiveStatusCheckParamsSp.getInstance(this).getC3a(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C3a) + "");

        mT1Et.setText(LiveStatusCheckParamsSp.getInstance(this).getT1(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T1) + "");
        mT2Et.setText(LiveStatusCheckParamsSp.getInstance(this).getT2(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T2) + "");
        mT3Et.setText(LiveStatusCheckParamsSp.getInstance(this).getT3(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T3) + "");
    }

    @Override
    public void onClick(View v) {
        // Taps on any view without a case here do nothing.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                submit();
                break;
            case R.id.imageBtn_open:
                // The new switch state is stored on every tap, apart from the save button, so it
                // persists even if the user backs out without saving.
                if (isOpen) {
                    isOpen = false;
                    mOpenBtn.setImageResource(R.drawable.close);
                    LiveStatusCheckParamsSp.getInstance(this).setOpen(isOpen);
                } else {
                    isOpen = true;
                    mOpenBtn.setImageResource(R.drawable.open);
                    LiveStatusCheckParamsSp.getInstance(this).setOpen(isOpen);
                }
                break;
            case R.id.btn_reset_default:
                reset();
                break;
            case R.id.tv_cut_default:
                // The guard only checks that the count is above zero before taking 500 off: from
                // 300 the count becomes -200, while at 0 nothing happens.
                if (mTNumber > 0) {
                    mTNumber = mTNumber - 500;
                    mDefaultNumberTv.setText(mTNumber + "");
                }
                break;
            case R.id.tv_add_defualt:
                // No upper limit is checked here; each tap adds 500, so 1000 becomes 1500.
                mTNumber = mTNumber + 500;
                mDefaultNumberTv.setText(mTNumber + "");
                break;
        }
    }

    /**
     * Stores the switch default, the count default and all eight threshold defaults from
     * LiveRoomActivity, then calls setData so the icon, count and fields show what was just
     * stored; unsaved edits on screen are discarded.
     */
    private void reset() {
        LiveStatusCheckParamsSp.getInstance(this).setOpen(LiveRoomActivity.mEnableAudioQueueCheck);

        LiveStatusCheckParamsSp.getInstance(this).setT(LiveRoomActivity.SAMPLING_PERIOD_T);

        LiveStatusCheckParamsSp.getInstance(this).setC1(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C1);
        LiveStatusCheckParamsSp.getInstance(this).setC1a(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C1a);
        LiveStatusCheckParamsSp.getInstance(this).setC2(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C2);
        LiveStatusCheckParamsSp.getInstance(this).setC3(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C3);
        LiveStatusCheckParamsSp.getInstance(this).setC3a(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C3a);

        LiveStatusCheckParamsSp.getInstance(this).setT1(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T1);
        LiveStatusCheckParamsSp.getInstance(this).setT2(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T2);
        LiveStatusCheckParamsSp.getInstance(this).setT3(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T3);
        setData();
    }

    /**
     * Checks the fields in the order C1, C1a, C2, C3, C3a, T1, T2, T3 and shows a toast naming the
     * first empty one, storing nothing; only when all eight are filled does it store mTNumber and
     * the parsed values and show a success toast. The switch is not written here because onClick
     * already stores it on each tap.
     */
    private void submit() {
        // Because of trim, a field holding only spaces counts as empty.
        String C1 = mC1Et.getText().toString().trim();
        if (TextUtils.isEmpty(C1)) {
            Toast.makeText(this, "C1不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String C1a = mC1aEt.getText().toString().trim();
            if (TextUtils.isEmpty(C1a)) {
                Toast.makeText(this, "C1a不能为空", Toast.LENGTH_SHORT).show();
            } else {
                String C2 = mC2Et.getText().toString().trim();
                if (TextUtils.isEmpty(C2)) {
                    Toast.makeText(this, "C2不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String C3 = mC3Et.getText().toString().trim();
                    if (TextUtils.isEmpty(C3)) {
                        Toast.makeText(this, "C3不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        String C3a = mC3aEt.getText().toString().trim();
                        if (TextUtils.isEmpty(C3a)) {
                            Toast.makeText(this, "C3a不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            String T1 = mT1Et.getText().toString().trim();
                            if (TextUtils.isEmpty(T1)) {
                                Toast.makeText(this, "T1不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                String T2 = mT2Et.getText().toString().trim();
                                if (TextUtils.isEmpty(T2)) {
                                    Toast.makeText(this, "T2不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    String T3 = mT3Et.getText().toString().trim();
                                    if (TextUtils.isEmpty(T3)) {
                                        Toast.makeText(this, "T3不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Integer.parseInt throws NumberFormatException for text
                                        // that is not a whole number, such as 1.5; the writes run
                                        // in order, so the count and any values before the failing
                                        // one would already be stored.
                                        LiveStatusCheckParamsSp.getInstance(this).setT(mTNumber);

                                        LiveStatusCheckParamsSp.getInstance(this).setC1(Integer.parseInt(C1));
                                        LiveStatusCheckParamsSp.getInstance(this).setC1a(Integer.parseInt(C1a));
                                        LiveStatusCheckParamsSp.getInstance(this).setC2(Integer.parseInt(C2));
                                        LiveStatusCheckParamsSp.getInstance(this).setC3(Integer.parseInt(C3));
                                        LiveStatusCheckParamsSp.getInstance(this).setC3a(Integer.parseInt(C3a));

                                        LiveStatusCheckParamsSp.getInstance(this).setT1(Integer.parseInt(T1));
                                        LiveStatusCheckParamsSp.getInstance(this).setT2(Integer.parseInt(T2));
                                        LiveStatusCheckParamsSp.getInstance(this).setT3(Integer.parseInt(T3));

                                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
