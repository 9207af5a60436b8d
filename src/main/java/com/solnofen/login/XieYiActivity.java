/*
 * Shows one of three agreement pages in a WebView with JavaScript enabled. The extra "xieyi_no"
 * picks the title and the page, and the back view finishes the activity.
 */
package com.solnofen.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;

public class XieYiActivity extends BaseActivity{
	
	private TextView top_title;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xie_yi);
		
		findViewById(R.id.xieyi_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		top_title = (TextView) findViewById(R.id.top_title);
		webView = (WebView) findViewById(R.id.web_view);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		// A missing extra reads as 0, so any value other than 1 or 2 shows the user agreement
		// page.
		int xieyi_no = getIntent().getIntExtra("xieyi_no", 0);
		switch (xieyi_no) {
		case 1:
			top_title.setText("服务须知");
			webView.loadUrl("http://www.health-portal.example/wechat/pages/tips/index.html");
			break;
		case 2:
			top_title.setText("退款条款");
			webView.loadUrl("http://www.health-portal.example/wechat/pages/tips/terms.html");
			break;
		default:
			top_title.setText("用户协议");
			webView.loadUrl("http://www.health-portal.example/wechat/pages/tips/policy.html");
			break;
		}
		
		webView.setWebViewClient(new webViewClient ());
	}
	
	private class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
}
