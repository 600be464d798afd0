/*
 * Shows one specialist's profile and the lectures they give. onCreate reads the userId extra,
 * builds the views and an empty lecture list in initView, sends a single profile request, then
 * wires up item clicks. The response appends the profile's lectures to the list and copies its
 * fields into the header views through setData. Tapping a lecture opens a self-learning screen,
 * the lecturer's own teaching room or a live room, with no trade check.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.bean.SpecialistInfo;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:代表人物详情页面
 */
public class SpecialistDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView mSpecialistLv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private String userId;
    private ImageView mReturnBtn;
    private TextView mTitle;
    private CircleImageView mHeadImg;
    private TextView mTruenameTv;
    private TextView mJobnameTv;
    private TextView mWorknameTv;
    private TextView mOfficenameTv;
    private TextView mSkillsTv;
    private TextView mAboutTv;
    /**
     * Profile from the successful response. setData reads it, so it is used only after that
     * response arrives.
     */
    private SpecialistInfo specialistInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialist_detail);
        userId = getIntent().getStringExtra("userId");
        // initView must run before the request so the list and adapter exist when the response
        // adds rows.
        initView();
        getOneSpecialist();
        setListener();
    }

    private void setListener() {
        mSpecialistLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This plain ListView has no offset, so the tapped position is used directly as
                // the list index.
                NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position);
                // State 1 opens the self-learning screen. Any other state goes to one of the live
                // rooms.
                if (curLecture.getState() == 1) {
                    Intent intent = new Intent(SpecialistDetailActivity.this, SelfLearningActivity.class);
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                    startActivity(intent);
                } else {
                    //跳授课直播间，或者跳转的直播间
                    if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                        //授课直播间
                        Intent intent = new Intent(SpecialistDetailActivity.this, LecturerLiveRoomActivity.class);
                        // Reached when the lecture's userId, as a string, equals the logged-in
                        // user's id. Only the ids, title and description are passed.
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        startActivity(intent);
                    } else {
                        // Other users' lectures also carry the start time, cover URL and state for
                        // the live room.
                        Intent intent = new Intent(SpecialistDetailActivity.this, LiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("state", curLecture.getState());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void getOneSpecialist() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Asks for the first page of up to 15 of this specialist's lectures. No further pages are
        // ever requested.
        params.put("index", "1");
        params.put("rows", "15");
        params.put("userId", userId);
        StringJsonObjectRequest<SpecialistInfo> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ONE_SPECIALIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures only show a toast, so the views keep their layout
                        // defaults and the list stays empty.
                        Toast.makeText(SpecialistDetailActivity.this, "加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                },
                new StringJsonObjectRequest.Listener<SpecialistInfo>() {
                    @Override
                    public void onResponse(ObjectResult<SpecialistInfo> result) {
                        boolean success = Result.defaultParser(SpecialistDetailActivity.this, result, true);
                        // Runs once per activity, from onCreate. The lectures are appended, the
                        // adapter refreshed, and the header filled from the same object.
                        if (success && result.getData() != null) {
                            specialistInfo = result.getData();
                            mNewsChairsList.addAll(specialistInfo.getLectureList());
                            mChairsAdapter.notifyDataSetChanged();
                            setData();
                        }
                    }
                }, SpecialistInfo.class, params);
        addDefaultRequest(request);
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.specialist_detail);
        mHeadImg = (CircleImageView) findViewById(R.id.avatar_img);
        mTruenameTv = (TextView) findViewById(R.id.tv_truename);
        mJobnameTv = (TextView) findViewById(R.id.tv_jobname);
        mWorknameTv = (TextView) findViewById(R.id.tv_workname);
        mOfficenameTv = (TextView) findViewById(R.id.tv_officename);
        mSkillsTv = (TextView) findViewById(R.id.tv_skills);
        mAboutTv = (TextView) findViewById(R.id.tv_about);
        mSpecialistLv = (ListView) findViewById(R.id.lv_specialist);
        mNewsChairsList = new ArrayList<NewChairs.LectureListEntity>();
        mChairsAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(this, mNewsChairsList);
        mSpecialistLv.setAdapter(mChairsAdapter);
    }

    private void setData() {
        // The avatar is looked up by the specialist's user id converted to a string.
        AvatarHelper.getInstance().display(String.valueOf(specialistInfo.getUserId()), mHeadImg, true, true);
        mTruenameTv.setText(specialistInfo.getTruename());
        mJobnameTv.setText(specialistInfo.getJobname());
        mWorknameTv.setText(specialistInfo.getWorkname());
        mOfficenameTv.setText(specialistInfo.getOfficename());
        mAboutTv.setText(specialistInfo.getIntroduce());
        // Each tag is followed by "; ", so the tags a and b give "a; b; ". A null or empty tag
        // list shows 暂无 instead.
        StringBuffer skills = new StringBuffer();
        if (specialistInfo.getTag() != null && specialistInfo.getTag().size() > 0) {
            for (int i = 0; i < specialistInfo.getTag().size(); i++) {
                skills.append(specialistInfo.getTag().get(i) + "; ");
            }
            mSkillsTv.setText(skills);
        } else {
            mSkillsTv.setText("暂无");
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the back arrow is handled, and it closes the screen. Other clicks are ignored.
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }
}
