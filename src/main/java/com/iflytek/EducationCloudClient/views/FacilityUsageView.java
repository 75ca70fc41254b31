/*
 * Shows device usage statistics for two periods on two swipeable pages: page 0 covers the last
 * month and page 1 the last week. onCreate registers with EventBus, builds the pager, then sends
 * two GET requests. Each response handler posts a RegulationEvents carrying the body and a
 * "lastMonth" or "lastWeek" tag, and onEventMainThread parses the JSON and fills the page that
 * matches the tag. The two tab buttons and the pager stay in step: a button click moves the pager,
 * and onPageSelected disables the button of the visible page. Registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.iflytek.EducationCloudClient.views;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.RegulationEvents;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityUsageView extends BaseActivity implements View.OnClickListener {

    private EduApplication app;
    private AsyncHttpClient client;

    private TextView fuv_tv_back;

    private ViewPager viewPager;  //对应的viewPager
    private List<View> views = new ArrayList<View>();//view数组
    private Button fuv_btn_tab0;
    private Button fuv_btn_tab1;

    private View view0;
    private TextView fuv0_tv_internetNum;
    private TextView fuv0_tv_useNum;
    private TextView fuv0_tv_useFrequency;
    private TextView fuv0_tv_useTime;
    private TextView fuv0_tv_downloadNum;

    private View view1;
    private TextView fuv1_tv_internetNum;
    private TextView fuv1_tv_useNum;
    private TextView fuv1_tv_useFrequency;
    private TextView fuv1_tv_useTime;
    private TextView fuv1_tv_downloadNum;

    // 当前页卡编号
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the requests are sent ensures the events posted by their handlers
        // have a subscriber.
        EventBus.getDefault().register(this);
        app = (EduApplication) getApplicationContext();
        client = app.getClient();
        setContentView(R.layout.facility_usage_view);
        // initView must run before the data calls, because onEventMainThread writes into the text
        // fields that initView looks up.
        initView();
        initMonthData();
        initWeekData();
    }

    private String[] lastMonth;

    private void initMonthData() {
        lastMonth = getLastMonth();

        RequestParams params = new RequestParams();
        // The date array runs backwards from today, so the last element is the oldest day
        // (timeStart) and index 0 is today (timeEnd).
        params.put("timeStart", lastMonth[lastMonth.length - 1]);
        params.put("timeEnd", lastMonth[0]);
        // Both requests share the URL and the device usage codes. Only the "lastMonth" or "lastWeek"
        // tag tells the handler which page to fill, so these tags must match the ones checked in
        // onEventMainThread.
        httpGet(params, "http://www.ahedu.cn/track/index.php?m=Home&c=Home&a=getpreview&searchType=1&province=安徽省", EventsConfig.GET_DEVICE_USAGE_SUCCESS, EventsConfig.GET_DEVICE_USAGE_FAILURE, "lastMonth");
    }

    private String[] lastWeek;

    private void initWeekData() {
        // Gives the range today back to 7 days earlier, an 8-day span with both ends included.
        lastWeek = getLastWeek();
        RequestParams params = new RequestParams();
        params.put("timeStart", lastWeek[lastWeek.length - 1]);
        params.put("timeEnd", lastWeek[0]);
        httpGet(params, "http://www.ahedu.cn/track/index.php?m=Home&c=Home&a=getpreview&searchType=1&province=安徽省", EventsConfig.GET_DEVICE_USAGE_SUCCESS, EventsConfig.GET_DEVICE_USAGE_FAILURE, "lastWeek");

    }

    /**
     * Posts the success code with the body decoded as a String, or the failure code with a null
     * object. The type tag is passed through unchanged in both cases, and the UI is never touched
     * here.
     */
    private void httpGet(RequestParams params, String url, final int suc, final int fail, final String type) {
        client.get(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                EventBus.getDefault().post(new RegulationEvents(suc, response, type));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                EventBus.getDefault().post(new RegulationEvents(fail, null, type));
            }
        });
    }

    private void initView() {
        LayoutInflater mInflater = this.getLayoutInflater();
        viewPager = (ViewPager) findViewById(R.id.fuv_vp_viewPager);
        fuv_btn_tab0 = (Button) findViewById(R.id.fuv_btn_tab0);
        fuv_btn_tab0.setOnClickListener(new MyOnClickListener(0));
        // Page 0 is shown first and onPageSelected does not fire for the initial page, so tab0 is
        // disabled by hand to mark it.
        fuv_btn_tab0.setEnabled(false);
        fuv_btn_tab1 = (Button) findViewById(R.id.fuv_btn_tab1);
        fuv_btn_tab1.setOnClickListener(new MyOnClickListener(1));

        view0 = mInflater.inflate(R.layout.facility_usage_view_0, null);
        initView0();
        view1 = mInflater.inflate(R.layout.facility_usage_view_1, null);
        initView1();
        // The insertion order fixes the page indices: view0 (month) is page 0 and view1 (week) is
        // page 1, matching the tab indices 0 and 1.
        views.add(view0); //往数组中添加view
        views.add(view1); //往数组中添加view

        viewPager.setAdapter(new MyViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
        fuv_tv_back = (TextView) findViewById(R.id.fuv_tv_back);
        fuv_tv_back.setOnClickListener(this);
    }

    private void initView0() {
        fuv0_tv_internetNum = (TextView) view0.findViewById(R.id.fuv0_tv_internetNum);
        fuv0_tv_useNum = (TextView) view0.findViewById(R.id.fuv0_tv_useNum);
        fuv0_tv_useFrequency = (TextView) view0.findViewById(R.id.fuv0_tv_useFrequency);
        fuv0_tv_useTime = (TextView) view0.findViewById(R.id.fuv0_tv_useTime);
        fuv0_tv_downloadNum = (TextView) view0.findViewById(R.id.fuv0_tv_downloadNum);
    }

    private void initView1() {
        fuv1_tv_internetNum = (TextView) view1.findViewById(R.id.fuv1_tv_internetNum);
        fuv1_tv_useNum = (TextView) view1.findViewById(R.id.fuv1_tv_useNum);
        fuv1_tv_useFrequency = (TextView) view1.findViewById(R.id.fuv1_tv_useFrequency);
        fuv1_tv_useTime = (TextView) view1.findViewById(R.id.fuv1_tv_useTime);
        fuv1_tv_downloadNum = (TextView) view1.findViewById(R.id.fuv1_tv_downloadNum);
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem adds the view itself and returns it
     * as the page key, so isViewFromObject can compare by identity. destroyItem only detaches the
     * view, and the list keeps it, so text set on it survives being re-added.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));// 删除页卡
        }

        @Override // 这个方法用来实例化页卡
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    // 通过设置监听器，监听滑动事件（页面切换）
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The disabled button marks the current page. For example, swiping to page 1 enables
            // tab0 and disables tab1, and any other index changes nothing.
            currIndex = arg0;
            switch (currIndex) {
                case 0:
                    fuv_btn_tab0.setEnabled(false);
                    fuv_btn_tab1.setEnabled(true);
                    break;
                case 1:
                    fuv_btn_tab0.setEnabled(true);
                    fuv_btn_tab1.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds a fixed page index. A click moves the pager there, and the resulting onPageSelected
     * call updates the button states.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(index);//选择某个页卡去显示
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fuv_tv_back:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // This case has no break and falls into default, which only breaks. After finish the
            // key is still passed to super.onKeyDown.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds 29 yyyyMMdd strings, stepping back one day per element from now. Index 0 is today and
     * index 28 is 28 days earlier. Formatting uses the default time zone.
     */
    public String[] getLastMonth() {
        Calendar c = Calendar.getInstance();
        int i = 0;
        String[] lastMonth = new String[29];
        StringBuilder date;
        for (i = 0; i < lastMonth.length; i++) {
            date = new StringBuilder();
            lastMonth[i] = new SimpleDateFormat("yyyyMMdd").format(new Date(c.getTimeInMillis()));
            c.add(Calendar.DATE, -1);
        }

        return lastMonth;
    }

    /**
     * Same scheme with 8 entries, so index 7 is 7 days earlier. Adding -1 to DAY_OF_WEEK moves the
     * calendar back one day and rolls into earlier months like DATE.
     */
    public String[] getLastWeek() {
        Calendar c = Calendar.getInstance();
        int i = 0;
        String[] lastWeek = new String[8];
        StringBuilder date;
        for (i = 0; i < lastWeek.length; i++) {
            date = new StringBuilder();
            lastWeek[i] = new SimpleDateFormat("yyyyMMdd").format(new Date(c.getTimeInMillis()));
            c.add(Calendar.DAY_OF_WEEK, -1);
        }

        return lastWeek;
    }

    /**
     * Receives the same events on a background thread. Both cases take no action.
     */
    public void onEventAsync(RegulationEvents event) {
        int type = event.getType();
        switch (type) {
            case EventsConfig.GET_DEVICE_USAGE_SUCCESS:
                break;
            case EventsConfig.GET_DEVICE_USAGE_FAILURE:
                break;
        }
    }

    /**
     * Runs on the main thread, so the text fields can be set directly. A failure leaves both
     * pages unchanged.
     */
    public void onEventMainThread(RegulationEvents event) {
        int type = event.getType();
        switch (type) {
            case EventsConfig.GET_DEVICE_USAGE_SUCCESS: {
                // This tag picks which page receives the values.
                String type_ = event.getCatalogType();
                String response = (String) event.getObject();
                // These defaults stay in place if parsing throws. optInt and optString also give 0
                // and "" for missing keys. For example, a body of {"deviceOnlineCount":12} with
                // tag "lastWeek" sets page 1 to "12", "0", "", "" and "0".
                int deviceOnlineCount = 0;
                int teachUseTimes = 0;
                String teachUseRate = "";
                String avgTotalTimeData = "";
                int resourceUseDownload = 0;
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    deviceOnlineCount = jsonObj.optInt("deviceOnlineCount");
                    teachUseTimes = jsonObj.optInt("teachUseTimes");
                    teachUseRate = jsonObj.optString("teachUseRate");
                    avgTotalTimeData = jsonObj.optString("avgTotalTimeData");
                    resourceUseDownload = jsonObj.optInt("resourceUseDownload");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A tag matching neither string leaves both pages unchanged.
                if ("lastMonth".equals(type_)) {
                    fuv0_tv_internetNum.setText(String.valueOf(deviceOnlineCount));
                    fuv0_tv_useNum.setText(String.valueOf(teachUseTimes));
                    fuv0_tv_useFrequency.setText(String.valueOf(teachUseRate));
                    fuv0_tv_useTime.setText(String.valueOf(avgTotalTimeData));
                    fuv0_tv_downloadNum.setText(String.valueOf(resourceUseDownload));
                } else if ("lastWeek".equals(type_)) {
                    fuv1_tv_internetNum.setText(String.valueOf(deviceOnlineCount));
                    fuv1_tv_useNum.setText(String.valueOf(teachUseTimes));
                    fuv1_tv_useFrequency.setText(String.valueOf(teachUseRate));
                    fuv1_tv_useTime.setText(String.valueOf(avgTotalTimeData));
                    fuv1_tv_downloadNum.setText(String.valueOf(resourceUseDownload));
                }
            }
                break;
            case EventsConfig.GET_DEVICE_USAGE_FAILURE:
                break;
        }
    }
}
