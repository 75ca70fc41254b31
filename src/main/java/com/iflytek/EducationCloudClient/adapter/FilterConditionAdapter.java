/*
 * Lists filter choices such as stage, subject and edition, one name per row, and marks the row
 * whose model is flagged as selected. Selection state lives in each ResFilterModel, so the caller
 * flips isSelected and calls notifyDataSetChanged to move the highlight.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.models.ResFilterModel;

import java.util.List;

/**
 * 资源筛选条件（学段、学科、版本）列表的适配器，选中的条目高亮显示
 */
public class FilterConditionAdapter extends BaseAdapter {

	private List<ResFilterModel> list;
	private LayoutInflater inflater;

	public FilterConditionAdapter(Context context, List<ResFilterModel> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ResFilterModel getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.resource_filter_item, viewGroup, false);
		}
		TextView rfi_tv_name = (TextView) view.findViewById(R.id.rfi_tv_name);
		ResFilterModel model = list.get(i);
		rfi_tv_name.setText(model.getFilterName());
		// setSelected switches the view's selected state; how a selected row looks depends on the
		// row's resources, not on code here.
		rfi_tv_name.setSelected(model.isSelected());
		return view;
	}

}
