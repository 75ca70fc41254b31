/*
 * Runs a home screen whose bottom bar of four tabs swaps fragments inside one frame layout, and
 * asks for two Back presses before leaving the app. onCreate binds the tab views, gives each the
 * same click listener, then selects tab 0. Each selection re-enables every tab, hides all
 * fragments created so far, disables the chosen tab's views to mark it, and either adds its
 * fragment on first use or shows the one already added. A static flag, reset by a delayed handler
 * message, opens a two-second window for the second Back press.
 */
package com.iflytek.EducationCloudClient.views;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.fragments.ApplicationFragment;
import com.iflytek.EducationCloudClient.fragments.DynamicFragment;
import com.iflytek.EducationCloudClient.fragments.NewsFragment;
import com.iflytek.EducationCloudClient.fragments.ResourcesFragment;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class HomepageView2 extends BaseActivity {

	// 当前fragment的索引
	private int fragmentIndex = 0;
	private EduApplication app;
	private UserInfo userInfo;// 用户信息
	private static String TAG = "HomepageView";

	// 底部标签栏的布局
	private LinearLayout tab0, tab1, tab3, tab4;
	// 标签栏上面的图片
	private ImageView tab0img, tab1img, tab3img, tab4img;
	// 标签栏下面的文字
	private TextView tab0text, tab1text, tab3text, tab4text;
	// 要采用帧布局的方式达到底部标签栏切换fragment的目的
	private FrameLayout framelayout;
	/**
	 * Assigned in onCreate before the first setTabSelection call, which begins a transaction on
	 * it.
	 */
	private FragmentManager fragmentManager;

	// 是否退出
	private static boolean isExit = false;
	// 延时重置退出标记
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message content is ignored; any delivered message closes the window, so a Back
			// press after it counts as a first press again.
			isExit = false;
		}
	};

	// 信息、资源、应用、动态四个fragment对象
	private NewsFragment newsFragment = null;
	/**
	 * Each fragment stays null until its tab is first chosen; hideFragments and setTabSelection
	 * use null to tell whether it was already added.
	 */
	private ResourcesFragment resourcesFragment = null;
	private ApplicationFragment applicationFragment = null;
	private DynamicFragment dynamicFragment = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so this activity receives events for its whole
		// lifetime.
		EventBus.getDefault().register(this);
		setContentView(R.layout.homepage_view);
		app = (EduApplication) getApplicationContext();
		// getSerializableExtra returns null when the intent lacks the extra; the value is only
		// passed on to the dynamic fragment.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		initUI();
		// Listeners are attached after initUI because the tab fields are null until it runs.
		tab0.setOnClickListener(buttonClickListener);
		tab1.setOnClickListener(buttonClickListener);
		tab3.setOnClickListener(buttonClickListener);
		tab4.setOnClickListener(buttonClickListener);

		fragmentManager = getFragmentManager();
		setTabSelection(0);
	}

	public void initUI() {
		tab0 = (LinearLayout) findViewById(R.id.tab0);
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		tab4 = (LinearLayout) findViewById(R.id.tab4);
		// The tab2 slot is hidden, so only four tabs show and the indexes used elsewhere skip 2.
		findViewById(R.id.tab2).setVisibility(View.GONE);

		tab0img = (ImageView) findViewById(R.id.tab0img);
		tab1img = (ImageView) findViewById(R.id.tab1img);
		tab3img = (ImageView) findViewById(R.id.tab3img);
		tab4img = (ImageView) findViewById(R.id.tab4img);

		tab0text = (TextView) findViewById(R.id.tab0text);
		tab1text = (TextView) findViewById(R.id.tab1text);
		tab3text = (TextView) findViewById(R.id.tab3text);
		tab4text = (TextView) findViewById(R.id.tab4text);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 适用于主线程
	public void onEventMainThread(BaseEvents event) {
	}

	// 同异步线程，可进行网络操作。
	public void onEventAsync(BaseEvents event) throws IOException {
	}

	// 监听点击事件
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tab indexes follow the layout ids (0, 1, 3, 4) rather than being consecutive; any
			// other id does nothing.
			switch (v.getId()) {
			case R.id.tab0:
				setTabSelection(0);
				break;
			case R.id.tab1:
				setTabSelection(1);
				break;
			case R.id.tab3:
				setTabSelection(3);
				break;
			case R.id.tab4:
				setTabSelection(4);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; every other key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(); // 退出程序
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 两秒内连按两次返回键才退出，退出时清除图片内存缓存
	private void exit() {
		// First press: set the flag, show a hint, and schedule the reset after 2000 ms; a second
		// press before then clears the image memory cache, finishes, and calls killAllActivity
		// from BaseActivity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.info_doubleclick_logout),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			ImageLoader.getInstance().clearMemoryCache();
			finish();
			killAllActivity();
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0代表信息，1代表资源，3代表应用，4代表动态。2无fragment。
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setTabSelection(int index) {
		// Order matters: clear marks, hide all, then add or show one. Example: with tab 1 showing,
		// tapping tab 3 re-enables tab 1's views, hides the news and resources fragments, then
		// creates and adds the application fragment.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		fragmentIndex = index;
		switch (index) {
		case 0:
			// A disabled tab layout, icon and label mark the selected tab; clearSelection turns
			// them back on.
			tab0.setEnabled(false);
			tab0img.setEnabled(false);
			tab0text.setEnabled(false);
			if (newsFragment == null) {
				newsFragment = new NewsFragment();
				transaction.add(R.id.framelayout, newsFragment);
			} else {
				transaction.show(newsFragment);
			}
			break;
		case 1:
			tab1.setEnabled(false);
			tab1img.setEnabled(false);
			tab1text.setEnabled(false);
			if (resourcesFragment == null) {
				resourcesFragment = new ResourcesFragment();
				transaction.add(R.id.framelayout, resourcesFragment);
			} else {
				transaction.show(resourcesFragment);
			}
			break;
		case 3:
			tab3.setEnabled(false);
			tab3img.setEnabled(false);
			tab3text.setEnabled(false);
			if (applicationFragment == null) {
				applicationFragment = new ApplicationFragment();
				transaction.add(R.id.framelayout, applicationFragment);
			} else {
				transaction.show(applicationFragment);
			}
			break;
		case 4:
			tab4.setEnabled(false);
			tab4img.setEnabled(false);
			tab4text.setEnabled(false);
			if (dynamicFragment == null) {
				dynamicFragment = new DynamicFragment();
				// Only this fragment gets arguments, and they are set before it is added so they
				// are present once it is attached.
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfo", userInfo);
				dynamicFragment.setArguments(bundle);
				transaction.add(R.id.framelayout, dynamicFragment);
			} else {
				transaction.show(dynamicFragment);
			}
			break;
		// 其他下标不显示任何fragment。
		default:
			break;
		}
		// Unlike commit, this does not throw if the activity's state was already saved, but such a
		// change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	// 清除点击状态
	private void clearSelection() {
		tab0.setEnabled(true);
		tab1.setEnabled(true);
		tab3.setEnabled(true);
		tab4.setEnabled(true);

		tab0img.setEnabled(true);
		tab0text.setEnabled(true);
		tab1img.setEnabled(true);
		tab1text.setEnabled(true);
		tab3img.setEnabled(true);
		tab3text.setEnabled(true);
		tab4img.setEnabled(true);
		tab4text.setEnabled(true);
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Hiding every existing fragment before one is shown leaves just the chosen one visible in
		// the frame.
		if (newsFragment != null) {
			transaction.hide(newsFragment);
		}
		if (resourcesFragment != null) {
			transaction.hide(resourcesFragment);
		}
		if (applicationFragment != null) {
			transaction.hide(applicationFragment);
		}
		if (dynamicFragment != null) {
			transaction.hide(dynamicFragment);
		}
	}

}
