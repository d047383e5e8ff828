/*
 * Lets the user tick several days from the weeks string array and returns all ticked ones
 * together. Each day becomes a MultipleSelectBean valued by its array index. Tapping a row's child
 * view flips that bean's check flag in the adapter's data. The confirm button gathers the checked
 * beans and returns them under "SelectWeeks" with RESULT_OK if there is at least one; with none it
 * shows a toast and stays open.
 */
package com.garlatia.xvrview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garlatia.adapter.MultipleSelectAdapter;
import com.garlatia.entity.MultipleSelectBean;
import com.garlatia.entity.Show;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class SelectWeeksActivity extends Activity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectWeeksActivity.class), requestCode);
    }

    private MultipleSelectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_weeks);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.menu_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scans the data in list order, so the result keeps array order regardless of tap
                // order; for example ticking index 4 and then 1 returns beans 1 and 4 in that
                // order.
                ArrayList<MultipleSelectBean> selectBeans = new ArrayList<>();
                for (MultipleSelectBean selectBean : mAdapter.getData()) {
                    if (selectBean.isCheck()) {
                        selectBeans.add(selectBean);
                    }
                }
                // An empty selection is refused here, so the caller never receives an empty list
                // with RESULT_OK.
                if (selectBeans.size() == 0) {
                    Show.toast(SelectWeeksActivity.this, R.string.no_date_selected);
                } else {
                    Intent intent = new Intent();
                    // putParcelableArrayListExtra takes an ArrayList of Parcelable, so
                    // MultipleSelectBean must implement Parcelable.
                    intent.putParcelableArrayListExtra("SelectWeeks", selectBeans);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MultipleSelectAdapter(R.layout.item_multiple_select);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the bean's flag changes; no adapter notify call is made here.
                mAdapter.getData().get(position).setCheck(!mAdapter.getData().get(position).isCheck());
            }
        });
        String[] weeks = getResources().getStringArray(R.array.weeks);
        List<MultipleSelectBean> datas = new ArrayList<>();
        for (int i = 0; i < weeks.length; i++) {
            MultipleSelectBean bean = new MultipleSelectBean();
            bean.setIntValue(i);
            bean.setText(weeks[i]);
            datas.add(bean);
        }
        mAdapter.replaceData(datas);
    }
}
