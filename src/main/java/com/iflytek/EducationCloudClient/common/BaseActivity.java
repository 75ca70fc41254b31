/*
 * Base activity that adds itself to a static list shared by every subclass on create and removes
 * itself on destroy, so killAllActivity can finish all live screens; it also caches
 * EduApplication.
 */
package com.iflytek.EducationCloudClient.common;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity
{
	
	
	// 全局Activity列表
	public static List<Activity> activityList = new ArrayList<Activity>();

	private EduApplication app;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		app = (EduApplication) this.getApplicationContext();
		activityList.add(this);
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//从全局Activity列表中删除当前Activity
		activityList.remove(this);
	}
	
	/**
	 * 获取App的Application
	 */
	public EduApplication getApp()
	{
		return app;
	}

	// 销毁所有的Activity
	public void killAllActivity()
	{
		// finish only schedules destruction, and onDestroy removes the entry later, so the list is
		// not changed while this loop iterates.
		for (Activity act : activityList)
		{
			act.finish();
		}
	}

	// 获得管理所有活动的列表
	public List<Activity> getAllActivity()
	{
		return activityList;
	}
}
