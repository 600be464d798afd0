/*
 * Activity screen that, when created, only inflates the activity_teaching_schedule layout and
 * wires no views.
 */
package com.zalmeren.gClass.ui.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalmeren.gClass.R;

/**教学日志
 */

public class TeachingScheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_schedule);
    }

    private void initView(){

    }
}
