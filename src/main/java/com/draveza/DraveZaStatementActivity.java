/*
 * Shows a web page in a WebView, taking its address from the "go2Url" intent extra, with caching
 * off and JavaScript on. When each page finishes loading, its title is copied into the header
 * text. The back button closes the activity.
 */
package com.draveza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.rview.R;

public class DraveZaStatementActivity extends Activity{
    WebView webview;
    TextView tv_title;
    Button back_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_statement);
        webview=(WebView)findViewById(R.id.webview);
        back_btn=(Button)findViewById(R.id.back_btn);
        tv_title=(TextView)findViewById(R.id.tv_title);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The address comes only from the launching intent; PayDraveZaActivity passes its order
        // page and more_info.html links here.
        String url=getIntent().getStringExtra("go2Url");
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skips the header update once the activity is finishing, since this callback can
                // still arrive after the back button has called finish().
                if(!isFinishing()){
                    String title = view.getTitle();
                    // A missing or empty title clears the header rather than leaving the previous
                    // page's title in place.
                    tv_title.setText(TextUtils.isEmpty(title) ? "" : title);
                }
            }
        });
        webview.loadUrl(url);
    }


}
