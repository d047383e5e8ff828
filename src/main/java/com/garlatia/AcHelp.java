/*
 * About screen: the back button closes it, the website view opens the web_site string through
 * ACTION_VIEW in an outside viewer, and a WebView shows the bundled about.html asset with
 * JavaScript off and zoom allowed.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.rview.R;

import java.util.Locale;

public class AcHelp extends Activity {

	private Button mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_about);
		
		// 返回
		mBack = (Button) this.findViewById(R.id.back_btn);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AcHelp.this.finish();
			}
		});
		
		findViewById(R.id.website).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();        
		        intent.setData(Uri.parse(getString(R.string.web_site)));//Url 就是你要打开的网址
		        intent.setAction(Intent.ACTION_VIEW);
		        startActivity(intent); //启动浏览器
			}
		});

		TextView tvAbout = (TextView) this.findViewById(R.id.tv_about);
		
		WebView webView = (WebView) this.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl("file:///android_asset/about.html");
		
	}
	/**
	 * Builds a language-country tag such as en-US from the default locale; with no country set the
	 * result still ends in a hyphen, as in en-.
	 */
	private String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry();
		String locale = String.format("%s-%s", language, country);
		return locale;
	}
}
