/*
 * Shows a privacy page in a WebView, choosing the German, Chinese or English version from the app
 * language. A progress bar is visible while a page loads. The back view finishes the activity.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlatia.entity.LanguageInfo;
import com.garlatia.entity.Show;
import com.rview.R;

public class AcProtocol extends Activity implements View.OnClickListener{
	
	private WebView webView;
	private ProgressBar progressBar;
	LanguageInfo language;
	
	/**
	 * Shows the progress bar when a page starts and hides it on finish or error; an error also
	 * shows a toast.
	 */
	WebViewClient client=new WebViewClient(){

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			Show.toast(getApplicationContext(), getResources().getString(R.string.webview_load_error));
		}
	};


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_protocol);
		
		language=new LanguageInfo(getApplicationContext());
		
		findViewById(R.id.back_register).setOnClickListener(this);
		
		progressBar=(ProgressBar) findViewById(R.id.pro_pb);
		webView=(WebView) findViewById(R.id.web_protocol);
		// The client is set before initUrl loads a page, so the first load already drives the
		// progress bar.
		webView.setWebViewClient(client);
		
		initUrl();
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	void initUrl(){
		// Starts at 100 percent scale, with wide viewport and overview mode set below.
		webView.setInitialScale(100);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		// German is checked first, then Chinese; any other language gets the English page.
		if(language.isDe()){
			webView.loadUrl("http://www.privacy-host.example/privacy/de/index.html");
		}else if(language.isZh()){
			webView.loadUrl("http://www.privacy-host.example/privacy/zh/index.html");
		}else{
			webView.loadUrl("http://www.privacy-host.example/privacy/en/index.html");
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_register){
			this.finish();
		}
		
	}
	
}
