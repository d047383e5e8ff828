/*
 * Downloads the picture whose address arrives in the launching intent's "PicUrl" extra and shows
 * it in an image view. onCreate binds the views and calls setNetworkBitmap, which shows a progress
 * dialog and then starts a worker thread. That thread opens an HTTP connection, decodes the
 * response into the shared bitmap field, and posts VALUE_URL or NULL_URL to the handler. The
 * handler dismisses the dialog, then either displays the bitmap or shows a toast and closes the
 * activity.
 */
package com.garlatia.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowAlarmPic extends Activity implements View.OnClickListener {
    public ShowProgress pd;
    private Bitmap bitmap;
    private ImageView img_show;
    private URL httpUrl;
    /**
     * NULL_URL covers both a response that decodes to nothing and any exception thrown while
     * building the URL or reading it; VALUE_URL means bitmap now holds a decoded image.
     */
    private static final int NULL_URL = 0;
    private static final int VALUE_URL = 1;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // pd is always created in showProgressDialog before the worker thread starts, so it is
            // set by the time any message arrives.
            pd.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case NULL_URL:
                    Show.toast(ShowAlarmPic.this, R.string.no_pic_show);
                    // With no picture to show, the activity closes right after the toast.
                    finish();
                    break;
                case VALUE_URL:
                    // bitmap was written on the worker thread before this message was sent, so it
                    // is read here only after the download has finished.
                    img_show.setImageBitmap(bitmap);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_show_pic);
        img_show = (ImageView) findViewById(R.id.img_alarm_picshow);
        img_show.setOnClickListener(this);
        findViewById(R.id.btn_back_pic).setOnClickListener(this);
        setNetworkBitmap();
    }

    @Override
    public void onClick(View v) {
        // Only the back button acts; the image view is registered too but has no case here.
        switch (v.getId()) {
            case R.id.btn_back_pic:
                finish();
                break;
        }
    }

    public void showProgressDialog(String str) {
        // The dialog is created once and reused on later calls, with only its message replaced.
        if (pd == null) {
            pd = new ShowProgress(this);
            // The dialog stays up until the handler dismisses it.
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage(str);
        pd.show();
    }

    public void setNetworkBitmap() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    httpUrl = new URL(getIntent().getStringExtra("PicUrl"));
                    HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                    // Ten-second connect timeout; no read timeout is set.
                    conn.setConnectTimeout(10000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image, which
                    // leads to the NULL_URL path.
                    bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        handler.sendEmptyMessage(VALUE_URL);
                    } else {
                        handler.sendEmptyMessage(NULL_URL);
                    }
                    is.close();
                } catch (Exception e) {
                    handler.sendEmptyMessage(NULL_URL);
                    e.printStackTrace();
                }
            }
        };
        // The dialog is shown before the thread starts, so the handler's dismiss always finds it
        // on screen.
        showProgressDialog("");
        new Thread(runnable).start();
    }
}
