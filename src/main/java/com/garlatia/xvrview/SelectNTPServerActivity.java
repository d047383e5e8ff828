/*
 * Shows the NTP servers supplied by the caller and returns the one the user taps. startForResult
 * parcels the server list into the intent. onCreate maps each entry to a SingleSelectBean that
 * carries its address and port, and a tap returns that bean under SelectNTPServer with RESULT_OK.
 */
package com.garlatia.xvrview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garlatia.adapter.SingleSelectAdapter;
import com.garlatia.entity.SingleSelectBean;
import com.garlatia.entity.json.DevTimeRep;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class SelectNTPServerActivity extends Activity {
    private SingleSelectAdapter mAdapter;

    private ArrayList<DevTimeRep.ValueBean.SrvListBean> ntpList;

    /**
     * The cast needs servers to really be an ArrayList of Parcelable entries. Any other List type
     * throws ClassCastException here.
     */
    public static void startForResult(Activity activity, int requestCode, List<DevTimeRep.ValueBean.SrvListBean> servers) {
        Intent intent = new Intent(activity, SelectNTPServerActivity.class);
        intent.putParcelableArrayListExtra("NTP_LIST", (ArrayList<? extends Parcelable>) servers);
        activity.startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ntpserver);
        // This is null when the extra is absent, and the list then stays empty.
        ntpList = getIntent().getParcelableArrayListExtra("NTP_LIST");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNTPServerActivity.this.finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SingleSelectAdapter(R.layout.item_single_select);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent data = new Intent();
                data.putExtra("SelectNTPServer", (Parcelable) mAdapter.getData().get(position));
                setResult(Activity.RESULT_OK, data);
                finish();

            }
        });
        if (ntpList != null) {
            ArrayList<SingleSelectBean> data = new ArrayList<>();
            for (DevTimeRep.ValueBean.SrvListBean value : ntpList) {
                // Null entries are skipped, so adapter positions may not match ntpList indices.
                if (value == null) continue;
                SingleSelectBean itemData = new SingleSelectBean();
                // The bean keeps the port as its int value and the address as its string value, so
                // the caller can rebuild the server from it. The label joins the two; for example,
                // port 123 shows as the address, a colon and 123.
                itemData.setIntValue(value.getSrv_port());
                itemData.setStringValue(value.getSrv_addr());
                itemData.setText(value.getSrv_addr() + ":" + value.getSrv_port());
                data.add(itemData);
            }
            mAdapter.replaceData(data);
        }
    }
}
