/*
 * Lists subject names and marks the one at index current as selected, disabling its text and
 * showing a pressed arrow image. Each getView call inflates a fresh row and ignores the recycled
 * view, so selection styling never carries over to another position.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private int current;
	private LayoutInflater inflater;
	
	public SubjectAdapter(Context context,List<String> list,int current){
		this.context = context;
		this.list = list;
		this.current = current;
		inflater = LayoutInflater.from(context);
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * This only stores the index. The list redraws with the new selection once the adapter is
	 * notified of a change.
	 */
	public void setCurrent(int current) {
		this.current = current;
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
	public View getView(int i, View view, ViewGroup viewGroup) {
		SubjectViewHolder holder = new SubjectViewHolder();
		view = inflater.inflate(R.layout.subject_item, null);
		holder.tv = (TextView) view.findViewById(R.id.subject_tv);
		holder.img = (ImageView) view.findViewById(R.id.subject_img);
		holder.tv.setText(list.get(i));
		
		// A row that is not selected only gets its text enabled. Its image stays whatever the
		// freshly inflated layout supplies.
		if(current == i){
			holder.tv.setEnabled(false);
			Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_pressed);
			holder.img.setImageDrawable(drawable);
		}else{
			holder.tv.setEnabled(true);
		}
		return view;
	}
	
	public class SubjectViewHolder{
		TextView tv;
		ImageView img;
	}

}
