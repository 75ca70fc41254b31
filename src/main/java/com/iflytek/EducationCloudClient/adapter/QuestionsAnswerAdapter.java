/*
 * Lists the answers to one question and lets the user adopt, support or delete an answer. A tap on
 * one of those buttons goes to confirm, which shows a two-button dialog; its confirm button closes
 * the dialog, shows a loading dialog and calls httpGet with that action's URL. httpGet sends qid,
 * uid and aid through the shared AsyncHttpClient, closes the loading dialog on any reply and
 * toasts the server's msg. On status "200" it also posts a QUESTIONS_REFRESH event so the detail
 * screen reloads.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.common.UrlConfig;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.QuestionsEvents;
import com.iflytek.EducationCloudClient.models.QuestionsAnswerModel;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情的解答列表：采纳、赞同、删除解答，成功后发QuestionsDetailEvents(QUESTIONS_REFRESH)刷新详情
 */
public class QuestionsAnswerAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionsAnswerModel> answerList;
	/**
	 * These question and user ids are fixed at construction; every action request sends them
	 * alongside the answer's id.
	 */
	private String questionId;
	private String uid;
	private EduApplication app;
	private AsyncHttpClient client;

	public QuestionsAnswerAdapter(Context context,
			List<QuestionsAnswerModel> answerList, String questionId, String uid) {
		this.context = context;
		this.answerList = answerList;
		this.questionId = questionId;
		this.uid = uid;
		app = (EduApplication) context.getApplicationContext();
		// Uses the application's single client, so requests share its configuration and the
		// per-request contexts set up in EduApplication.
		client = app.getClient();
	}

	@Override
	public int getCount() {
		return answerList.size();
	}

	@Override
	public Object getItem(int position) {
		return answerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (null == convertView) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.questions_answer_item, null);
			viewholder.header = (ImageView) convertView
					.findViewById(R.id.questions_answer_header);
			viewholder.author = (TextView) convertView
					.findViewById(R.id.questions_answer_author);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.questions_answer_time);
			viewholder.content = (TextView) convertView
					.findViewById(R.id.questions_answer_content);
			viewholder.comment = (TextView) convertView
					.findViewById(R.id.questions_answer_comment);
			viewholder.adopt = (TextView) convertView
					.findViewById(R.id.questions_answer_adopt);
			viewholder.support = (TextView) convertView
					.findViewById(R.id.questions_answer_support);
			viewholder.delete = (TextView) convertView
					.findViewById(R.id.questions_answer_delete);
			convertView.setTag(viewholder);
		} else
			viewholder = (ViewHolder) convertView.getTag();
		final QuestionsAnswerModel answer = answerList.get(position);
		viewholder.author.setText(answer.getAuthor());
		viewholder.time.setText(answer.getCtime());
		viewholder.content.setText(answer.getContent());
		// The label is built here; for example, a count of 3 shows 评论（3）.
		viewholder.comment.setText("评论（" + answer.getCommentCount() + "）");
		ImageLoader.getInstance().displayImage(answer.getHeaderUrl(),
				viewholder.header, app.getOptionsForCircleAvatar());

		// Each button's visibility is set on every bind from the model's flags, so a recycled row
		// never keeps a button that belongs to another answer.
		viewholder.adopt.setVisibility(answer.isCanAdopt() ? View.VISIBLE : View.GONE);
		viewholder.support.setVisibility(answer.isSupport() ? View.VISIBLE : View.GONE);
		viewholder.delete.setVisibility(answer.isCanDelete() ? View.VISIBLE : View.GONE);
		// Listeners are reattached each time because they capture this position's answer, while
		// the same three buttons are shared by recycled rows.
		viewholder.adopt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm("确定采纳为最佳答案吗？", UrlConfig.QUESTIONS_ADOPT, answer);
			}
		});
		viewholder.support.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm("确定赞同这个回答吗？", UrlConfig.QUESTIONS_SUPPORT, answer);
			}
		});
		viewholder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm("确定删除这个回答吗？", UrlConfig.QUESTIONS_DELETE, answer);
			}
		});
		return convertView;
	}

	private void confirm(String title, final String url,
			final QuestionsAnswerModel answer) {
		// The cancel listener only closes the dialog. The confirm listener closes the choose
		// dialog before showing the loading one, and the request starts only after that.
		DialogUtil.showChooseDialog(context, title, "取消", "确定",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtil.cancleChooseDialog(context);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtil.cancleChooseDialog(context);
						DialogUtil.showLoadingDialog(context);
						httpGet(url, answer);
					}
				});
	}

	/**
	 * Sends a GET with the action chosen by the URL and the ids as query parameters; the answer
	 * object is read only for its id.
	 */
	private void httpGet(String url, QuestionsAnswerModel answer) {
		RequestParams params = new RequestParams();
		params.put("qid", questionId);
		params.put("uid", uid);
		params.put("aid", answer.getAnswerId());
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The loading dialog is closed first, so it goes away on every reply, including
				// one that fails to parse.
				DialogUtil.cancleLoadingDialog(context);
				String json = new String(responseBody);
				// strip a leading UTF-8 BOM
				if (json.startsWith("\ufeff"))
					json = json.substring(1);
				Log.e("QUESTIONS_ANSWER_ACTION", json);
				try {
					JSONObject obj = new JSONObject(json);
					// Only status "200" counts as success and triggers the refresh event; any
					// other status shows the server's msg as a notice and leaves the list as it
					// is.
					if ("200".equals(obj.getString("status"))) {
						ToastUtil.showHookToast(context, obj.getString("msg"));
						EventBus.getDefault().post(
								new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_REFRESH));
					} else {
						ToastUtil.showNoticeToast(context, obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showErrorToast(context, "操作失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network and HTTP errors also close the loading dialog, so it never stays open
				// after a request finishes.
				DialogUtil.cancleLoadingDialog(context);
				ToastUtil.showErrorToast(context, "操作失败");
			}
		});
	}

	class ViewHolder {
		ImageView header;
		TextView author;
		TextView time;
		TextView content;
		TextView comment;
		TextView adopt;
		TextView support;
		TextView delete;
	}
}
