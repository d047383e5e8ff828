/*
 * Opens the product page in a WebView, building its address from StreamData values plus the "umid"
 * and "channel" intent extras. The order button reuses that address with the page name swapped and
 * opens it in DraveZaStatementActivity. In-page links to more_info.html open there too. Links
 * carrying the payment app's scheme are handed to an external app. The header shows a fixed string
 * while the product page loads and the page's own title on other pages.
 */
package com.draveza;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garlatia.utils.StreamData;
import com.rview.R;

/**
 * 支付云服务
 */
public class PayDraveZaActivity extends Activity{
    WebView webview;
    TextView check_order, tv_title;
    Button back_btn;
    private String umid;
    private int channel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_yun_service);
        webview=(WebView)findViewById(R.id.webview);
        back_btn=(Button)findViewById(R.id.back_btn);
        check_order=(TextView)findViewById(R.id.check_order);
        tv_title=(TextView)findViewById(R.id.tv_title);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        umid=getIntent().getStringExtra("umid");
        // When the "channel" extra is absent, the channel is 0.
        channel=getIntent().getIntExtra("channel", 0);
        // Values are concatenated without URL encoding; if the "umid" extra is missing, string
        // concatenation writes the text null in its place.
        final String url=StreamData.payAddress+"/shopping/product.html"+"?pt=101&uid="+umid+"&appid="+StreamData.CustomName+"&user="+StreamData.UserName
                +"&channel="+channel;
        check_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, ".../shopping/product.html?pt=101&uid=..." becomes
                // ".../shopping/order.html?pt=101&uid=...", keeping every query parameter. replace
                // changes every occurrence of "product.html".
                String trueUrl = url.replace("product.html", "order.html");
                Intent intent = new Intent(PayDraveZaActivity.this , DraveZaStatementActivity.class);
                intent.putExtra("go2Url", trueUrl);
                startActivity(intent);
            }
        });
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; the ACTION_VIEW
                // intent lets whichever installed app registered that scheme handle it.
                if(url.contains("alipays://platformapi")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles the scheme: the page stays as it is.
                    }
                    return true;
                }else if(url.contains("more_info.html")){
                    Intent intent = new Intent(PayDraveZaActivity.this , DraveZaStatementActivity.class);
                    intent.putExtra("go2Url",url);
                    startActivity(intent);
                    return true;
                }
                // Any other URL falls back to default handling, which loads it in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // On the product page the header is set from a string resource as soon as loading
                // starts, and onPageFinished leaves it alone.
                if(url.contains("product.html")){
                    tv_title.setText(getResources().getString(R.string.cloud_service));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On other pages the page title replaces the header only when it is non-empty, so
                // an untitled page keeps the previous header.
                if(!isFinishing() && !url.contains("product.html")){
                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title)){
                        tv_title.setText(title);
                    }
                }
            }
        });

        webview.loadUrl(url);
    }
}
