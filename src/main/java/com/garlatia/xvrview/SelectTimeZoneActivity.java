/*
 * Shows the time-zone names from a string array as a single-choice list and returns the tapped
 * entry to the caller. onCreate builds one SingleSelectBean per name and loads them all into the
 * adapter. The item-click listener sends the chosen bean back under "SelectTimeZone" with
 * RESULT_OK and closes. Back closes without setting a result.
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
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class SelectTimeZoneActivity extends Activity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectTimeZoneActivity.class), requestCode);
    }

    private SingleSelectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_zone);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SingleSelectAdapter(R.layout.item_single_select);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The bean is cast to Parcelable to go into the intent, so SingleSelectBean must
                // implement it or this throws ClassCastException.
                intent.putExtra("SelectTimeZone", (Parcelable) mAdapter.getData().get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        String[] timeZoneNames = getResources().getStringArray(R.array.time_zone_name);
        List<SingleSelectBean> datas = new ArrayList<>();
        for (int i = 0; i < timeZoneNames.length; i++) {
            SingleSelectBean bean = new SingleSelectBean();
            // The first nine characters become the value and the full name becomes the label. Each
            // array entry must be at least nine characters long, or substring throws
            // StringIndexOutOfBoundsException.
            bean.setStringValue(timeZoneNames[i].substring(0, 9));
            bean.setText(timeZoneNames[i]);
            datas.add(bean);
        }
        mAdapter.replaceData(datas);
    }
}
