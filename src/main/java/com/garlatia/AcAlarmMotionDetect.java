/*
 * Single-choice list of sensor type names taken from the sensor_type string array and shown
 * through RadioAdapter. Tapping a row returns RESULT_OK to the caller with the choice under
 * "Sensor" and closes the screen. The back button closes without setting a result.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.garlatia.adapter.RadioAdapter;
import com.rview.R;

public class AcAlarmMotionDetect extends Activity{

    private ListView radioButtonList;

    private String[] sensorTypes;

    private RadioAdapter adapter;
    
    AppMain appMain;

    TAlarmMotionDetect alarmMotion;
    PlayerCore pc;
    /**用户所选设备ID*/
    String deviceId;
    String deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alarm_motiondetect);
		appMain = (AppMain) this.getApplicationContext();
        deviceId=this.getIntent().getStringExtra("currentId");
        deviceName=this.getIntent().getStringExtra("deviceName");

        radioButtonList = (ListView) findViewById(R.id.list);
        sensorTypes = getResources().getStringArray(R.array.sensor_type);
        adapter = new RadioAdapter(this, sensorTypes);
        radioButtonList.setAdapter(adapter);

        radioButtonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by one, so the first row sends 1 and the fifth sends 5.
                setResult(Activity.RESULT_OK, new Intent().putExtra("Sensor", position+1));
                finish();
            }
        });

		// Leaving this way sets no result, so the caller does not get RESULT_OK.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

	}

}
