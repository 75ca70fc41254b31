/*
 * Shows the saved login accounts, one name and a delete icon per row. Deletion is delegated: the
 * icon reports the row position to the LoginActivity.deleteListener set through setDeleteListener,
 * which owns removing the entry and refreshing the list. Until a listener is set, taps do nothing.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.models.LoginUserListInfo;
import com.iflytek.EducationCloudClient.views.LoginActivity;

import java.util.List;

/**
 * 登录界面保存的账号列表，每行一个账号和删除按钮
 */
public class LoginUserListAdapter extends BaseAdapter {

	private List<LoginUserListInfo> list;
	private LayoutInflater inflater;
	private LoginActivity.deleteListener deleteListener;

	public LoginUserListAdapter(Context context, List<LoginUserListInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setDeleteListener(LoginActivity.deleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.login_user_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.login_user_item_name);
			holder.delete = (ImageView) view.findViewById(R.id.login_user_item_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(list.get(i).getName());
		// A new listener is attached on each bind because it captures the final position i; a
		// recycled row keeps its holder but must report its current position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check lets the adapter work before setDeleteListener is called.
				if (deleteListener != null) {
					deleteListener.delete(i);
				}
			}
		});
		return view;
	}

	class ViewHolder {
		TextView name;
		ImageView delete;
	}
}
