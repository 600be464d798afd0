/*
 * Runs two rounds over one list. mProvinceId stays 0 until the first tap, and onItemClick uses
 * that to tell the rounds apart. Each round reloads mAreaList and the adapter through showAreas,
 * and the second tap, or a first tap on a province without children, ends the screen with the
 * result.
 */
package com.zalmeren.gClass.ui.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Area;
import com.zalmeren.gClass.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：先选省（area_parent_id 的下级），再选市；返回 province_id 与 city_id
 */
public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mAreaLv;
    private TextView mTitleTv;
    private List<Area> mAreaList;
    private int mProvinceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mAreaLv = (ListView) findViewById(R.id.lv_area);
        mAreaLv.setOnItemClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without the extra, the first list shows the children of parent id 1.
        showAreas(getIntent().getIntExtra("area_parent_id", 1));
    }

    private void showAreas(int parentId) {
        // mAreaList is replaced, not appended to, so a position in onItemClick always indexes the
        // list currently shown.
        mAreaList = Area.getAreas(parentId);
        List<String> names = new ArrayList<>();
        for (Area area : mAreaList) {
            names.add(area.getName());
        }
        mAreaLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Area area = mAreaList.get(position);
        if (mProvinceId == 0) {
            mProvinceId = area.getId();
            mTitleTv.setText(area.getName());
            showAreas(mProvinceId);
            // A province with no children falls through and returns at once. Because area is then
            // the province itself, city_id comes out as 0.
            if (!mAreaList.isEmpty()) {
                return;
            }
        }
        // In the second round, area is the tapped city, so city_id is its id. The comparison
        // yields 0 only when the picked area is the province.
        setResult(RESULT_OK, new Intent().putExtra("province_id", mProvinceId)
                .putExtra("city_id", mProvinceId == area.getId() ? 0 : area.getId()));
        finish();
    }
}
