/*
 * Pages a fixed list of prebuilt ImageViews. Each view is both the page and its key, so
 * isViewFromObject compares identity. Tapping any image finishes the hosting Activity, and the
 * shared progress bar is hidden as soon as a page is created.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * 查看大图的ViewPager适配器类
 */
public class ShowPicVpAdapter extends PagerAdapter {
    private Context context;//上下文对象
    private ArrayList<ImageView> list;
    private ProgressBar bar;

    /**
     * context must be an Activity, because it is cast to one here and again in the click handler.
     * list is still null when the constructor runs.
     */
    public ShowPicVpAdapter(Context context,ProgressBar bar) {
        Log.d("适配器构造方法","list:"+list);
        this.context = context;
        this.bar = bar;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowPicVpAdapter.this.bar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setData(ArrayList<ImageView> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setData must run before the pager first asks for the count, otherwise list is null.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Views are never removed here, so they stay in the container after they leave the offscreen
     * range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    public void setContext(Context context) {
        this.context = context;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = list.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).finish();
            }
        });
        // Because destroyItem leaves views attached, a page brought back into range may still have
        // a parent. Detaching it first keeps addView from rejecting a child that already has a
        // parent.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(list.get(position));
        System.out.println("------------");
        (this.bar).setVisibility(View.GONE);
        return list.get(position);
    }

    public void setBar(ProgressBar bar) {
        this.bar = bar;
    }
}
