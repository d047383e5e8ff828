/*
 * Reads a camera's parameters through the application's player client in the background and shows
 * the picture-flip flag on a toggle. A tap flips the flag and writes the whole parameter object
 * back. A failed read shows a message and closes the screen. A successful write also closes it. A
 * failed write restores the toggle. A row opens AcDevTime for the same device id, taken from the
 * "currentId" extra.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.Player.Source.TCameraParam;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

public class AcCameraParameters extends Activity implements View.OnClickListener {

	AppMain appMain;
	/**
	 * Filled by the read task and sent by the write task. It is null after a failed read or write,
	 * which makes later toggle taps do nothing.
	 */
	TCameraParam tCameraParam;
	ToggleButton tgButton;
	View dev_time;
	String deviceId;
	ShowProgress showPro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_camera_parameters);
		appMain = (AppMain) getApplication();
		tgButton = (ToggleButton)findViewById(R.id.camera_rotate);
		dev_time = findViewById(R.id.layout_m_time);
		deviceId = getIntent().getStringExtra("currentId");
		findViewById(R.id.layout_m_time).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AcCameraParameters.this, AcDevTime.class);
				intent.putExtra("currentId", deviceId);
				startActivity(intent);
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AcCameraParameters.this.finish();
			}
		});
		// The read task creates showPro, which the write task only reuses.
		new GetCameraRotateThread().execute();
		tgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(tCameraParam != null) {
					// Switches the flag between 0 and 1; a value that is 0 becomes 1, and any
					// other value becomes 0.
					tCameraParam.iIfPictureFlip = tCameraParam.iIfPictureFlip==0 ? 1 : 0;
					new SetCameraRotateThread().execute();
				}
			}
		});
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	class GetCameraRotateThread extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			showPro = new ShowProgress(AcCameraParameters.this);
			showPro.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = true;
			tCameraParam = new TCameraParam();
			// The client call returns 0 on success; any other value is treated as failure, and the
			// object is dropped.
			if(appMain.getPlayerclient().CameraGetCameraParam(
					deviceId, tCameraParam) != 0){
				result = false;
				tCameraParam = null;				
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			showPro.dismiss();
			if(result){
				tgButton.setChecked(tCameraParam.iIfPictureFlip==1);
			}else {
				Show.toast(AcCameraParameters.this, getString(R.string.get_parameters_failed));
				// Without parameters the toggle has nothing to act on, so the screen closes.
				AcCameraParameters.this.finish();
			}
			super.onPostExecute(result);
		}
	}
	
	class SetCameraRotateThread extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			if(showPro != null){
				showPro.show();
			}
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = true;			
			if(tCameraParam != null){
				if(appMain.getPlayerclient().CameraSetCameraParam(
						deviceId, tCameraParam) != 0){
					// Dropping the object after a failed write means later taps are ignored until
					// the screen is opened again.
					tCameraParam = null;
					result = false;
				}
			}else {
				result = false;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {			
			showPro.dismiss();
			if(result){
				Show.toast(AcCameraParameters.this, getString(R.string.modify_success));
				AcCameraParameters.this.finish();
			}else {
				Show.toast(AcCameraParameters.this, getString(R.string.modify_failed));
				// The ToggleButton has already changed its checked state on the tap, so this puts
				// it back to match the unchanged camera value.
				tgButton.setChecked(!tgButton.isChecked());
			}
			
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onClick(View v) {
	}
}
