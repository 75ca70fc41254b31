/*
 * Shows one image full screen in a zoomable view, loaded by the shared ImageLoader from the "url"
 * intent extra; tapping the image or the back control closes the screen.
 */
package com.iflytek.EducationCloudClient.views;

import android.os.Bundle;
import android.view.View;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.utilities.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DynamicImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_image_layout);
        TouchImageView touchImageView = (TouchImageView) findViewById(R.id.image_touch);

        String url = getIntent().getStringExtra("url");
        ImageLoader.getInstance().displayImage(url, touchImageView);
        findViewById(R.id.image_touch_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tap on the image itself also finishes, so a single tap anywhere on it dismisses the
        // viewer.
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
