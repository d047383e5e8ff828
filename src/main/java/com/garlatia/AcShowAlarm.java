/*
 * Full-screen alarm notice that shows the device name, time, type and channel from the launching
 * intent and closes itself after a countdown. RefreshData reads the extras and matches the camera
 * name against the application's device list to find a PlayNode. initViews fills the views and
 * starts the countdown. Both run again in onNewIntent, so a new alarm replaces the one shown. The
 * live button opens AcMain with the found node when the client is logged in, or AcLogo otherwise,
 * then closes this screen.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;
import com.garlatia.utils.CountDownTextViewHelper;
import com.rview.R;

import java.util.List;

public class AcShowAlarm extends Activity {
	private AppMain app;
	private Activity con;
	TextView tv_name,tv_time,tv_type,tv_ch,tv_count;
	Button btn_to_cancel,btn_to_live;
	
	String cameraName, alarmTime;
	int alarmType, alarmChNo;
	/**
	 * Set true on create; cleared when the countdown ends or the live button is pressed, not by
	 * the cancel button.
	 */
	public static boolean isAlaramOnShowing = false;
	private PlayNode alarmNode = null;
	private CountDownTextViewHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_show_alarm);
		con = this;
		app = (AppMain) con.getApplicationContext();
		isAlaramOnShowing = true;
		RefreshData();
		initViews();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent first makes RefreshData read the new alarm's extras, not the
		// ones that first started the screen.
		setIntent(intent);
		RefreshData();
		initViews();
	}

	/**
	 * Returns the first node whose sNodeName equals umid and that has a parent id. If that node
	 * has no name, or nothing matches, a fresh empty PlayNode comes back, so the result is never
	 * null.
	 */
	private PlayNode initNodeInfo(String umid) {
		PlayNode node = new PlayNode();
		List<PlayNode> currentNodes = app.getDvrAndCamera();
		Log.d("SPECIALTEST", "current node list is "+currentNodes);
		if (currentNodes.size() > 0) {
			for (int i = 0; i < currentNodes.size(); i++) {
				if (currentNodes.get(i).node.sNodeName.equals(umid) && currentNodes.get(i).getParentId() != null) {

					if (currentNodes.get(i).getName() != null) {
						node = currentNodes.get(i);
						Log.d("SPECIALTEST", "find alarm node umid = "+node.getName());
					}
					break;
				}
			}
		}

		return node;
	}
	
	
	private void RefreshData(){
		Log.d("SPECIALTEST", "Here is showing the alarm page~~~ "+isAlaramOnShowing);
		cameraName = getIntent().getStringExtra("cameraName");
		alarmTime = getIntent().getStringExtra("alarmTime"); 
		alarmType = getIntent().getIntExtra("alarmType", -1);
		alarmChNo = getIntent().getIntExtra("alarmChNo", 0);
		if (cameraName != null) {
			// Drops the last space-separated word, so "Front Door 3" looks up "Front Door"; a name
			// without a space is used whole.
			alarmNode = initNodeInfo(cameraName.split(" (?=[^ ]*$)")[0]);
		}
	}
	
	private void initViews(){
		tv_name = (TextView) findViewById(R.id.tv_show_alarm_dev);
		tv_time = (TextView) findViewById(R.id.tv_show_alarm_time);
		tv_type = (TextView) findViewById(R.id.tv_show_alarm_type);
		tv_ch = (TextView) findViewById(R.id.tv_show_alarm_channel);
		tv_count = (TextView) findViewById(R.id.tv_alarm_count);
		btn_to_cancel = (Button) findViewById(R.id.btn_cancel_live_alarm);
		btn_to_live = (Button) findViewById(R.id.btn_to_live_alarm);
		// Split at the last space: "Front Door 3" shows name "Front Door" and channel "3". "Cam1" or
		// no cameraName give an empty second part, so alarmChNo is shown instead.
		String[] part = (cameraName == null ? " " : cameraName.contains(" ") ? cameraName : cameraName + " ").split(" (?=[^ ]*$)", -1);
		tv_name.setText(part[0]);
		tv_time.setText(alarmTime);
		tv_type.setText(toMessage( this,alarmType));
		String ch = "Channel: "+(TextUtils.isEmpty(part[1])?alarmChNo:part[1]);
		tv_ch.setText(ch);
		// Reused when onNewIntent runs again, so a new alarm starts the same helper again; the
		// finish listener is set anew each time.
		if (helper == null)
			helper = new CountDownTextViewHelper(tv_count, "", 3, 1);
		helper.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {

			@Override
			public void finish() {
				isAlaramOnShowing = false;
				AcShowAlarm.this.finish();
			}
		});
		helper.start();
		btn_to_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AcShowAlarm.this.finish();
			}
		});
		btn_to_live.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("SPECIALTEST", "btn-to-live-------------");
				isAlaramOnShowing = false;
				ClientCore pCore = ClientCore.getInstance();
				Intent it = null;
				// A logged-in client with no matched node starts nothing, but the screen still
				// closes below.
				if (pCore != null && pCore.IsLogin()) {
					if (alarmNode != null && alarmNode.node != null) {
						it = new Intent(con, com.garlatia.AcMain.class);
						it.putExtra("alarmNode", alarmNode);
					}
				} else {
					it = new Intent(con, com.garlatia.AcLogo.class);
				}
				if (it != null) {
					it.putExtra("isAlarmCalling", true);
					startActivity(it);
				}
				AcShowAlarm.this.finish();
				
			}
		});
	}
	
	/**
	 * Maps alarm codes 1 to 5 and 10 to 15 to strings. Any other code, including the -1 default
	 * when the alarmType extra is missing, falls through to alarminfo_people.
	 */
	private String toMessage(Context context, int alarmType){
		if(alarmType == 3){
			return context.getString(R.string.alarminfo_video_cover);
		}
		if(alarmType == 1){
			return context.getString(R.string.alarminfo_equipment);
		}
		if(alarmType == 4){
			return context.getString(R.string.alarminfo_video_lose) ;
		}
		if(alarmType == 5){
			return context.getString(R.string.alarminfo_probe);
		}
		if(alarmType == 10){
			return context.getString(R.string.alarminfo_cross_line) ;
		}
		if(alarmType == 11){
			return context.getString(R.string.alarminfo_area_intrusion);
		}
		if(alarmType == 12){
			return context.getString(R.string.alarminfo_area_in) ;
		}
		if(alarmType == 13){
			return context.getString(R.string.alarminfo_area_out);
		}
		if(alarmType == 14){
			return context.getString(R.string.alarminfo_object_forget) ;
		}
		if(alarmType == 15){
			return context.getString(R.string.alarminfo_object_pickup);
		}
		if(alarmType == 2){
			return context.getString(R.string.alarminfo_move) ;
		}
		return context.getString(R.string.alarminfo_people);
	}
}
