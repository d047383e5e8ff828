// Stand-in for the push SDK client: stable client id once initialized; pushes for it go out as broadcast com.rview.action.ALARM_PUSH (extra "payload").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private volatile Context context;
	private volatile String cid;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context c) {
		SharedPreferences p = c.getSharedPreferences("push_client", Context.MODE_PRIVATE);
		String id = p.getString("cid", null);
		if (id == null) p.edit().putString("cid", id = UUID.randomUUID().toString().replace("-", "")).apply();
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		cid = id;
	}

	/** This phone's client id; null until initialize ran. */
	public String getClientid(Context c) {
		return cid;
	}

	/** Cloud side: delivers json when token is this phone's client id. */
	public boolean deliver(String token, String json) {
		Context c = context;
		if (c == null || cid == null || !cid.equals(token)) return false;
		c.sendBroadcast(new Intent("com.rview.action.ALARM_PUSH").setPackage(c.getPackageName()).putExtra("payload", json));
		return true;
	}

	public void reset() {
		context = null;
		cid = null;
	}
}
