/*
 * About screen: shows the app name in the title, the version from StreamData, and the current
 * server when ClientCore reports one. Help and feedback buttons appear only when their static
 * flags are true. Both flags are false here, so both buttons start hidden. The feedback button
 * opens an email chooser with a subject that names the app and version.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.garlatia.utils.StreamData;
import com.rview.R;

public class AcCheckUpdate extends Activity implements View.OnClickListener{

	AppMain appMain;
	TextView version;
	Button btn_feedback;
	Button btn_help;
	/**
	 * Set only at declaration; they control visibility once, in onCreate.
	 */
	private static boolean openHelpPage = false;
	private static boolean openEmailBack = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check_update);
		
		appMain = (AppMain) getApplicationContext();
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.abouttitle) + "  " + getString(R.string.app_name));
		version = (TextView)findViewById(R.id.version);
		version.append(StreamData.Version);
		String[] arr = ClientCore.getInstance().getCurrentServer();
		// The server line uses the first two entries of the array, so the array must hold at least
		// two.
		if(arr != null){
			((TextView)findViewById(R.id.server)).setText("Ser:" + arr[0] + "," + arr[1]);
		}
		btn_help = (Button)findViewById(R.id.rl_help_about);
		btn_help.setVisibility(openHelpPage ? View.VISIBLE : View.GONE);
		btn_help.setOnClickListener(this);
		btn_feedback = (Button)findViewById(R.id.btn_feedback);
		btn_feedback.setVisibility(openEmailBack ? View.VISIBLE : View.GONE);
		btn_feedback.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}					
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Falls through, so the back button and the version row both just close the screen.
		case R.id.back_btn:	
		case R.id.check_version:finish();break;	
		case R.id.rl_help_about:startActivity(new Intent(this,AcHelpAbout.class)); break;
		case R.id.btn_feedback: 
			Log.d("EmailTest","btn-feedback----------");
			// A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
			// addresses.
			Uri uri=Uri.parse("mailto:"+email);
			Log.d("Test","uri: "+uri);
			String subject="FEEDBACK From "+getString(R.string.app_name)+" Android-"+StreamData.Version;
			Intent i=new Intent(Intent.ACTION_SENDTO,uri);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);			  
			i.putExtra(Intent.EXTRA_TEXT , "") ;			  
		    startActivity(Intent.createChooser(i, "Please choose the Email type"));
			break;
		}
	}

	/**
	 * Recipient address for the feedback mailto URI.
	 */
	static String email="support@vendor.example";
	
	
}
