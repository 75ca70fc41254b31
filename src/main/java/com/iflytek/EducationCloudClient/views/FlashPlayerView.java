/*
 * Shows a resource preview page in a full-screen WebView built in code. The intent's resId extra
 * is added to the preview address as a query parameter, and the WebView is destroyed when the
 * activity goes away.
 */
package com.iflytek.EducationCloudClient.views;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.UrlConfig;

/**
 * 资源试看页面：用WebView打开资源的Flash预览
 */
public class FlashPlayerView extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, links would be handed to an outside browser instead of loading
		// in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		String resId = getIntent().getStringExtra("resId");
		webView.loadUrl(UrlConfig.RESOURCE_PREVIEW_URL + "&resId=" + resId);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
