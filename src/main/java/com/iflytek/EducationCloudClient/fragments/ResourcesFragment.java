/*
 * Shows a paged list of resources, a six-digit resource count and a dialog for filtering by phase,
 * subject and publisher. Every request goes through httpGet, which posts a ResourceEvents carrying
 * a success or failure code, the raw JSON and a catalog tag on the EventBus. onEventMainThread
 * switches on that code to fill the count, replace or extend the list, or refill the filter lists.
 * The confirmed filter in currentPhase, currentSubject and currentPublisher is restored from
 * SharedPreferences by initFilter, sent by encapsulationParams and the confirm button, and saved
 * by cacheFilter when the view is destroyed. EventBus registration in onCreateView is paired with
 * unregistration in onDestroyView.
 */
package com.iflytek.EducationCloudClient.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.FilterConditionAdapter;
import com.iflytek.EducationCloudClient.adapter.ResourceAdapter;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.ResourceEvents;
import com.iflytek.EducationCloudClient.models.ResFilterModel;
import com.iflytek.EducationCloudClient.models.ResourceInfo;
import com.iflytek.EducationCloudClient.utilities.ResourceJsonUtil;
import com.iflytek.EducationCloudClient.utilities.SetListViewHeight;
import com.iflytek.EducationCloudClient.views.ResourceDetailActivity;
import com.iflytek.EducationCloudClient.views.ResourceSearchActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * One onClick switch handles the two views that init registers: the search bar and the filter
 * label.
 */
public class ResourcesFragment extends Fragment implements View.OnClickListener {

	private static String TAG = ResourcesFragment.class.getSimpleName();
	private EduApplication app;
	private Context context;
	private View fragmentview;
	
	//资源搜索条
	private RelativeLayout fr_rl_search;
	//下拉刷新控件
	private PullToRefreshScrollView fr_scroll_view;
	//资源列表
	private ListView fr_lv_resourceList;
	private ResourceAdapter mResourceAdapter;
	/**
	 * The adapter is built on this exact list, so it is only cleared and refilled in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<ResourceInfo> resList = new ArrayList<ResourceInfo>();
	/**
	 * Page size, sent as "ps" with every list request.
	 */
	private int limit = 10;
	/**
	 * The next page to request, sent as "p"; it rises by one only after a reply that brings items,
	 * so after page 1 loads it holds 2.
	 */
	private int page = 1;
	//筛选条件
	private TextView fr_tv_selectCondition;
	private TextView fr_tv_select;
	
	private AsyncHttpClient client;
	//数字统计图
	private TextView fs_tv_num1;
	private TextView fs_tv_num2;
	private TextView fs_tv_num3;
	private TextView fs_tv_num4;
	private TextView fs_tv_num5;
	private TextView fs_tv_num6;
	
	//筛选界面
	private Dialog filterDialog;
	//筛选条件列表
	private ListView rfv_lv_gradeFilter;
	private ListView rfv_lv_subjectFilter;
	private ListView rfv_lv_publisherFilter;
	//条件列表的适配器
	private FilterConditionAdapter phaseFilterConditionAdapter;
	private FilterConditionAdapter subjectFilterConditionAdapter;
	private FilterConditionAdapter publisherFilterConditionAdapter;
	//学段数据源
	private List<ResFilterModel> phaseList = new ArrayList<ResFilterModel>();
	//学科数据源
	private List<ResFilterModel> subjectList = new ArrayList<ResFilterModel>();
	//出版社数据源
	private List<ResFilterModel> publisherList = new ArrayList<ResFilterModel>();
	//确定、取消筛选功能的按钮
	private Button rfv_btn_confirm;
	private Button rfv_btn_cancel;
	
	//当前学段、学科、版本的筛选对象
	private ResFilterModel currentPhase = null;
	private ResFilterModel currentSubject = null;
	private ResFilterModel currentPublisher = null;
	
	/**
	 * The "resourceFilter" preferences keep the confirmed filter from one view to the next;
	 * cacheFilter writes them through mEditor and initFilter reads them.
	 */
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The order below matters: init looks up fr_tv_selectCondition, which initFilter writes
		// to, and initFilter must set the current filters before encapsulationParams builds the
		// first list request.
		fragmentview = inflater.inflate(R.layout.fragment_resources, container, false);
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		//注册event总线
		EventBus.getDefault().register(this);
		
		mSharedPreferences = context.getSharedPreferences("resourceFilter", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		init(fragmentview);
		
		initFilter();
		
		//请求网络数据
		client = app.getClient();
		//请求资源总数，用于数字统计图
		DialogUtil.showLoadingDialog(context, "正在加载，请稍候");
		// The count and list requests run at the same time; only the list reply, success or
		// failure, closes this loading dialog, and the count reply never does.
		httpGet(null, "http://www.edu-cloud.example/search/index.php?m=Search&c=ResourceApi&a=resourceCount", EventsConfig.GET_RESOURCE_COUNT_SUCCESS, EventsConfig.GET_RESOURCE_COUNT_FAILURE, "");
		//请求资源列表（视图重建时也从第一页开始）
		page = 1;
		// resList is not cleared here; the old items stay until the list reply clears them.
		RequestParams params = encapsulationParams(page, limit);
		httpGet(params, "http://www.edu-cloud.example/search/index.php?m=Search&c=ResourceApi&a=search", EventsConfig.GET_RESOURCE_LIST_SUCEESS, EventsConfig.GET_RESOURCE_LIST_FAILURE, "");
		
		//初始化筛选的dialog
		initFilterDialog();
		
		return fragmentview;
	}

	/**
	 * 初始化页面控件
	 * @param view
	 */
	public void init(View view){

		//搜索控件
		fr_rl_search = (RelativeLayout) view.findViewById(R.id.fr_rl_search);
		fr_rl_search.setOnClickListener(this);
		
		//下拉刷新控件
		fr_scroll_view = (PullToRefreshScrollView) view.findViewById(R.id.fr_scroll_view);
		// BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		fr_scroll_view.setMode(PullToRefreshBase.Mode.BOTH);
		fr_scroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The indicator is closed at once, before the request returns; the reply handler
				// calls onRefreshComplete again.
				fr_scroll_view.onRefreshComplete();
				//刷新列表
				page = 1;
				// Page must be reset before building the params. The list reply then clears the list,
				// and the response sets page to 2 again.
				RequestParams params = encapsulationParams(page, limit);
				// The reply goes to the GET_RESOURCE_LIST_SUCEESS branch, which clears the list
				// before adding, so this reload replaces the list instead of appending to it.
				httpGet(params, "http://www.edu-cloud.example/search/index.php?m=Search&c=ResourceApi&a=search", EventsConfig.GET_RESOURCE_LIST_SUCEESS, EventsConfig.GET_RESOURCE_LIST_FAILURE, "");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// page is not changed here: it already points past the last loaded page. An empty
				// reply leaves it alone, so the next pull-up asks for the same page again.
				fr_scroll_view.onRefreshComplete();
				//加载更多
				RequestParams params = encapsulationParams(page, limit);
				// The LOAD_MORE codes send the reply to the branch that appends to resList instead
				// of replacing it.
				httpGet(params, "http://www.edu-cloud.example/search/index.php?m=Search&c=ResourceApi&a=search", EventsConfig.LOAD_MORE_RESOURCE_SUCCESS, EventsConfig.LOAD_MORE_RESOURCE_FAILURE, "");
			}
		});
		
		//资源列表
		fr_lv_resourceList = (ListView) view.findViewById(R.id.fr_lv_resourceList);
		//数字统计图
		fs_tv_num1 = (TextView) view.findViewById(R.id.fs_tv_num1);
		fs_tv_num2 = (TextView) view.findViewById(R.id.fs_tv_num2);
		fs_tv_num3 = (TextView) view.findViewById(R.id.fs_tv_num3);
		fs_tv_num4 = (TextView) view.findViewById(R.id.fs_tv_num4);
		fs_tv_num5 = (TextView) view.findViewById(R.id.fs_tv_num5);
		fs_tv_num6 = (TextView) view.findViewById(R.id.fs_tv_num6);
		// Backed by resList, so each later change only needs notifyDataSetChanged.
		mResourceAdapter = new ResourceAdapter(context, resList);
		fr_lv_resourceList.setAdapter(mResourceAdapter);
		
		//listView条目点击事件监听
		fr_lv_resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {

				// The click position indexes resList directly, the list the adapter was built on.
				ResourceInfo resourceInfo = resList.get(i);
				//将resId传给资源详情页面
				Intent intent = new Intent(context, ResourceDetailActivity.class);
				intent.putExtra("resId", resourceInfo.getResId());
				context.startActivity(intent);
				
			}
		});
		
		//年级和学科的筛选条件字段
		fr_tv_select = (TextView) view.findViewById(R.id.fr_tv_select);
		fr_tv_select.setOnClickListener(this);
		//筛选条件字段的展示
		fr_tv_selectCondition = (TextView) view.findViewById(R.id.fr_tv_selectCondition);
		
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.fr_rl_search:
			//资源搜索
			Intent intent = new Intent(context, ResourceSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.fr_tv_select:
			//筛选按钮
			if (filterDialog != null) {
				filterDialog.show();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The confirmed filter is saved before unregistering, so the next onCreateView can restore
		// it through initFilter.
		cacheFilter();
		//注销event总线
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 初始化筛选框
	 */
	private void initFilterDialog() {

		// The dialog is built once for each view; its three lists are bound to phaseList,
		// subjectList and publisherList, which later replies refill in place.
		filterDialog = new Dialog(context, R.style.TANCStyle);
		filterDialog.setContentView(R.layout.resource_filter_view);
		//实例化筛选条件列表对象
		rfv_lv_gradeFilter = (ListView) filterDialog.findViewById(R.id.rfv_lv_gradeFilter);
		rfv_lv_subjectFilter = (ListView) filterDialog.findViewById(R.id.rfv_lv_subjectFilter);
		rfv_lv_publisherFilter = (ListView) filterDialog.findViewById(R.id.rfv_lv_publisherFilter);
		// The first initNavs request below passes catalogType "", so its reply takes the default
		// branch: it refills all three lists and reselects the saved filter.
		phaseFilterConditionAdapter = new FilterConditionAdapter(context, phaseList);
		rfv_lv_gradeFilter.setAdapter(phaseFilterConditionAdapter);
		
		subjectFilterConditionAdapter = new FilterConditionAdapter(context, subjectList);
		rfv_lv_subjectFilter.setAdapter(subjectFilterConditionAdapter);
		
		publisherFilterConditionAdapter = new FilterConditionAdapter(context, publisherList);
		rfv_lv_publisherFilter.setAdapter(publisherFilterConditionAdapter);
		
		//请求年级、学科、版本数据
		httpGet(null, "http://www.edu-cloud.example/search/index.php?m=Search&c=ResourceApi&a=initNavs", EventsConfig.GET_RESOURCES_CATALOG_SUCCESS, EventsConfig.GET_RESOURCES_CATALOG_FAILURE, "");
		
		//监听学段筛选列表的条目点击
		rfv_lv_gradeFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				
				// Single choice: every flag is cleared before the clicked one is set.
				for (int i = 0; i < phaseList.size(); i++) {
					phaseList.get(i).setSelected(false);
				}
				phaseList.get(position).setSelected(true);
				ResFilterModel phase = phaseList.get(position);
				
				//根据当前学段代码, 重新获取数据.
				RequestParams params = new RequestParams();
				params.put("ph", phase.getFilterCode());
				// Tag "phase" makes the reply replace both the subject and publisher lists, which
				// drops any selection in them, so the subject has to be picked again.
				httpGet(params, "http://www.edu-cloud.example/search/index.php?m=Search&c=ResourceApi&a=initNavs", EventsConfig.GET_RESOURCES_CATALOG_SUCCESS, EventsConfig.GET_RESOURCES_CATALOG_FAILURE, "phase");
				
				phaseFilterConditionAdapter.notifyDataSetChanged();
			}
		});
		
		//监听筛选学科列表的条目点击
		rfv_lv_subjectFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				
				//判断是否选中了学段
				if (getFilterModel(phaseList) != null) {
					//选择学科
					for (int i = 0; i < subjectList.size(); i++) {
						subjectList.get(i).setSelected(false);
					}
					subjectList.get(position).setSelected(true);
					ResFilterModel subject = subjectList.get(position);
					//根据当前学科代码和当前学段, 重新获取数据.
					RequestParams params = new RequestParams();
					if (getFilterModel(phaseList) != null) {
						// The subject request uses the phase shown in the dialog; currentPhase
						// stays as confirmed until 确定 is pressed.
						ResFilterModel phase = getFilterModel(phaseList);
						// "0000" is the code of the all-phases entry; leaving out "ph" means the
						// catalog is not narrowed by phase.
						if (!"0000".equals(phase.getFilterCode())) {
							params.put("ph", phase.getFilterCode());
						}
					}
					params.put("s", subject.getFilterCode());
					// Tag "subject" makes the reply replace only the publisher list, keeping the
					// phase and subject choices.
					httpGet(params, "http://www.edu-cloud.example/search/index.php?m=Search&c=ResourceApi&a=initNavs", EventsConfig.GET_RESOURCES_CATALOG_SUCCESS, EventsConfig.GET_RESOURCES_CATALOG_FAILURE, "subject");
					
					subjectFilterConditionAdapter.notifyDataSetChanged();
				}else{
					//没有选中学段
					ToastUtil.showNoticeToast(context, "请选择学段");
				}
				
			}
		});
		
		//监听出版社筛选列表的条目点击
		rfv_lv_publisherFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				
				//判断是否选中了学段
				if (getFilterModel(phaseList) != null) {
					//判断是否选中了学科
					if (getFilterModel(subjectList) != null) {
						//选择版本
						for (int i = 0; i < publisherList.size(); i++) {
							publisherList.get(i).setSelected(false);
						}
						publisherList.get(position).setSelected(true);
						// Choosing a publisher sends no request; it only counts when 确定 builds the
						// list query.
						publisherFilterConditionAdapter.notifyDataSetChanged();
					}else{
						//没有选中学科 
						ToastUtil.showNoticeToast(context, "请选择学科");
					}
				}else{
					//没有选中学段
					ToastUtil.showNoticeToast(context, "请选择学段");
				}
				
				
			}
		});
		
		//确定按钮的监听事件
		rfv_btn_confirm = (Button) filterDialog.findViewById(R.id.rfv_btn_confirm);
		rfv_btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				filterDialog.dismiss();
				
				// The params are built here instead of by encapsulationParams because the current
				// filters are updated from the dialog selections in this same pass.
				page = 1;
				//根据筛选条件重新获得列表
				RequestParams params = new RequestParams();
				params.put("p", page);
				params.put("ps", limit);
				//筛选条件
				String text = "";
				// A list with nothing selected leaves its current filter as it was and adds no
				// parameter for it.
				if (getFilterModel(phaseList) != null) {
					currentPhase = getFilterModel(phaseList);
					if (!"0000".equals(currentPhase.getFilterCode())) {
						params.put("ph", currentPhase.getFilterCode());
					}
					text = currentPhase.getFilterName();
					// setText replaces the label, and the subject and publisher names are appended
					// after "、"; for phase A and subject B with no publisher chosen the label
					// reads "A、B".
					fr_tv_selectCondition.setText(text);
				}
				
				if (getFilterModel(subjectList) != null) {
					currentSubject = getFilterModel(subjectList);
					if (!"0000".equals(currentSubject.getFilterCode())) {
						params.put("s", currentSubject.getFilterCode());
					}
					text = currentSubject.getFilterName();
					fr_tv_selectCondition.append("、"+text);
				} else if (subjectList.size() > 0) {
					// 点击学段后学科列表已重置，未选学科即全部学科（列表首项）
					currentSubject = subjectList.get(0);
				}
				
				if (getFilterModel(publisherList) != null) {
					currentPublisher = getFilterModel(publisherList);
					if (!"0000".equals(currentPublisher.getFilterCode())) {
						params.put("pb", currentPublisher.getFilterCode());
					}
					text = currentPublisher.getFilterName();
					fr_tv_selectCondition.append("、"+text);
				} else if (publisherList.size() > 0) {
					// 点击学段或学科后版本列表已重置，未选版本即全部版本
					currentPublisher = publisherList.get(0);
				}
				
				// Closed by the GET_RESOURCE_LIST success or failure branch.
				DialogUtil.showLoadingDialog(context, "正在加载，请稍候");
				//请求网络资源
				httpGet(params, "http://www.edu-cloud.example/search/index.php?m=Search&c=ResourceApi&a=search", EventsConfig.GET_RESOURCE_LIST_SUCEESS, EventsConfig.GET_RESOURCE_LIST_FAILURE, "");
				
			}
		});
		
		rfv_btn_cancel = (Button) filterDialog.findViewById(R.id.rfv_btn_cancel);
		//取消按钮的事件监听
		rfv_btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// Only dismisses: the selected flags in the dialog lists stay as clicked and
				// appear again the next time the dialog opens, while the current filters keep the
				// last confirmed values.
				filterDialog.dismiss();
				
			}
		});
		
	}
	
	/**
	 * 请求网络数据
	 * @param params 请求参数
	 * @param url 请求地址
	 * @param success 成功指定的state
	 * @param failure 失败指定的state
	 * @param catalogType 目录类别
	 */
	private void httpGet(RequestParams params, String url, final int success, final int failure, final String catalogType){
		
		// params may be null, as in the count and first catalog requests. The handler only turns
		// the result into an event, so every UI change happens in onEventMainThread.
		client.get(context, url, params, new AsyncHttpResponseHandler() {						
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				//成功则传送对应成功的state
				String resultJson = new String(responseBody);
				// new String(byte[]) decodes with the platform default charset. EventBus delivers
				// the event to onEventMainThread on the main thread.
				EventBus.getDefault().post(new ResourceEvents(success, resultJson, catalogType));
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				//失败则传送调用对应失败的state
				EventBus.getDefault().post(new ResourceEvents(failure, null, catalogType));
				
			}
		});
		
	}
	
	/**
	 * 子线程接收
	 * @param event
	 * @throws IOException
	 */
	public void onEventAsync(BaseEvents event) throws IOException{
	}
	
	/**
	 * 主线程接收
	 * @param event
	 */
	public void onEventMainThread(ResourceEvents event){
		
		// The type is the success or failure code passed to httpGet, so each request has its own
		// pair of branches.
		int state = event.getType();
		switch (state) {
		case EventsConfig.GET_RESOURCE_COUNT_SUCCESS:
			//资源数字统计获取成功
			String resultJson = (String) event.getObject();
			// The count string is spread over six views, one character each: "123456" gives "1"
			// through "6". It must have at least six characters, or substring throws
			// StringIndexOutOfBoundsException; characters after the sixth are not shown.
			String resCount = ResourceJsonUtil.getResourceCount(resultJson);
			fs_tv_num1.setText(resCount.substring(0, 1));
			fs_tv_num2.setText(resCount.substring(1, 2));
			fs_tv_num3.setText(resCount.substring(2, 3));
			fs_tv_num4.setText(resCount.substring(3, 4));
			fs_tv_num5.setText(resCount.substring(4, 5));
			fs_tv_num6.setText(resCount.substring(5, 6));
			
			break;
			
		case EventsConfig.GET_RESOURCE_COUNT_FAILURE:
			//资源数字统计获取失败
			
			break;
		case EventsConfig.GET_RESOURCE_LIST_SUCEESS:
			//资源列表获取成功
			DialogUtil.cancleLoadingDialog(context);
			// Clears the list even when the reply is empty, so an empty result shows an empty list
			// and page stays at the 1 set before the request.
			fr_scroll_view.onRefreshComplete();
			//清空数据源
			resList.clear();
			String json = (String) event.getObject();
			List<ResourceInfo> list = ResourceJsonUtil.getResourceList(json);
			//更新数据源
			if (list.size() != 0) {
				// page then rises from 1 to 2, so the next pull-up asks for the second page.
				resList.addAll(list);
				//更新页数
				page++;
			}
			//通知适配器数据源发生变化
			mResourceAdapter.notifyDataSetChanged();
			//调整listView的大小
			SetListViewHeight.setListViewHeightBasedOnChildren(fr_lv_resourceList);
			
			break;
		case EventsConfig.GET_RESOURCE_LIST_FAILURE:
			//资源列表获取失败
			DialogUtil.cancleLoadingDialog(context);
			break;
		// Appends instead of replacing; an empty reply shows a notice and keeps page unchanged.
		case EventsConfig.LOAD_MORE_RESOURCE_SUCCESS:
			//更多资源获取成功
			fr_scroll_view.onRefreshComplete();
			//更新数据源
			List<ResourceInfo> moreResList = ResourceJsonUtil.getResourceList((String) event.getObject());
			if (moreResList.size() == 0) {
				ToastUtil.showNoticeToast(context, "无更多资源");
			}else{
				resList.addAll(moreResList);
				//更新页数
				page++;
			}
			//通知适配器数据源发生变化
			mResourceAdapter.notifyDataSetChanged();
			//调整listView的大小
			SetListViewHeight.setListViewHeightBasedOnChildren(fr_lv_resourceList);
			
			break;
		case EventsConfig.LOAD_MORE_RESOURCE_FAILURE:
			//更多资源获取失败
			
			break;
		case EventsConfig.GET_RESOURCES_CATALOG_SUCCESS:
			//类别目录获取成功
			Map<String, List<ResFilterModel>> map = ResourceJsonUtil.getResCatalog((String) event.getObject());
			String catalogType = event.getCatalogType();
			// The tag comes from the request that produced this reply: "phase" from a phase click
			// and "subject" from a subject click.
			if ("phase".equals(catalogType)) {
				//点击学段
				initSubjectData(map);
				initPublisher(map);
				
			}else if ("subject".equals(catalogType)) {
				initPublisher(map);
				
			}else if ("publisher".equals(catalogType)) {
				publisherFilterConditionAdapter.notifyDataSetChanged();
				
			}else{
				//初始化
				initPhaseData(map);
				// The default branch handles the first catalog load; it refills all three lists
				// before the saved selections are applied.
				initSubjectData(map);
				initPublisher(map);
				
				if (currentPhase != null) {
					// The saved entry is found again by its filter code: its position differs
					// between a filtered and an unfiltered list.
					selectFilterModel(phaseList, currentPhase);
					phaseFilterConditionAdapter.notifyDataSetChanged();
				}
				if (currentSubject != null) {
					// If no entry has the saved code, nothing in that list is selected.
					selectFilterModel(subjectList, currentSubject);
					subjectFilterConditionAdapter.notifyDataSetChanged();
				}
				if (currentPublisher != null) {
					selectFilterModel(publisherList, currentPublisher);
					publisherFilterConditionAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		case EventsConfig.GET_RESOURCES_CATALOG_FAILURE:
			//类别目录获取失败
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 获取学段数据
	 * @param map
	 */
	private void initPhaseData(Map<String, List<ResFilterModel>> map){
		// The list for this key must exist: addAll(null) throws NullPointerException.
		List<ResFilterModel> gradeList = map.get("phases");
		phaseList.clear();
		phaseList.addAll(gradeList);
		// Cleared and refilled in place, keeping the list the dialog adapter is bound to.
		phaseFilterConditionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取学科数据源
	 * @param map
	 */
	private void initSubjectData(Map<String, List<ResFilterModel>> map){
		List<ResFilterModel> subjectLists = map.get("subjects");
		subjectList.clear();
		subjectList.addAll(subjectLists);
		subjectFilterConditionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取版本数据源
	 * @param map
	 */
	private void initPublisher(Map<String, List<ResFilterModel>> map){
		List<ResFilterModel> publisherLists = map.get("publishers");
		publisherList.clear();
		publisherList.addAll(publisherLists);
		publisherFilterConditionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化当前学段、学科、版本筛选条件
	 */
	private void initFilter(){
		//学段
		currentPhase = new ResFilterModel();
		// When nothing is saved the code is "0000" and the name is the "all" label, so on first
		// run the label reads "全部学段、全部学科、全部版本". Position is stored, but reselection goes by code.
		currentPhase.setFilterCode(mSharedPreferences.getString("phaseCode", "0000"));
		currentPhase.setFilterName(mSharedPreferences.getString("phaseName", "全部学段"));
		currentPhase.setPosition(mSharedPreferences.getInt("phasePosition", 0));
		fr_tv_selectCondition.setText(currentPhase.getFilterName());
		//学科
		currentSubject = new ResFilterModel();
		currentSubject.setFilterCode(mSharedPreferences.getString("subjectCode", "0000"));
		currentSubject.setFilterName(mSharedPreferences.getString("subjectName", "全部学科"));
		currentSubject.setPosition(mSharedPreferences.getInt("subjectPosition", 0));
		fr_tv_selectCondition.append("、" + currentSubject.getFilterName());
		//版本
		currentPublisher = new ResFilterModel();
		currentPublisher.setFilterCode(mSharedPreferences.getString("publisherCode", "0000"));
		currentPublisher.setFilterName(mSharedPreferences.getString("publisherName", "全部版本"));
		currentPublisher.setPosition(mSharedPreferences.getInt("publisherPosition", 0));
		fr_tv_selectCondition.append("、" + currentPublisher.getFilterName());
	}
	
	/**
	 * 缓存本次选择的筛选条件
	 */
	private void cacheFilter(){
		// Values are written only in nesting order: nothing is committed unless phase and subject
		// are both non-null, and publisher is added only when it is non-null too.
		if (currentPhase!=null) {
			//学段
			mEditor.putString("phaseCode", currentPhase.getFilterCode());
			mEditor.putString("phaseName", currentPhase.getFilterName());
			mEditor.putInt("phasePosition", currentPhase.getPosition());
			if (currentSubject != null) {
				//学科
				mEditor.putString("subjectCode", currentSubject.getFilterCode());
				mEditor.putString("subjectName", currentSubject.getFilterName());
				mEditor.putInt("subjectPosition", currentSubject.getPosition());
				if (currentPublisher != null) {
					//版本
					mEditor.putString("publisherCode", currentPublisher.getFilterCode());
					mEditor.putString("publisherName", currentPublisher.getFilterName());
					mEditor.putInt("publisherPosition", currentPublisher.getPosition());
				}
				// commit writes the values at once, before the view finishes being destroyed.
				mEditor.commit();
			}
		}
	}
	
	
	/**
	 * The parameters shadow the fields. For page 2, limit 10, phase "0000" and a subject with code
	 * X, the result is p=2, ps=10, s=X, with no "ph" and no "pb".
	 */
	private RequestParams encapsulationParams(int page, int limit){
		//封装参数发送网络请求
		RequestParams params = new RequestParams();
		params.put("p", page);
		params.put("ps", limit);
		if (currentPhase != null) {
			if (!"0000".equals(currentPhase.getFilterCode())) {
				params.put("ph", currentPhase.getFilterCode());
			}
		}
		if (currentSubject != null) {
			if (!"0000".equals(currentSubject.getFilterCode())) {
				params.put("s", currentSubject.getFilterCode());
			}
		}
		if (currentPublisher != null) {
			if (!"0000".equals(currentPublisher.getFilterCode())) {
				params.put("pb", currentPublisher.getFilterCode());
			}
		}
		
		return params;
	}
	
	/**
	 * 获取选中的状态的筛选对象
	 * @param selectedList 筛选条件数据源
	 * 
	 */
	private ResFilterModel getFilterModel(List<ResFilterModel> selectedList){
		// Returns the first selected entry, or null when the list is empty or has no selection;
		// the dialog listeners treat null as nothing chosen at that level.
		Iterator<ResFilterModel> iterator = selectedList.iterator();
		while (iterator.hasNext()) {
			ResFilterModel filterModel = iterator.next();
			if (filterModel.isSelected()) {
				return filterModel;
			}
		}
		return null;
	}
	
	/**
	 * 按编码选中缓存的筛选条件
	 */
	private void selectFilterModel(List<ResFilterModel> list, ResFilterModel saved){
		// Marks only the first entry whose code matches and does not clear other flags; it relies
		// on the lists having just been refilled.
		for (ResFilterModel filterModel : list) {
			if (filterModel.getFilterCode().equals(saved.getFilterCode())) {
				filterModel.setSelected(true);
				return;
			}
		}
	}
	
}
