/*
 * Full-screen image preview. A JSON array of image URLs from the "imgStrJson" extra becomes one
 * view per URL, and a ViewPager pages through them using ShowPicVpAdapter. The "currentId" extra
 * is 1-based and selects the starting page. A label shows the position over the "imgTotal" extra
 * and is updated on every page change. The progress bar stays visible until the adapter creates
 * its first page.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.EducationCloudClient.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

/**
 * 图片显示在该activity,用viewpage包裹imageview的形式来实现图片的预览和切换功能
 */
public class ShowPicActivity extends Activity {

    ShowPicVpAdapter showPicVpAdapter;
    ViewPager viewPager;
    TextView textView;
    ProgressBar bar_showPic;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpic);
        initView();
    }

    private void initView() {
        textView = (TextView)findViewById(R.id.showPageTv);
        viewPager = (ViewPager)findViewById(R.id.showPicVP);
        bar_showPic = (ProgressBar)findViewById(R.id.bar_showPic);
        bar_showPic.setVisibility(View.VISIBLE);
        final String imgStrJson = getIntent().getStringExtra("imgStrJson");
        String currentId = getIntent().getStringExtra("currentId");
        final String imgTotal = getIntent().getStringExtra("imgTotal");
        // currentId must be a decimal integer string. Integer.valueOf drops leading zeros, so "03"
        // with total "10" shows 3/10.
        textView.setText(Integer.valueOf(currentId)+"/"+imgTotal);
        ArrayList<ImageView> images = getData(imgStrJson);
        showPicVpAdapter = new ShowPicVpAdapter(ShowPicActivity.this,bar_showPic);
        showPicVpAdapter.setData(images);
        showPicVpAdapter.setContext(ShowPicActivity.this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // ViewPager positions are 0-based, so page index 2 is shown as 3/total.
                textView.setText((i+1)+"/"+imgTotal);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //把视图缓存起来, 当我们从第一页跳至第二页的时候, 第一页就不会被销毁
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(showPicVpAdapter);
        // Converts the 1-based currentId to a pager index, so "1" opens the first image.
        viewPager.setCurrentItem(Integer.parseInt(currentId)-1);

    }

    /**
     * Glide loads each URL asynchronously into its view, so the list is returned before the images
     * arrive. Malformed JSON logs the exception and returns whatever was built so far. An empty
     * list leaves the pager blank and the bar visible, because no page is ever instantiated.
     */
    public ArrayList<ImageView> getData(String imgStrJson) {
        ArrayList<ImageView> mdata = new ArrayList<>();
        try {
            JSONArray imageData = new JSONArray(imgStrJson);
            //图片gif动画效果
            for (int i = 0; i < imageData.length(); i++) {
                // Any URL containing "gif" anywhere, not only one ending in .gif, gets a
                // GifImageView.
                if (imageData.getString(i).contains("gif")) {
                    GifImageView gifImageView = new GifImageView(this);
                    Glide.with(this).load(imageData.getString(i)).into(gifImageView);
                    mdata.add(gifImageView);
                } else {
                    ImageView imageView = new ImageView(this);
                    Glide.with(this).load(imageData.getString(i)).into(imageView);
                    mdata.add(imageView);

                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return mdata;

    }
}
