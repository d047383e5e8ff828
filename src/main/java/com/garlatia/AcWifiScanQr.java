package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatia.utils.Utils;
import com.rview.R;

/**
 * Shows the Wi-Fi name and a QR code of the Wi-Fi credentials (extras "ssid", "pass") for the camera to scan.
 */
public class AcWifiScanQr extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_scan_qr);
		String ssid = getIntent().getStringExtra("ssid"), pass = getIntent().getStringExtra("pass");
		// The platform gives the connected network's name in quotes: the camera needs the bare name.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		((TextView) findViewById(R.id.tv_wifi_ssid)).setText(ssid);
		((ImageView) findViewById(R.id.img_wifi_qr)).setImageBitmap(Utils.createImage("WIFI:S:" + escape(ssid) + ";T:WPA;P:" + escape(pass) + ";;"));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The WIFI: QR format takes \ ; , : and " in a field after a backslash. */
	static String escape(String s) {
		return s.replaceAll("([\\\\;,:\"])", "\\\\$1");
	}
}
