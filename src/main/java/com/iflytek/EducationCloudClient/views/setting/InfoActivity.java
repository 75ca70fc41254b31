/*
 * Shows the signed-in user's profile from the shared UserInfo and opens an editor screen for each
 * editable row. Views are bound once in onCreate, but their text is refreshed in every onResume.
 * As a result, a change that an editor screen writes to UserInfo appears when the user comes back.
 * Which rows are shown depends on the user's role string. One click handler routes each row to its
 * editor and passes the current text where the editor needs it.
 */
package com.iflytek.EducationCloudClient.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.views.AlbumView;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as the click listener for all editable rows; onClick tells them apart by view id.
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener{

    private ImageView imgHead;
    private RelativeLayout layoutResume;
    private RelativeLayout layoutHead;
    private RelativeLayout layoutPosition;
    private RelativeLayout layoutName;
    private RelativeLayout layoutSex;
    private RelativeLayout layoutStdio;
    private RelativeLayout layoutSubject;
    private RelativeLayout layoutTitle;
    private TextView tvResume;
    private TextView tvName;
    private TextView tvSchool;
    private TextView tvSex;
    private TextView tvStdio;
    private TextView tvPosition;
    private TextView tvSubject;
    private TextView tvTitle;
    private UserInfo userInfo;
    private EduApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);
        app = (EduApplication) getApplicationContext();
        userInfo = app.getUserInfo();
        init();
        // This closing animation pair mirrors the right_in/left_out pair used when opening
        // editors, so screens slide back the way they came.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }
    private void init(){
        layoutHead = (RelativeLayout) findViewById(R.id.layout_info_head);
        imgHead = (ImageView) findViewById(R.id.info_head);
        layoutName = (RelativeLayout) findViewById(R.id.layout_info_name);
        tvName = (TextView) findViewById(R.id.info_name);
        layoutPosition = (RelativeLayout) findViewById(R.id.layout_info_position);
        tvPosition = (TextView) findViewById(R.id.info_position);
        layoutResume = (RelativeLayout) findViewById(R.id.layout_info_resume);
        tvResume = (TextView) findViewById(R.id.info_resume);
        layoutSex = (RelativeLayout) findViewById(R.id.layout_info_sex);
        tvSex = (TextView) findViewById(R.id.info_sex);
        layoutStdio = (RelativeLayout) findViewById(R.id.layout_info_stdio);
        tvStdio = (TextView) findViewById(R.id.info_stdio);
        layoutSubject = (RelativeLayout) findViewById(R.id.layout_info_subject);
        tvSubject = (TextView) findViewById(R.id.info_subject);
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_info_title);
        tvTitle = (TextView) findViewById(R.id.info_title);
        tvSchool = (TextView) findViewById(R.id.info_school);

        // The name and school rows get no listener, so they cannot be edited from here.
        layoutHead.setOnClickListener(this);
        layoutStdio.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        layoutSubject.setOnClickListener(this);
        layoutPosition.setOnClickListener(this);
        layoutResume.setOnClickListener(this);
        layoutTitle.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reading everything here rather than in onCreate is what makes edits from child screens
        // visible once they finish.
        super.onResume();
        // The avatar is cached in memory and on disk and drawn clipped to a circle.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(userInfo.getAvatar_middle(),imgHead,options);
        tvName.setText(userInfo.getUname());
        // School and location share one view, on two lines.
        tvSchool.setText(userInfo.getSchool()+"\n"+userInfo.getLocation());
        tvTitle.setText(userInfo.getUser_title());
        // The stored value can be the literal text "null". In that case the view keeps whatever
        // text it already had, and that text is what the studio editor receives.
        if(!userInfo.getSpace_name().equals("null")) {
            tvStdio.setText(userInfo.getSpace_name());
        }
        // Only the value "1" gives the first label; any other value, including an empty one, gives
        // the second.
        if(userInfo.getSex().equals("1")) {
            tvSex.setText("男");
        }
        else {
            tvSex.setText("女");
        }
        // Shown as subject, dash, grade: the two values GradeActivity writes after a successful
        // save.
        tvSubject.setText(userInfo.getSubject()+"-"+userInfo.getGrade());
        tvPosition.setText(userInfo.getUser_position());
        if(!userInfo.getIntro().equals("null")) {
            tvResume.setText(userInfo.getIntro());
        }

        // Role strings are compared exactly. For this first role, the studio, title, position and
        // subject rows are hidden. Nothing sets them back to visible, which holds because the role
        // does not change while the screen is open.
        if(userInfo.getRole().equals("学生")){
            layoutStdio.setVisibility(View.GONE);
            layoutTitle.setVisibility(View.GONE);
            layoutPosition.setVisibility(View.GONE);
            layoutSubject.setVisibility(View.GONE);
        }

        // For this role and the next one, the school label text is replaced and only the subject
        // row is hidden.
        if(userInfo.getRole().equals("教研员")){
            ((TextView)findViewById(R.id.school)).setText("所属单位");
            layoutSubject.setVisibility(View.GONE);
        }

        if(userInfo.getRole().equals("教育管理者用户")){
            ((TextView)findViewById(R.id.school)).setText("所属单位");
            layoutSubject.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_info_head:
                // Opens the album picker with "from" 2 and "maxnum" 1; what those values select is
                // decided by AlbumView.
                Intent intentHead = new Intent(InfoActivity.this,AlbumView.class);
                intentHead.putExtra("from",2);
                intentHead.putExtra("maxnum",1);
                startActivity(intentHead);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.layout_info_sex:
                Intent intentSex = new Intent(InfoActivity.this,SexActivity.class);
                startActivity(intentSex);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.layout_info_stdio:
                // StdioActivity is opened for three different rows, told apart only by "from": 1
                // for the studio row, 2 for position and 3 for title. "string" carries the current
                // text for prefilling.
                Intent intentStdio = new Intent(InfoActivity.this,StdioActivity.class);
                intentStdio.putExtra("string",tvStdio.getText().toString());
                intentStdio.putExtra("from",1);
                startActivity(intentStdio);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.layout_info_subject:
                Intent intentSubject = new Intent(InfoActivity.this,SubjectActivity.class);
                startActivity(intentSubject);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.layout_info_position:
                Intent intentPosition = new Intent(InfoActivity.this,StdioActivity.class);
                intentPosition.putExtra("string",tvPosition.getText().toString());
                intentPosition.putExtra("from",2);
                startActivity(intentPosition);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.layout_info_title:
                Intent intentTitle = new Intent(InfoActivity.this,StdioActivity.class);
                intentTitle.putExtra("string",tvTitle.getText().toString());
                intentTitle.putExtra("from",3);
                startActivity(intentTitle);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.layout_info_resume:
                Intent intentResume = new Intent(InfoActivity.this,ResumeActivity.class);
                // The text passed is never null because it comes from a TextView, which
                // ResumeActivity relies on when it reads the extra's length.
                intentResume.putExtra("resume",tvResume.getText().toString());
                startActivity(intentResume);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }
    }
}
