/*
 * Shows questions under two tabs: the question hall, loaded page by page, and the user's own
 * questions, loaded whole. showMine, page and questionList are shared between the click handlers
 * and the event handler. getQuestions picks the URL and the success event type, and
 * HttpGetQuestions parses the reply and posts a QuestionsEvents of that type. onEventMainThread
 * uses the type to decide whether to replace or append rows and to drop replies meant for the tab
 * that is no longer shown. Register and unregister are paired in onCreateView and onDestroyView.
 */
package com.iflytek.EducationCloudClient.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.ListViewForScrollView;
import com.iflytek.EducationCloudClient.common.UrlConfig;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.EducationCloudClient.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.QuestionsEvents;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.views.QuestionsDetailActivity;
import com.iflytek.EducationCloudClient.views.QuestionsNewActivity;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答：问题大厅和我的提问
 */
public class QuestionsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Page size, sent as "limit" with every request for the question hall.
	 */
	private final static int LIST_LIMIT = 10;
	private Context context;
	private View fragmentview;
	private EduApplication app;
	private AsyncHttpClient client;
	private UserInfo userInfo;
	private TextView tvAll;// 问题大厅
	private TextView tvMine;// 我的提问
	private PullToRefreshScrollView scrollView;
	private ListViewForScrollView listViewQuestions;
	/**
	 * Shared with questionAdapter, so it is changed in place and the adapter is then notified.
	 */
	private List<Map<String, Object>> questionList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter questionAdapter;
	/**
	 * False selects the question hall; init disables tvAll to match this starting value.
	 */
	private boolean showMine = false;
	/**
	 * The last hall page shown. It is reset to 1 when a first page arrives and raised only when a
	 * later page returns rows.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentview = inflater.inflate(R.layout.fragment_questions, container, false);
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		client = app.getClient();
		userInfo = app.getUserInfo();
		// Registration precedes getQuestions, so the first reply has a subscriber.
		EventBus.getDefault().register(this);
		init(fragmentview);
		getQuestions();
		return fragmentview;
	}

	private void init(View v) {
		tvAll = (TextView) v.findViewById(R.id.questions_tab_all);
		tvMine = (TextView) v.findViewById(R.id.questions_tab_mine);
		scrollView = (PullToRefreshScrollView) v.findViewById(R.id.questions_scrollview);
		listViewQuestions = (ListViewForScrollView) v.findViewById(R.id.questions_listview);
		tvAll.setOnClickListener(this);
		tvMine.setOnClickListener(this);
		v.findViewById(R.id.questions_ask).setOnClickListener(this);
		tvAll.setEnabled(false);
		questionAdapter = new SimpleAdapter(context, questionList, R.layout.questions_item,
				new String[] { "title", "uname", "ctime", "answer_count" },
				new int[] { R.id.questions_item_title, R.id.questions_item_author, R.id.questions_item_date, R.id.questions_item_answers });
		listViewQuestions.setAdapter(questionAdapter);
		listViewQuestions.setOnItemClickListener(this);
		// Both pull directions start out enabled, because the hall tab is the one shown first.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down goes through the event bus, and the same QUESTIONS_GET_LIST case in
				// onEventMainThread reloads whichever tab is current.
				EventBus.getDefault().post(new QuestionsEvents(EventsConfig.QUESTIONS_GET_LIST));
			}

			/**
			 * 上拉加载下一页，只有问题大厅分页
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				RequestParams params = new RequestParams();
				// page itself is not changed here; it advances only when the reply is applied.
				// From page 1 this asks for page 2 with limit 10.
				params.put("page", page + 1);
				params.put("limit", LIST_LIMIT);
				HttpGetQuestions(UrlConfig.QUESTIONS_GET_LIST, params, EventsConfig.QUESTIONS_GET_LIST_ALL);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 重新获取当前列表：问题大厅的第一页或我的提问
	 */
	private void getQuestions() {
		RequestParams params = new RequestParams();
		if (showMine) {
			// The user's own questions are requested by uid without paging parameters.
			params.put("uid", userInfo.getUid());
			HttpGetQuestions(UrlConfig.QUESTIONS_MY_QUESTIONS, params, EventsConfig.QUESTIONS_GET_MY_QUESTIONS_SUCCESS);
		} else {
			params.put("page", 1);
			params.put("limit", LIST_LIMIT);
			HttpGetQuestions(UrlConfig.QUESTIONS_GET_LIST, params, EventsConfig.QUESTIONS_GET_LIST_SUCCESS);
		}
	}

	/**
	 * msg is the event type posted on success, so the reply tells the handler which request it
	 * answers. It also serves as the log tag.
	 */
	private void HttpGetQuestions(String url, RequestParams params, final int msg) {
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody);
					// strip a leading UTF-8 BOM
					if (json.startsWith("\ufeff"))
						json = json.substring(1);
					Log.e(String.valueOf(msg), json);
					// The reply must be a top-level JSON array. A bad item discards the whole
					// reply and posts the failure type.
					JSONArray array = new JSONArray(json);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, Object> question = new HashMap<String, Object>();
						question.put("qid", obj.getString("qid"));
						question.put("title", obj.getString("title"));
						question.put("uname", obj.getString("uname"));
						// ctime is in seconds and is turned into milliseconds before formatting;
						// for example, 60 becomes 60,000.
						question.put("ctime", sdf.format(new Date(obj.getLong("ctime") * 1000)));
						question.put("answer_count", "回答（" + obj.getString("answer_count") + "）");
						list.add(question);
					}
					EventBus.getDefault().post(new QuestionsEvents(msg, list));
				} catch (JSONException e) {
					e.printStackTrace();
					// Every request, whichever tab it serves, uses the same failure type, so any
					// failure ends the refresh and shows the same toast.
					EventBus.getDefault().post(new QuestionsEvents(EventsConfig.QUESTIONS_GET_LIST_ALL_F));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				EventBus.getDefault().post(new QuestionsEvents(EventsConfig.QUESTIONS_GET_LIST_ALL_F));
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(QuestionsEvents event) {
		switch (event.getType()) {
		// A newly published question reloads the current tab, the same as a pull-down does.
		case EventsConfig.QUESTIONS_PUBLISH_SUCESS:// 发布了新问题
		case EventsConfig.QUESTIONS_GET_LIST:
			getQuestions();
			break;
		case EventsConfig.QUESTIONS_GET_LIST_SUCCESS:
			// Deliberate fall-through: a hall first page resets the paging and is then shown by
			// the next case.
			page = 1;
			// 继续执行，显示列表
		case EventsConfig.QUESTIONS_GET_MY_QUESTIONS_SUCCESS:
			// The refresh is ended before the stale check, so the spinner stops even when the
			// reply is dropped.
			scrollView.onRefreshComplete();
			// 切换标签前发出的请求，其回复属于另一标签，不显示
			if ((event.getType() == EventsConfig.QUESTIONS_GET_MY_QUESTIONS_SUCCESS) != showMine) {
				break;
			}
			questionList.clear();
			questionList.addAll((List<Map<String, Object>>) event.getObject());
			questionAdapter.notifyDataSetChanged();
			break;
		// This type marks a next-page reply for the hall.
		case EventsConfig.QUESTIONS_GET_LIST_ALL:
			scrollView.onRefreshComplete();
			List<Map<String, Object>> more = (List<Map<String, Object>>) event.getObject();
			// A page is appended only on the hall tab. An empty page leaves page unchanged, so the
			// next pull-up asks for the same page number again. For example, from page 1 a reply
			// of 10 rows sets page to 2 and the list to 20 rows.
			if (!showMine && !more.isEmpty()) {
				page++;
				questionList.addAll(more);
				questionAdapter.notifyDataSetChanged();
			}
			break;
		case EventsConfig.QUESTIONS_GET_LIST_ALL_F:
			scrollView.onRefreshComplete();
			ToastUtil.showNoticeToast(context, "获取问题失败！请检查网络");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.questions_ask:
			context.startActivity(new Intent(context, QuestionsNewActivity.class));
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.questions_tab_all:
		case R.id.questions_tab_mine:
			// 选中的标签不可点
			showMine = v.getId() == R.id.questions_tab_mine;
			tvAll.setEnabled(showMine);
			tvMine.setEnabled(!showMine);
			// The Mine tab is not paged, so it allows only a pull-down.
			scrollView.setMode(showMine ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
			// The list is emptied at once, so the old tab's rows are not shown while the new
			// request is pending.
			questionList.clear();
			questionAdapter.notifyDataSetChanged();
			getQuestions();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes questionList directly; its "qid" is sent under the extra key
		// "questionId".
		Map<String, Object> question = questionList.get(position);
		Intent intent = new Intent(context, QuestionsDetailActivity.class);
		intent.putExtra("questionId", (String) question.get("qid"));
		context.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
