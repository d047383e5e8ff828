/*
 * Shows the recorded files held in FgRemoteSearch.data under the title from the intent's
 * deviceName. A tap stores the file in CommonData.VideoFile and opens AcVod. A long press
 * downloads the file on a background thread through PlayerDownFileCore, appending each received
 * chunk to a file in Config.UserVideoDir. The back button closes the screen and the search button
 * calls onSearchRequested.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerDownFileCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;
import com.garlatia.adapter.SearchAdapter;
import com.garlatia.entity.Config;
import com.garlatia.fragment.FgRemoteSearch;
import com.garlatia.utils.CommonData;
import com.rview.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 搜索结果显示
 */
public class AcSearchRecordResult extends Activity {

	private TextView tvTitle;
	private Button btnBack;
	private ImageButton btnSearch;
	private ListView lvResult;

	/**
	 * Reset from the intent in each InitView; OnItemClick forwards it to AcVod as deviceName.
	 */
	public static String title;

	private SearchAdapter adapter;

	/**
	 * Points at the same list the adapter shows, so a row position in either listener picks the
	 * matching TVideoFile.
	 */
	private List<TVideoFile> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_record_result);
		InitView();
	}

	public void InitView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		// Back and search share one OnClick class, which tells them apart by view id.
		btnBack.setOnClickListener(new OnClick());
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClick());
		lvResult = (ListView) findViewById(R.id.lvResult);

		adapter = new SearchAdapter(this, FgRemoteSearch.data);
		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(new OnItemClick());
		lvResult.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDown(data.get(position));
				return true;
			}
		});

		title = getIntent().getStringExtra("deviceName");
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}

		data = FgRemoteSearch.data;
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack: // 返回
				finish();
				break;
			case R.id.btnSearch: // 搜索
				onSearchRequested();
				break;
			}
		}

	}

	/**
	 * Runs the download (a long press on a row) on its own thread. A nonzero StartDownFile result
	 * counts as started, and frames are then pulled until CurrentDownSize reaches AllFileSize and
	 * saved as the file's name in the user's video folder. A zero result logs the client's last error.
	 */
	public void startDown(final TVideoFile vf) {
		new Thread() {
			@Override
			public void run() {
				// A new core per download, bound to the device id in CommonData.VideoDeviceId.
				PlayerDownFileCore PlayerFileCore = new PlayerDownFileCore(
						CommonData.VideoDeviceId);
				int iRet = PlayerFileCore.StartDownFile(vf.FileName,
						vf.nFileSize, 0, new TDateTime(), new TDateTime());
				if (iRet != 0) {
					File file = new File(Config.UserVideoDir, vf.FileName);
					// Removes any earlier copy first, because append opens the file in append mode
					// and would otherwise add to the old bytes.
					file.delete();
					// A null frame, or one without data, is skipped and the loop polls again
					// straight away; the exit depends only on the core's two size fields.
					while (PlayerFileCore.CurrentDownSize < PlayerFileCore.AllFileSize) {

						TDownFrame tdf = PlayerFileCore.GetDownFileData();

						if (tdf != null) {
							if (tdf.iData != null) {
								Log.d("GetDownFileData", "GetDownFileData size:"
										+ tdf.iData.length);
								append(file, tdf.iData);
							}
						}
					}

				} else {
					Log.e("StartDownFile", "StartDownFile Failed:"
							+ ((AppMain) getApplicationContext())
									.getPlayerclient().GetLastErrorEx());
				}

				// Reached on both the started and the failed path.
				PlayerFileCore.StopDownFile();

				super.run();
			}
		}.start();
	}

	/** Adds a downloaded chunk to the file in the user's video folder. */
	private static void append(File file, byte[] data) {
		// The true flag appends rather than truncates; try-with-resources closes the stream after
		// every chunk, also when the write throws.
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(data);
		} catch (IOException e) {
			Log.e("StartDownFile", e.toString());
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The file is handed over through the shared CommonData field; only the title goes in
			// the intent.
			CommonData.VideoFile = AcSearchRecordResult.this.data.get(position);
			Intent it = new Intent(AcSearchRecordResult.this, AcVod.class);
			it.putExtra("deviceName", title);
			startActivity(it);
		}
	}

}
