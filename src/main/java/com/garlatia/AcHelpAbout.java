/*
 * Shows a local help page with a back button that closes the screen.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rview.R;

/** The help page: the bundled help.html in a WebView, as AcHelp shows about.html. */
public class AcHelpAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help_about);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView);
		// With JavaScript off, the page is plain HTML that can only be read and zoomed.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl("file:///android_asset/help.html");
	}
}
