/*
 * Shows the day names from the weeks string array as a single-choice list and returns the one
 * tapped. Each day becomes a SingleSelectBean whose int value is its index in the array. A tap
 * sends that bean back under "SelectWeek" with RESULT_OK and finishes, while back closes without a
 * result.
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

public class SelectWeekActivity extends Activity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectWeekActivity.class), requestCode);
    }

    private SingleSelectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_week);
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
                // Reads from mAdapter's list, which is the same adapter passed in as the click
                // argument. The bean must be Parcelable for this cast to succeed.
                intent.putExtra("SelectWeek", (Parcelable) mAdapter.getData().get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        String[] weeks = getResources().getStringArray(R.array.weeks);
        List<SingleSelectBean> datas = new ArrayList<>();
        for (int i = 0; i < weeks.length; i++) {
            SingleSelectBean bean = new SingleSelectBean();
            // The caller reads the index, not the text, so the array's order fixes the numbering:
            // the first entry is 0, the second 1, and so on.
            bean.setIntValue(i);
            bean.setText(weeks[i]);
            datas.add(bean);
        }
        mAdapter.replaceData(datas);
    }
}
