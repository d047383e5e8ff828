/*
 * Offers the entries of the check_time_types string array as a single-choice list and returns the
 * one picked. The caller passes no extras. The tapped bean comes back under SelectCheckTimeType
 * with RESULT_OK, and back finishes without setting any result.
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

public class SelectCheckTimeTypesActivity extends Activity {


    private SingleSelectAdapter mAdapter;

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectCheckTimeTypesActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_check_time_types);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                Intent data = new Intent();
                // The cast requires SingleSelectBean to be Parcelable.
                data.putExtra("SelectCheckTimeType", (Parcelable) mAdapter.getData().get(position));
                setResult(Activity.RESULT_OK, data);
                finish();

            }
        });
        String[] types = getResources().getStringArray(R.array.check_time_types);
        ArrayList<SingleSelectBean> data = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            SingleSelectBean itemData = new SingleSelectBean();
            // The int value is the array index, so the caller must read it against the same array
            // order. The first string returns 0 and the second returns 1.
            itemData.setIntValue(i);
            itemData.setText(types[i]);
            data.add(itemData);
        }
        mAdapter.replaceData(data);
    }
}
