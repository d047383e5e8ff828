/*
 * Lets the user pick one channel from a list supplied by the caller and returns it as the activity
 * result. startForResult puts the channel numbers into the intent, and onCreate turns each one
 * into a labelled SingleSelectBean. A tap hands that bean back under the SelectChannel extra with
 * RESULT_OK.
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

public class SelectChannelActivity extends Activity {



    private ArrayList<Integer> channels;
    private SingleSelectAdapter mAdapter;

    /**
     * The caller receives the pick in onActivityResult under the given requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, ArrayList<Integer> channels) {
        Intent intent = new Intent(activity, SelectChannelActivity.class);
        intent.putIntegerArrayListExtra("CHANNEL_LIST", channels);
        activity.startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);
        channels = getIntent().getIntegerArrayListExtra("CHANNEL_LIST");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectChannelActivity.this.finish();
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
                // The cast requires SingleSelectBean to be Parcelable. The returned bean's int
                // value is the raw channel number, not the number shown in the label.
                data.putExtra("SelectChannel", (Parcelable) mAdapter.getData().get(position));
                setResult(Activity.RESULT_OK, data);
                finish();

            }
        });
        // With no CHANNEL_LIST extra the list stays empty. Back then finishes without setting any
        // result.
        if (channels != null) {
            ArrayList<SingleSelectBean> data = new ArrayList<>();
            for (Integer value : channels) {
                SingleSelectBean itemData = new SingleSelectBean();
                itemData.setIntValue(value);
                // Labels count from 1 while the values stay 0-based. For example, value 0 shows
                // the channel string followed by 1.
                itemData.setText(getString(R.string.channel) + (value + 1));
                data.add(itemData);
            }
            mAdapter.replaceData(data);
        }
    }
}
