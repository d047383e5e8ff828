/*
 * Checks a server for a newer app version on a worker thread, then hands the result through a
 * Handler to the thread that built the object, where a dialog offers the update. Accepting opens a
 * progress dialog and starts a second thread. That thread streams the package to external storage
 * and posts UPDATA messages as the percentage changes, then down() launches the package installer.
 * The two threads share verinfo, which run() fills before any dialog reads it, as well as percent
 * and isStop, which the cancel buttons set to stop the copy loop. The object must be built on a
 * thread with a Looper and then started with start().
 */
package com.garlatia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TNewVerInfo;
import com.garlatia.entity.Show;
import com.rview.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdataNewVision extends Thread {
	/**
	 * Message codes for the handler: GET_INFO carries the iUpRequire value in arg2, and UPDATA
	 * means percent has changed.
	 */
	public final int GET_INFO = 2;
	public final int UPDATA = 3;
	private Handler handle;
	private String iAddress;
	private int iPort;
	String sCurVerNo;
	private PlayerClient playerClient;
	/**
	 * Static, so every instance reads the Context most recently passed to a constructor.
	 */
	public static Context con;
	TNewVerInfo verinfo;
	boolean showToast;// 是否显示没有更新提示

	/**
	 * When true, run() waits 4 seconds before querying.
	 */
	boolean isAuto;

	public UpdataNewVision(Context con, String iAddress, int iPort,
			String sCurVerNo, PlayerClient playerClient, boolean showToast,
			boolean isAuto) {
		this.isAuto = isAuto;
		this.showToast = showToast;
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playerClient = playerClient;
		verinfo = new TNewVerInfo();
		// The no-argument Handler binds to the constructing thread's Looper, so all dialog and
		// progress code in handleMessage runs there rather than on the worker thread.
		handle = new Handler() {
			public void handleMessage(Message message) {
				boolean flag = false;
				switch (message.what) {
				case GET_INFO:
					// arg2 is iUpRequire, so zero means there is no update to offer.
					if (message.arg2 == 0) {
						UpdataNewVision.this.onPostExecute(flag);
					} else {
						flag = true;

						UpdataNewVision.this.onPostExecute(flag);
					}
					break;
				case UPDATA:
					progressBar.setProgress(percent);
					percentText.setText(percent + "%");

					// At 99% or above, the app is shut down by dismissing the dialog, releasing
					// the client and finishing the activity, even though the download thread may
					// still be copying.
					if (percent >= 99) {
						UpdataNewVision.this.dialog.dismiss();
						Activity a = (Activity) UpdataNewVision.con;
						playerClient.RealseClient();
						a.finish();
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Leaves isAuto false, so run() queries without the initial delay.
	 */
	public UpdataNewVision(Context con, String iAddress, int iPort,
			String sCurVerNo, PlayerClient playerClient, boolean showToast) {
		this.showToast = showToast;
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playerClient = playerClient;
		verinfo = new TNewVerInfo();
		handle = new Handler() {
			public void handleMessage(Message message) {
				boolean flag = false;
				switch (message.what) {
				case GET_INFO:
					if (message.arg2 == 0) {
						UpdataNewVision.this.onPostExecute(flag);
					} else {
						flag = true;

						UpdataNewVision.this.onPostExecute(flag);
					}
					break;
				case UPDATA:
					progressBar.setProgress(percent);
					percentText.setText(percent + "%");

					if (percent >= 99) {
						UpdataNewVision.this.dialog.dismiss();
						Activity a = (Activity) UpdataNewVision.con;
						playerClient.RealseClient();
						a.finish();
					}
					break;
				default:
					break;
				}
			};
		};
	}

	@Override
	public void run() {
		// 自动检测时延迟启动
		if (isAuto) {
			try {
				sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.w("版本更新", "版本更新标识" + iAddress + "," + iPort + "," + sCurVerNo + ","
				+ StreamData.CustomName);
		// An empty version returns without posting anything, so no dialog and no "no update" toast
		// appear.
		if (TextUtils.isEmpty(sCurVerNo)) {
			return;
		}
		verinfo = playerClient.QueryNewVerInfoEx(iAddress, iPort, 3, sCurVerNo,
				StreamData.CustomName);
		// 无需更新或为 v2.3.2 版本时不提示
		if (verinfo == null || verinfo.iUpRequire == 0 || verinfo.sNewVerNo.contains("v2.3.2")) {
			Log.w("版本更新", "没有版本更新");
			handle.sendMessage(Message.obtain(handle, GET_INFO, 0, 0));
			return;
		}
		Log.w("版本更新", "版本更新标识:" + verinfo.iUpRequire);
		// Any nonzero iUpRequire reaches onPostExecute as true.
		handle.sendMessage(Message.obtain(handle, GET_INFO, 0,
				verinfo.iUpRequire));
	}

	protected Boolean doInBackground(Void... params) {
		return true;
	}

	/**
	 * Runs on the handler's thread. true shows a non-cancellable update dialog, and false shows
	 * the "no update" toast only if showToast is set.
	 */
	protected void onPostExecute(Boolean result) {
		if (result) {
			AlertDialog dialog = new AlertDialog.Builder(con)
					.setTitle(con.getString(R.string.version_new))
					.setMessage("" + verinfo.sUpPromptMsg)
					.setPositiveButton(R.string.version_updata,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface di,
										int which) {
									// Cleared so that a cancel from an earlier attempt does not
									// stop this new download at once.
									isStop = false;
									// 版本更新
									LayoutInflater inflater = LayoutInflater
											.from(con);
									UpdataNewVision.this.dialog = new Dialog(con,
											R.style.progress_Dialog);
									UpdataNewVision.this.dialog.setCancelable(false);
									View progressView = inflater.inflate(
											R.layout.pop_progress_layout, null);
									progressBar = (ProgressBar) progressView
											.findViewById(R.id.progressBar1);
									percentText = (TextView) progressView
											.findViewById(R.id.tv_percent);
									progressBar.setMax(100);
									((Button) progressView
											.findViewById(R.id.btn_cancel))
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													UpdataNewVision.this.dialog.dismiss();
													// Makes the download loop stop at its next chunk;
													// the partly written file is left in place and
													// down() is not called.
													isStop = true;
													// 如果是强制更新,取消更新直接退出应用程序
													if (verinfo.iUpRequire == 2) {
														Activity a = (Activity) con;
														playerClient
																.RealseClient();
														a.finish();
														android.os.Process
																.killProcess(android.os.Process
																		.myPid());
													}
												}
											});

									UpdataNewVision.this.dialog.setContentView(progressView);
									UpdataNewVision.this.dialog.setCanceledOnTouchOutside(false);
									// With no link there is nothing to fetch, so the progress
									// dialog is never shown.
									if ("".equals(verinfo.sUpDownLinkAddr)) {
										Log.d("url", verinfo.sUpDownLinkAddr);
										Show.toast(con, R.string.update_fail);
									} else {
										UpdataNewVision.this.dialog.show();
										download();
									}

								}
							})
					.setNegativeButton(R.string.negative,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 如果是强制更新,取消更新直接退出应用程序
									if (verinfo.iUpRequire == 2) {
										isStop = true;
										dialog.dismiss();
										Activity a = (Activity) con;
										playerClient.RealseClient();
										a.finish();
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									}
								}
							}).show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			if (showToast) {
				Show.toast(con, R.string.version_noupdata);
			}
		}
	}

	private int percent;
	private Dialog dialog;
	private ProgressBar progressBar;
	private TextView percentText;
	public boolean isStop = false;

	/** Saves sUpDownLinkAddr as sFileName on the external storage with UPDATA progress, then down(). */
	private void download() {
		// Network and file I/O run on their own thread, and UI changes go back through handle.
		new Thread() {
			@Override
			public void run() {
				File baseDir = Environment.getExternalStorageDirectory();
				File apkFile = new File(baseDir, verinfo.sFileName);
				try {
					// The canonical check rejects an sFileName such as "../x" that would land
					// outside the storage root, and throwing sends it to the same failure toast.
					if (!isInsideDir(baseDir, apkFile))
						throw new IOException(verinfo.sFileName);
					URLConnection c = new URL(verinfo.sUpDownLinkAddr).openConnection();
					// getContentLength returns -1 when the length is unknown; the size > 0 guard
					// then skips progress updates and avoids dividing by zero.
					long size = c.getContentLength(), done = 0;
					try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
						byte[] buf = new byte[8192];
						// read returns -1 at end of stream, which ends the loop, as does isStop.
						for (int n; !isStop && (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							// Example: size 2,000,000 and done 1,000,000 give 50. A message is
							// posted only when the whole-number percentage changes, so at most
							// about 100 are sent.
							if (size > 0 && done * 100 / size != percent) {
								percent = (int) (done * 100 / size);
								handle.sendEmptyMessage(UPDATA);
							}
						}
					}
					// The installer is launched only after a complete, uncancelled copy.
					if (!isStop)
						down();
				} catch (IOException e) {
					// Posted to the handler's thread because dismissing the dialog and showing a
					// toast touch the UI.
					handle.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Show.toast(con, R.string.update_fail);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Runs on the handler's thread: it closes the progress dialog, then opens the installer.
	 */
	public void down() {
		handle.post(new Runnable() {
			@Override
			public void run() {
				dialog.cancel();
				update();
			}
		});
	}

	/**
	 * Repeats the path check, because sFileName is taken from the server reply. It then opens the
	 * saved file with the package-archive MIME type so the system installer handles it.
	 */
	public void update() {
		File baseDir = Environment.getExternalStorageDirectory();
		File apkFile = new File(baseDir, verinfo.sFileName);
		if (!isInsideDir(baseDir, apkFile)) {
			Show.toast(con, R.string.update_fail);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");

		con.startActivity(intent);
	}

	/**
	 * Appending the separator stops "/sdcard" from matching "/sdcard2/x". Canonical paths resolve
	 * ".." and symbolic links first, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
