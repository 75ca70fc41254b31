/*
 * Feeds a list view with one row per RegulationModel, showing a city name and two progress bars
 * filled from the model's establish and active rates. The list passed to the constructor is read
 * directly on every call, so changes to it appear only after the adapter is notified. Rows are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.RegulationModel;

import java.util.List;

public class SpaceEstablishAdapter extends BaseAdapter {
    private Context context;
    private List<RegulationModel> list;
    private LayoutInflater layoutInflater;
    private EduApplication app;


    /**
     * The context's application context must be an EduApplication, or the cast throws
     * ClassCastException.
     */
    public SpaceEstablishAdapter(Context context, List<RegulationModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        app = (EduApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RegulationModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        RegulationModel model = list.get(position);
        if (convertView==null){
            mViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.space_establish_item_view,null);
            mViewHolder.seiv_tv_cityName = (TextView) convertView.findViewById(R.id.seiv_tv_cityName);
            mViewHolder.seiv_pb_establishRate = (ProgressBar) convertView.findViewById(R.id.seiv_pb_establishRate);
            mViewHolder.seiv_pb_activeRate = (ProgressBar) convertView.findViewById(R.id.seiv_pb_activeRate);
            // Storing the holder as the tag lets a recycled row skip the three findViewById
            // lookups on later calls.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.seiv_tv_cityName.setText(model.getCityName());
        // Each rate is multiplied by ten and truncated toward zero by the int cast, so a rate of
        // 4.56 becomes progress 45. Both bars are set on every bind because a recycled row still
        // holds the previous item's progress.
        mViewHolder.seiv_pb_establishRate.setProgress((int)(model.getEstablishRate()*10.0));
        mViewHolder.seiv_pb_activeRate.setProgress((int)(model.getActiveRate()*10.0));
        return convertView;
    }

    class ViewHolder{
        TextView seiv_tv_cityName;
        ProgressBar seiv_pb_establishRate;
        ProgressBar seiv_pb_activeRate;
    }
}
