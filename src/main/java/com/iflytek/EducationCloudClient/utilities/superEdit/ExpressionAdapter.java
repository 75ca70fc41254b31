package com.iflytek.EducationCloudClient.utilities.superEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.EducationCloudClient.R;

import java.util.List;

/**
 * 一页表情（每页24个），每格的tag为插入的文字，如"[weixiao]"
 */
public class ExpressionAdapter extends BaseAdapter {
    public static final int PAGE_SIZE = 24;
    private Context context;
    private List<String> names;
    private int start;

    public ExpressionAdapter(Context context, List<String> names, int page) {
        this.context = context;
        this.names = names;
        this.start = page * PAGE_SIZE;
    }

    @Override
    public int getCount() {
        return Math.min(PAGE_SIZE, names.size() - start);
    }

    @Override
    public Object getItem(int position) {
        return names.get(start + position);
    }

    @Override
    public long getItemId(int position) {
        return start + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.expression_item, parent, false);
        }
        String name = names.get(start + position);
        ((ImageView) convertView).setImageResource(SpanTextView.getExpressionId(
                context, name));
        convertView.setTag("[" + name + "]");
        return convertView;
    }
}
