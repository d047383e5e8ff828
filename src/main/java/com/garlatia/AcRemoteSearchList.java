/*
 * Lists the recorded video files held in AcRemoteSearch.data and opens the tapped one for
 * playback. onCreate binds the list to that shared list and reads the title and device id from the
 * launching intent. A tap stores the chosen file in the static videoFile and turns it into a
 * start/end pair with AcVod.span. It then passes that pair, the title and the id to AcRemotePlay.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.garlatia.adapter.RecordItemAdapter;
import com.rview.R;

public class AcRemoteSearchList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ListView listView;
	RecordItemAdapter adapter;

	String title;
	String deviceId;

	/**
	 * Set on each row tap, before AcRemotePlay is started; being static, it outlives this activity
	 * instance.
	 */
	public static TVideoFile videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search_list);

		listView = (ListView) findViewById(R.id.lvLive);
		listView.setOnItemClickListener(this);
		// The adapter shares the list itself, so a row position indexes AcRemoteSearch.data
		// directly in onItemClick.
		adapter = new RecordItemAdapter(this, AcRemoteSearch.data);
		listView.setAdapter(adapter);

		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		title = getIntent().getStringExtra("title");
		deviceId = getIntent().getStringExtra("currentId");

		tv_title.setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Without a currentId extra in the launching intent, a tap does nothing.
		if (deviceId == null) {
		} else {
			videoFile = AcRemoteSearch.data.get(position);

			Intent it = new Intent(this, AcRemotePlay.class);
			it.putExtra("title", title);
			it.putExtra("currentId", deviceId);
			TDateTime[] span = AcVod.span(videoFile);
			it.putExtra("startTime", span[0]).putExtra("endTime", span[1]);
			startActivity(it);
		}
	}
}
