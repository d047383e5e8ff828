/*
 * Looks up the device id of the node named by extra currentId, then runs each request on a thread
 * of its own. call builds a JSON command, sends it through the player client's CallCustomFunc and
 * posts the reply's Value to the handler under one of four codes. A read fills the list with each
 * network's name and signal and shows the connected one. Tapping a row joins that network, asking
 * for a password first unless Encrypt is 0. A failed read or a successful join closes the screen;
 * a failed join keeps it open.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

/**
 * Wi-Fi networks the device sees (Operation 109 read); a picked one is joined with its password
 * (Operation 109 write).
 */
public class AcWifiList extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Handler codes: a read maps to the first two, a join to the last two.
	 */
	private static final int GET_OK = 0, GET_FAILED = 1, SET_OK = 2, SET_FAILED = 3;
	private AppMain appMain;
	private String deviceId;
	private ListView list;
	private TextView tvCurrent;
	/**
	 * Set by the first successful read; rows index into it by position.
	 */
	private JSONArray wifiList;
	private ShowProgress pd;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each reply closes the progress dialog that call showed.
			pd.dismiss();
			switch (msg.what) {
			case GET_OK:
				JSONObject value = (JSONObject) msg.obj;
				// An entry with Ssid Home and Signal 80 becomes the row "Home (80%)".
				wifiList = value.getJSONArray("Wifi_List");
				String[] names = new String[wifiList.size()];
				for (int i = 0; i < names.length; i++)
					names[i] = wifiList.getJSONObject(i).getString("Ssid") + " (" + wifiList.getJSONObject(i).getIntValue("Signal") + "%)";
				list.setAdapter(new ArrayAdapter<String>(AcWifiList.this, android.R.layout.simple_list_item_1, names));
				tvCurrent.setText(getString(R.string.current_wifi) + value.getString("Connected"));
				break;
			case GET_FAILED:
				Show.toast(AcWifiList.this, R.string.get_failed);
				finish();
				break;
			case SET_OK:
				Show.toast(AcWifiList.this, R.string.set_ok);
				finish();
				break;
			case SET_FAILED:
				Show.toast(AcWifiList.this, R.string.set_fail);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_list);
		appMain = (AppMain) getApplicationContext();
		PlayNode node = CommonData.getPlayNode(appMain.getNodeList(), getIntent().getStringExtra("currentId"));
		// With no matching node, deviceId stays null. call then reports failure without contacting
		// the device, and the screen closes with the read-failed message.
		deviceId = node == null ? null : node.getDeviceId();
		tvCurrent = (TextView) findViewById(R.id.tv_current_wifi);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pd = new ShowProgress(this);
		// Request type 0 reads the network list as the screen opens.
		call(0, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final JSONObject value = new JSONObject();
		value.put("Ssid", wifiList.getJSONObject(position).getString("Ssid"));
		// Open networks are joined with this empty password.
		value.put("Password", "");
		if (wifiList.getJSONObject(position).getIntValue("Encrypt") == 0) {
			call(1, value);
			return;
		}
		final EditText password = new EditText(this);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setHint(R.string.enter_password);
		new AlertDialog.Builder(this).setTitle(value.getString("Ssid")).setView(password)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed password is sent untrimmed.
						value.put("Password", password.getText().toString());
						call(1, value);
					}
				}).setNegativeButton(R.string.negative, null).show();
	}

	/** Operation 109: Request_Type 0 reads the networks, 1 joins the one in value. */
	private void call(final int type, final JSONObject value) {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				JSONObject input = new JSONObject();
				input.put("Operation", 109);
				input.put("Request_Type", type);
				if (value != null)
					input.put("Value", value);
				// The reply bytes are decoded with the platform's default charset and trimmed
				// before parsing.
				byte[] reply = deviceId == null ? null : appMain.getPlayerclient().CallCustomFunc(deviceId, 66051, input.toString().getBytes());
				JSONObject ret = reply == null ? null : JSON.parseObject(new String(reply).trim());
				// Only Result 1 counts as success; a missing reply or any other Result fails with
				// no payload.
				boolean ok = ret != null && ret.getIntValue("Result") == 1;
				// For example, type 1 with Result 1 posts SET_OK with the reply's Value object.
				handler.obtainMessage(type == 0 ? (ok ? GET_OK : GET_FAILED) : (ok ? SET_OK : SET_FAILED), ok ? ret.getJSONObject("Value") : null)
						.sendToTarget();
			}
		}.start();
	}
}
