/*
 * Asks ClientCore for the server list once, when the screen is created, and shows each server as
 * an "ip:port" row in lv_server. The reply arrives as a ResponseGetServerList in the handler's
 * message. A missing reply or header, a code other than 200, or a null server array logs the error
 * and shows a toast instead.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ServerListInfo;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.rview.R;

/**
 * 显示通道内服务器的列表
 * 
 */
public class AcServerMangaer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_server_manager);

		initServerList();
	}

	private void initServerList() {
		// The Handler is created in onCreate on the UI thread, so handleMessage runs there and may
		// set the list adapter.
		ClientCore.getInstance().getServerList(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseGetServerList response = (ResponseGetServerList) msg.obj;
				if (response == null || response.h == null) {
					Log.e("WebSdkApi_Error", "获取服务器列表失败! "
							+ "error=" + msg.what);
					Show.toast(AcServerMangaer.this, "获取服务器列表失败!");
				} else {
					// When the code is 200 but srvs is null, the else branch logs code=200.
					if (response.h.e == 200 && response.b.srvs != null) {
						ServerListInfo[] servers = response.b.srvs;
						String[] rows = new String[servers.length];
						for (int i = 0; i < servers.length; i++) {
							rows[i] = servers[i].ip + ":" + servers[i].port;
						}
						((ListView) findViewById(R.id.lv_server)).setAdapter(new ArrayAdapter<String>(
								AcServerMangaer.this, android.R.layout.simple_list_item_1, rows));
					} else {
						Log.e("WebSdkApi_Error", "获取服务器列表失败! "
								+ "code=" + response.h.e);
						Show.toast(AcServerMangaer.this, "获取服务器列表失败!");
					}
				}
				super.handleMessage(msg);
			}
		});
	}
}
