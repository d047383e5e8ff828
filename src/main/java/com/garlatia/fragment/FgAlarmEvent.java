/*
 * Shows alarm events from the application-wide alarm list in a pull-to-refresh list. Pulling down
 * runs SearchMsgThread, whose callbacks end the refresh and reload the adapter from
 * appMain.getAlarmList(). A tap marks an alarm as read and rewrites the XML record. A long press
 * asks to delete it through ClientCore. The network callbacks edit the shared list and post OK or
 * ERROR to this fragment's handler, which dismisses the progress dialog and then either refreshes
 * the list or shows a failure toast.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.FgAlertEvent;
import com.garlatia.adapter.AlarmEventAdapter;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.PullListView;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.SaveRecord;
import com.garlatia.utils.SearchMsgThread;
import com.rview.R;

import java.util.List;

/**
 * 报警事件列表界面
 */
public class FgAlarmEvent extends Fragment implements View.OnClickListener {
	private View view;
	AlarmEventAdapter adapter;
	PullListView listview;
	List<MessageInfo> nodeList;
	ShowProgress progressDialog;
	private Activity con;
	/**
	 * Message codes posted by the delete callbacks to handler.
	 */
	protected static final int OK = 1;
	protected static final int ERROR = 2;
	ShowProgress sp;
	
	/** 全局数据供给 */
	public AppMain appMain;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and cached; detaching it from a previous parent lets the same
		// view be returned again.
		if (view == null) {
			initeView(inflater, container);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fg_alarm_event, container, false);
		listview = (PullListView) view.findViewById(R.id.lvLive);

		adapter = new AlarmEventAdapter(con);

		listview.setAdapter(adapter);
		listview.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 当在上面下拉头出刷新的时候会自动调用这个方法。
				Log.d("setonRefreshListener", "setonRefreshListener:onRefresh");

				// showNumber ends the pull-refresh animation and reloads the list; onImgSuccess
				// reloads it again when the image query reports success.
				SearchMsgThread searchMsg = new SearchMsgThread(con, new FgAlertEvent.ShowMsgNumberListener() {

					@Override
					public void showNumber(int msgNumber, int alarmNumber) {
						Log.i("showNumber", "msg:" + msgNumber + ",   alarm=" + alarmNumber);
						listview.onRefreshComplete();
						setListData();
					}
				}, new SearchMsgThread.OnQryImgListener() {

					@Override
					public void onImgSuccess() {
						setListData();
					}
				});
				searchMsg.execute();

			}

		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.w("onItemLongClick", "onItemLongClick:" + position + "删除报警");
				// List positions are one ahead of the alarm list indexes, so position 1 maps to
				// index 0.
				showDeleteDialog(appMain.getAlarmList().get(position - 1).getAlarmId());
				return true;
			}

		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//修改报警提示已读取状态
				appMain.getAlarmList().get(position - 1).setNew(false);
				//重新保存xml
				SearchMsgThread.ALARM_FILE_PATH = con.getFilesDir().getParent() + "//AlarmList.xml";
				// The whole alarm list is written, so the read flag set above is persisted with
				// every other entry.
				SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
				//adapter重新加载
				adapter.setNodeList(appMain.getAlarmList());
			}
		});
	}
	
	
	/**
	 * Guarded because the adapter exists only after initeView has run.
	 */
	public void setListData(){
		if (adapter != null) {
			adapter.setNodeList(appMain.getAlarmList());
		}
	}

	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	public void showDeleteDialog(final String alarmId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(con);
		// An empty or null alarmId selects the delete-all texts; deleteAlarm uses the same test to
		// choose between deleting all alarms and deleting one.
		if (TextUtils.isEmpty(alarmId)) {
			dialog.setTitle(R.string.delete_all);
			dialog.setMessage(getString(R.string.delete_all_tips));
		} else {
			dialog.setTitle(R.string.delete);
			dialog.setMessage(getString(R.string.delete_tips));
		}
		dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				deleteAlarm(alarmId);
			}
		});
		// A null listener means the negative button only closes the dialog.
		dialog.setNegativeButton(R.string.negative, null);
		dialog.show();
	}

	void deleteAlarm(final String alarmId) {
		// The progress dialog is created lazily on the first delete and reused afterwards; handler
		// dismisses it.
		if (progressDialog == null) {
			progressDialog = new ShowProgress(con);
		}
		progressDialog.show();

		ClientCore client = ClientCore.getInstance();
		if (TextUtils.isEmpty(alarmId)) {
			client.deleteAllAlarm(new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// A missing response or header counts as failure, and msg.what is logged in
					// that case.
					ResponseCommon re = (ResponseCommon) msg.obj;
					if (re != null && re.h != null) {
						// Only header code 200 counts as success.
						if (re.h.e == 200) {
							// The shared list is cleared before OK is posted, so setListData then
							// shows an empty list.
							appMain.getAlarmList().clear();
							handler.sendEmptyMessage(OK);
						} else {
							Log.e("deleteAllAlarm", "删除所有报警信息失败!" + "code=" + re.h.e);
							handler.sendEmptyMessage(ERROR);
						}
					} else {
						Log.e("deleteAllAlarm", "删除所有报警信息失败! error=" + msg.what);
						handler.sendEmptyMessage(ERROR);
					}
					super.handleMessage(msg);
				};
			});
		} else {
			client.deleteAlarm(alarmId, new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					ResponseCommon re = (ResponseCommon) msg.obj;
					if (re != null && re.h != null) {
						if (re.h.e == 200) {
							// Only the first alarm with a matching id is removed, and the break
							// stops the loop right after remove, before indexes shift.
							for (int i = 0; i < appMain.getAlarmList().size(); i++) {
								if (alarmId.equals(appMain.getAlarmList().get(i).getAlarmId())) {
									appMain.getAlarmList().remove(i);
									break;
								}
							}
							
							// OK is posted on a 200 reply even if no local entry matched.
							handler.sendEmptyMessage(OK);
						} else {
							Log.e("deleteAllAlarm", "删除报警信息失败!" + "code=" + re.h.e);
							handler.sendEmptyMessage(ERROR);
						}
					} else {
						Log.e("deleteAllAlarm", "删除报警信息失败! error=" + msg.what);
						handler.sendEmptyMessage(ERROR);
					}
					super.handleMessage(msg);
				};
			});
		}
	}

	/**
	 * Every message dismisses the dialog first; codes other than OK and ERROR do nothing else.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
				case OK:
					setListData();
					Show.toast(con, R.string.delete_success);
					break;

				case ERROR:
					Show.toast(con, R.string.delete_failed);
					break;

			}

		}
	};
}
