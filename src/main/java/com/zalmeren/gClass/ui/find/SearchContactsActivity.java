/*
 * Offers the ways to add a contact. The search entry opens SearchContactsStep2Activity. The
 * phone-contacts and nearby entries show the same long toast and navigate nowhere, and the back
 * arrow closes the screen.
 */
package com.zalmeren.gClass.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;

public class SearchContactsActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);

        initView();
    }

    private void initView()
    {
        ((TextView)findViewById(R.id.tv_actionbar_title)).setText("添加联系人");
        findViewById(R.id.add_from_phoneContacts).setOnClickListener(this);
        findViewById(R.id.add_from_nearby).setOnClickListener(this);
        findViewById(R.id.tv_search_contacts).setOnClickListener(this);
        // The back arrow is hidden by default in the shared action bar, so it is made visible here
        // before its click is routed to finish.
        ImageView mBackBtn = (ImageView)findViewById(R.id.btn_actionbar_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch(v.getId()) {
            case R.id.tv_search_contacts:
                intent = new Intent(mContext, SearchContactsStep2Activity.class);
                startActivity(intent);
                break;
            case R.id.add_from_phoneContacts:
                // This entry and the nearby one behave identically: each shows only the
                // add_contact_msg toast.
                ToastUtil.showLongPeriodToast(this, R.string.add_contact_msg);
                break;
            case R.id.add_from_nearby:
                ToastUtil.showLongPeriodToast(this, R.string.add_contact_msg);
                break;
            case R.id.btn_actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }
}
