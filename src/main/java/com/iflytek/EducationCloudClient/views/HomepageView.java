/*
 * Main screen with five bottom tabs that switch among five fragments in one frame layout. Each
 * selection re-enables every tab and hides every fragment created so far. It then creates the
 * chosen fragment on its first visit, or shows it again, and disables the chosen tab's views to
 * mark it. Fragments are kept once created, so switching back reuses them. The back key exits only
 * on a second press within two seconds, tracked by a static flag that a delayed handler message
 * resets.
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
import com.iflytek.EducationCloudClient.fragments.QuestionsFragment;
import com.iflytek.EducationCloudClient.fragments.ResourcesFragment;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 
 * 主界面
 * 
 */
public class HomepageView extends BaseActivity {
	
	private EduApplication app;
	private UserInfo userInfo;// 用户信息
	private static String TAG = "HomepageView";
	
	private FrameLayout framelayout;
	private int fragmentIndex = 0;// Fragment的索引
	private LinearLayout tab0, tab1, tab2, tab3, tab4;// 标签布局
	private ImageView tab0img, tab1img, tab2img, tab3img, tab4img;// 标签图标
	private TextView tab0text, tab1text, tab2text, tab3text, tab4text;// 标签文字
	private NewsFragment newsFragment = null;// 资讯
	private ResourcesFragment resourcesFragment = null;// 资源
	private QuestionsFragment questionsFragment = null;// 习题
	private ApplicationFragment applicationFragment = null;// 应用
	private DynamicFragment dynamicFragment = null;// 动态
	private FragmentManager fragmentManager;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.homepage_view);
		
		app = (EduApplication) getApplicationContext();
		// Read from the launching intent. It is passed on only to DynamicFragment.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		// 初始化
		initUI();
		// 设置点击的响应事件
		tab0.setOnClickListener(buttonClickListener);
		// All five tabs share one listener that maps view ids to indices. initUI must run first so
		// these fields are set, and fragmentManager must be assigned before the initial
		// setTabSelection(0), which begins a transaction.
		tab1.setOnClickListener(buttonClickListener);
		tab2.setOnClickListener(buttonClickListener);
		tab3.setOnClickListener(buttonClickListener);
		tab4.setOnClickListener(buttonClickListener);
		//获取FragmentManager
		fragmentManager = getFragmentManager();
		// 设置初始的显示界面
		setTabSelection(0);
	}
	
	public void initUI() {
		// 标签布局
		tab0 = (LinearLayout) findViewById(R.id.tab0);
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		tab4 = (LinearLayout) findViewById(R.id.tab4);
		// 标签图标
		tab0img = (ImageView) findViewById(R.id.tab0img);
		tab1img = (ImageView) findViewById(R.id.tab1img);
		tab2img = (ImageView) findViewById(R.id.tab2img);
		tab3img = (ImageView) findViewById(R.id.tab3img);
		tab4img = (ImageView) findViewById(R.id.tab4img);
		// 标签文字
		tab0text = (TextView) findViewById(R.id.tab0text);
		tab1text = (TextView) findViewById(R.id.tab1text);
		tab2text = (TextView) findViewById(R.id.tab2text);
		tab3text = (TextView) findViewById(R.id.tab3text);
		tab4text = (TextView) findViewById(R.id.tab4text);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown, so no event is delivered to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * 异步执行的方法，在子线程中处理事件。
	 * 
	 * @param event
	 * @throws IOException
	 */
	public void onEventAsync(BaseEvents event) throws IOException {
		int type = event.getType();
		switch (type) {
		case 1:
			break;
		case 2:
			break;
		}
	}
	
	/**
	 * 非异步执行的方法，可以直接操作主线程的UI元素。
	 * 
	 * @param event
	 */
	public void onEventMainThread(BaseEvents event) {
		int type = event.getType();
		switch (type) {
		case 1:
			break;
		case 2:
			break;
		}
	}
	
	/**
	 * 标签点击的响应事件
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		// Ids other than the five tabs are ignored.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab0:
				setTabSelection(0);
				break;
			case R.id.tab1:
				setTabSelection(1);
				break;
			case R.id.tab2:
				setTabSelection(2);
				break;
			case R.id.tab3:
				setTabSelection(3);
				break;
			case R.id.tab4:
				setTabSelection(4);
				break;
			}
		}
	};
	
	/**
	 * 设置当前显示的fragment
	 * 
	 * @param index
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setTabSelection(int index) {
		// 清除选择
		clearSelection();
		// 事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏除选择以外的所有Fragment
		hideFragments(transaction);
		// By this point clearSelection has re-enabled every tab and hideFragments has queued hides
		// for all existing fragments, so the switch only marks and shows one. For example, from
		// tab 0, a first press on tab 2 hides newsFragment and adds questionsFragment. Pressing
		// tab 0 later hides both and shows the same newsFragment. An index outside 0 to 4 leaves
		// every fragment hidden.
		fragmentIndex = index;
		switch (index) {
		case 0:
			// Disabling the selected tab marks it and stops it from taking clicks, so pressing the
			// active tab does nothing.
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
		case 2:
			tab2.setEnabled(false);
			tab2img.setEnabled(false);
			tab2text.setEnabled(false);
			if (questionsFragment == null) {
				questionsFragment = new QuestionsFragment();
				transaction.add(R.id.framelayout, questionsFragment);
			} else {
				transaction.show(questionsFragment);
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
				//向Fragment中传入数据
				Bundle bundle = new Bundle();
				// Arguments are set only when the fragment is first created. Later selections
				// reuse that instance with the userInfo it got then.
				bundle.putSerializable("userInfo", userInfo);
				dynamicFragment.setArguments(bundle);
				transaction.add(R.id.framelayout, dynamicFragment);
			} else {
				transaction.show(dynamicFragment);
			}
			break;
		}
		// Lets the commit go ahead even after the activity state has been saved, at the cost that
		// this change may be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 清除选择
	 */
	private void clearSelection() {
		tab0.setEnabled(true);
		tab1.setEnabled(true);
		tab2.setEnabled(true);
		tab3.setEnabled(true);
		tab4.setEnabled(true);
		tab0img.setEnabled(true);
		tab0text.setEnabled(true);
		tab1img.setEnabled(true);
		tab1text.setEnabled(true);
		tab2img.setEnabled(true);
		tab2text.setEnabled(true);
		tab3img.setEnabled(true);
		tab3text.setEnabled(true);
		tab4img.setEnabled(true);
		tab4text.setEnabled(true);
	}
	
	/**
	 * 隐藏fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Every created fragment is hidden, including the one about to be shown. The later show in
		// the same transaction makes that one visible again.
		if (newsFragment != null) {// 隐藏
			transaction.hide(newsFragment);
		}
		
		if (resourcesFragment != null) {// 隐藏
			transaction.hide(resourcesFragment);
		}
		
		if (questionsFragment != null) {// 隐藏
			transaction.hide(questionsFragment);
		}
		
		if (applicationFragment != null) {// 隐藏
			transaction.hide(applicationFragment);
		}
		
		if (dynamicFragment != null) {// 隐藏
			transaction.hide(dynamicFragment);
		}
	}
	
	// 判断两次点击返回键才退出（定时器）
	private static boolean isExit = false;
	/**
	 * isExit and this handler are static, so they are shared by every instance of the activity.
	 * The delayed message only clears the flag.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	// 按两次返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the superclass never handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void exit() {
		// For example, a first press sets the flag, shows the hint and schedules a reset two
		// seconds later. A second press before that reset clears the image memory cache, finishes
		// this activity and calls killAllActivity. A press after the reset starts over.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_doubleclick_logout), Toast.LENGTH_SHORT).show();
			// 定时器，两秒钟之后发一条消息，修改isExit标志的值
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			ImageLoader.getInstance().clearMemoryCache();
			finish();
			killAllActivity();
		}
	}
}
