/*
 * Fills an image grid with thumbnails of a post's attachments and opens a full-size viewer for the
 * tapped one. Thumbnails load asynchronously through the shared ImageLoader with the application's
 * thumbnail options.
 */
package com.iflytek.EducationCloudClient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.models.UserDynamicAttach;
import com.iflytek.EducationCloudClient.views.DynamicImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserDynamicAttachAdapter extends BaseAdapter {
    private ArrayList<UserDynamicAttach> userDynamicAttaches;
    private Context context;
    private EduApplication app;

    /**
     * The context's application context must be an EduApplication, because it supplies the image
     * display options.
     */
    public UserDynamicAttachAdapter(Context context,ArrayList<UserDynamicAttach> userDynamicAttaches) {
    	this.userDynamicAttaches = userDynamicAttaches;
        this.context = context;
        app=(EduApplication) context.getApplicationContext();
    }


    @Override
    public int getCount() {
        return userDynamicAttaches.size();
    }

    @Override
    public Object getItem(int position) {

        return userDynamicAttaches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and the recycled view is ignored, so no image or
        // click listener from another position can linger.
        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item_adapter_item, null);
        ImageView imageView= (ImageView) view.findViewById(R.id.dynamic_item_item_image);
        ImageLoader.getInstance().displayImage(userDynamicAttaches.get(position).getAttach_url(),imageView,app.getOptionsForThumb());
        // The final position is captured so a click opens the attachment this cell was built for.
        // The viewer receives the attachment's address as the "url" extra.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, DynamicImageActivity.class);
                intent.putExtra("url",userDynamicAttaches.get(position).getAttach_url());
                context.startActivity(intent);
            }
        });
        return view;
    }

}
