/*
 * Lists demo cameras and opens one for playback. On creation, SearchDemoThread asks the shared
 * player client for the demo list from the server address in StreamData and copies each entry into
 * the static list. On the UI thread it then either shows the rows or shows a no-data toast. When
 * there are rows, GetBitmapThread downloads each row's preview picture and pushes it into the
 * adapter one row at a time. AcTestPlay later reads the static list and SrvInfo and receives only
 * the tapped row's position. SearchDemoThread1 is a JSON-over-HTTP loader that fills the same
 * statics.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.garlatia.adapter.TestPointAdapter;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.ApplicationUtils;
import com.garlatia.utils.StreamData;
import com.garlatia.utils.Utility;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcTest extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView listView;
    TestPointAdapter testAdapter;
    /**
     * Shared with AcTestPlay, which copies it and indexes the copy by the tapped row position. The
     * search tasks replace or clear it.
     */
    public static ArrayList<TDemoDevInfo> list;
    public static TDemoDevInfo tDemoInfo;
    /**
     * Passed to the list query; AcTestPlay reads its stream server address and port when it plays.
     */
    public static TDemoSrvInfo SrvInfo;
    private AppMain appMain;
    ShowProgress showProgress;
    String title;
    public ShowProgress pd;


    /**
     * 320 × 240 = 76800, handed to loadImageFromNetwork as the pixel limit for each preview.
     */
    public static final int maxNumOfPixel = 320 * 240;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = (AppMain) getApplicationContext();
        setContentView(R.layout.ac_test);
        listView = (ListView) findViewById(R.id.lvLive);
        testAdapter = new TestPointAdapter(this);
        listView.setAdapter(testAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        // onPreExecute shows the progress dialog before the search runs, so pd exists when
        // onPostExecute dismisses it.
        new SearchDemoThread().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        }
    }

    /**
     * One dialog is created lazily and reused, and later calls only change its message. Touches
     * outside it do not cancel it.
     */
    public void showProgressDialog(String msg) {
        if (null == pd) {
            pd = new ShowProgress(this);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage(msg);
        pd.show();
    }

    public class SearchDemoThread1 extends AsyncTask<Void, Void, List<TDemoDevInfo>> {
        @Override
        protected List<TDemoDevInfo> doInBackground(Void... voids) {
            // Without a custom name no request is made, and list stays as onPreExecute left it.
            if (TextUtils.isEmpty(StreamData.CustomName)) {
                return null;
            }
            String URL="http://203.0.113.10:8080/listDemo.shtml?customID="+StreamData.CustomName;
            String jsonString = Utility.getJasonString(URL);
            try {
                JSONObject object = new JSONObject(jsonString);
                String mStreamMediaSrvIpaddr = object.getString("o_sStreamMediaSrvIpaddr");
                int mStreamMediaSrvPort = object.getInt("o_usStreamMediaSrvPort");
                int mDevNum = object.getInt("DevNum");
                SrvInfo=new TDemoSrvInfo();
                SrvInfo.iDevNum=mDevNum;
                SrvInfo.iStreamSrvPort=mStreamMediaSrvPort;
                SrvInfo.sStreamSrvIpaddr=mStreamMediaSrvIpaddr;
                Log.i("JSONObject", "服务器：" + mStreamMediaSrvIpaddr + ",端口" + mStreamMediaSrvPort + ",设备数量：" + mDevNum);

                // Each array element becomes one TDemoDevInfo. Its nested sConnParam object is
                // flattened into one comma-separated key=value string in a fixed key order, e.g.
                // "VendorId=…,DevId=…,…,DevStreamNo=…".
                JSONArray jsonArray = object.getJSONArray("ListDevice");
                list=new ArrayList<TDemoDevInfo>(jsonArray.length());
                for (int i=0;i<jsonArray.length();i++) {
                    TDemoDevInfo tdevInfo=new TDemoDevInfo();
                    tdevInfo.iConnMode=jsonArray.getJSONObject(i).getInt("iConnMode");
                    tdevInfo.iVendorId=jsonArray.getJSONObject(i).getInt("iVendorId");
                    tdevInfo.sCameraId=jsonArray.getJSONObject(i).getString("sCameraId");
                    JSONObject obj=jsonArray.getJSONObject(i).getJSONObject("sConnParam");
                    tdevInfo.sConnParam="VendorId="+obj.getInt("VendorId")
                            +",DevId="+obj.getString("DevId")
                            +",DevIp="+obj.getString("DevIp")
                            +",DevPort="+obj.getInt("DevPort")
                            +",DevUserName="+obj.getString("DevUserName")
                            +",DevUserPwd="+obj.getString("DevUserPwd")
                            +",DevChNo="+obj.getInt("DevChNo")
                            +",DevStreamNo="+obj.getInt("DevStreamNo");
                    tdevInfo.sDevName=jsonArray.getJSONObject(i).getString("sDevName");
                    tdevInfo.sShareName=jsonArray.getJSONObject(i).getString("sShareName");
                    tdevInfo.sPicLink=jsonArray.getJSONObject(i).getString("sPicLink");
                    list.add(tdevInfo);
                }

            } catch (JSONException e) {
                // A missing key or malformed reply stops parsing at that point. Entries already
                // added stay in list, and SrvInfo may already have been replaced.
                e.printStackTrace();
            }
            // The result is null on every path; onPostExecute reads the static list instead.
            return null;
        }

        @Override
        protected void onPostExecute(List<TDemoDevInfo> tDemoDevInfos) {
            super.onPostExecute(list);
            pd.dismiss();
            // The network check comes after the dialog is dismissed and before the list is
            // examined. With no connection, the toast appears and nothing is shown even if parsing
            // filled the list.
            if (!ApplicationUtils.netState(AcTest.this)) {
                Show.toast(AcTest.this, R.string.net_error);
                return ;
            }
            if (list== null) {
                return;
            }
            if (list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                testAdapter.setNodeList(list);
                new GetBitmapThread().execute();
            } else {
                listView.setVisibility(View.INVISIBLE);  //setVisibility()函数的参数分别为：
                //View.GONE（不占布局）、View.INVISIBLE（占位布局）、View.VISIBLE（显示）。
                Show.toast(AcTest.this, R.string.nodataerro);
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getResources().getString(R.string.more_search_test));
            if(list!=null) list.clear();
            super.onPreExecute();
        }
    }


    //下载Bitmap
    class GetBitmapThread extends AsyncTask<Void, Integer/*下载图片的进度Progress\完成提示Progress值\*/, Void> {
        /**
         * Copy of the static list taken on the UI thread when the task is made, so a later search
         * that clears or replaces the list does not change the rows walked here.
         */
        final ArrayList<TDemoDevInfo> items = new ArrayList<TDemoDevInfo>(list);
        /**
         * One slot per row, written by the loop on the background thread and read by
         * onProgressUpdate on the UI thread. A null result (failed load) leaves that row's image
         * unchanged.
         */
        Bitmap[] bitmap = new Bitmap[items.size()];

        @Override
        protected Void doInBackground(Void... voids) {
            // Walks the copy. This task is only started after the list was found to be
            // non-empty.
            for (int j=0;j<items.size();j++){
                String url=items.get(j).sPicLink;
                // Downloads run one after another on the background thread, so a slow picture
                // delays every later row.
                bitmap[j] = Utility.loadImageFromNetwork(url, maxNumOfPixel);
                // publishProgress hands the index to onProgressUpdate on the UI thread, and the
                // slot for that index has already been written by then.
                publishProgress(j);    //每次更新界面
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            synchronized (testAdapter) {
                // pos indexes both the array and the adapter's rows, which line up while the
                // adapter still holds the same rows in the same order.
                int pos = values[0].intValue();
                // Only rows with a loaded bitmap trigger a redraw.
                if (bitmap[pos] != null) {
                    testAdapter.addBitmap(pos, bitmap[pos]);
                    testAdapter.notifyDataSetChanged();
                }

            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public class SearchDemoThread extends AsyncTask<Void, Void, List<TDemoDevInfo>> {
        @Override
        protected List<TDemoDevInfo> doInBackground(Void... voids) {
            // A fresh list replaces the static one, and the adapter receives it only in
            // onPostExecute.
            list=new ArrayList<TDemoDevInfo>();
            PlayerClient playerClient = appMain.getPlayerclient();
            SrvInfo=new TDemoSrvInfo();
            String customName= StreamData.CustomName;
            String url = StreamData.ServerAddress;
            // ServerAddress must have the form host:port, so a value such as name:8800 gives ip
            // "name" and port 8800. Without a colon, or with a non-numeric port, the indexing or
            // parseInt throws on this background thread.
            String[] addrAndPort = url.split(":");
            String ip = addrAndPort[0];
            int port = Integer.parseInt(addrAndPort[1]);
            // The query language is 0 when Utility.isZh returns true, otherwise 1.
            int lang = 1 ;
            if (Utility.isZh(AcTest.this)) {
                lang = 0;
            }

            // The handle returned here drives the cursor calls below and is released only after
            // the loop.
            final long handle = playerClient.Client_DLQueryVideodemoList(ip, port, SrvInfo, lang, customName);
            playerClient.Client_DLMoveFirstDev(handle);
            TDemoDevInfo rs_info;
            // Iteration stops at the first null entry or the first entry with an empty camera id,
            // so entries after it are never read.
            while (null != (rs_info = playerClient.Client_DLGetNextDev(handle))
                    && !TextUtils.isEmpty(rs_info.sCameraId)) {
                Log.w("searchRet", "sCameraId :" + rs_info.sCameraId + " , " + rs_info.iVendorId +
                        "," + rs_info.iConnMode + "," + rs_info.sDevName + "," + rs_info.sPicLink);
                // Each entry is copied, so the list holds its own objects rather than the ones the
                // client returns.
                list.add(copyInfo(rs_info));
            }
            // The handle is released only after every entry has been copied, so it is never used
            // once freed.
            playerClient.Client_DLReleaseList(handle);
            return list;
        }

        /**
         * Builds a new TDemoDevInfo and copies the seven fields one by one.
         */
        TDemoDevInfo copyInfo(TDemoDevInfo info) {
            TDemoDevInfo newInfo = new TDemoDevInfo();

            newInfo.iConnMode =  info.iConnMode;
            newInfo.iVendorId = info.iVendorId;
            newInfo.sCameraId = info.sCameraId;
            newInfo.sConnParam = info.sConnParam;
            newInfo.sDevName = info.sDevName;
            newInfo.sShareName = info.sShareName;
            newInfo.sPicLink = info.sPicLink;

            return newInfo;
        }

        @Override
        protected void onPostExecute(List<TDemoDevInfo> tDemoDevInfos) {
            // Runs on the UI thread, and pd was created in onPreExecute.
            pd.dismiss();
            if (list== null) {
                return;
            }
            if (list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                // The adapter gets the same static list object; the preview task copies it when
                // the task is created, before its loop starts.
                testAdapter.setNodeList(list);
                new GetBitmapThread().execute();
            } else {
                // On an empty result the list keeps its space in the layout but shows nothing, and
                // a no-data toast appears.
                listView.setVisibility(View.INVISIBLE);  //setVisibility()函数的参数分别为：
                //View.GONE（不占布局）、View.INVISIBLE（占位布局）、View.VISIBLE（显示）。
                Show.toast(AcTest.this, R.string.nodataerro);
            }
            super.onPostExecute(list);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getResources().getString(R.string.more_search_test));
            // Clearing drops the previous results before doInBackground replaces the list. On the
            // first search the list can still be null.
            if(list!=null) list.clear();
            super.onPreExecute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position is passed to AcTestPlay, which relies on AcTest.list still holding
        // the same rows in the same order.
        startActivity(new Intent(this, AcTestPlay.class).putExtra("position", position));
    }
}
