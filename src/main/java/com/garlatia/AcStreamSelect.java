/*
 * Shows a single-choice list with the current stream checked and returns the tapped row in extra
 * "stream" with RESULT_OK. Back closes with no result, so the caller keeps its value.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rview.R;

/**
 * Stream picker of a direct device: row 0 is the main stream and row 1 the sub stream, the values
 * of the "stream" extra.
 */
public class AcStreamSelect extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_stream_select);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				new String[] { getString(R.string.maintype), getString(R.string.subtype) }));
		// The caller's value is the row to check; if it is missing, row 1, the sub stream, is
		// checked.
		list.setItemChecked(getIntent().getIntExtra("stream", 1), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("stream", position));
				finish();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
