/*
 * Shows data-traffic totals and lets the user reset them. onCreate takes the running count kept by
 * the application object and adds it to each of the day, month and history totals stored in shared
 * preferences, then formats every figure with changeValue. The clear button opens a confirmation
 * dialog, and its positive button calls cleanAllData to zero the stored totals, three labels and
 * the running count.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlatia.utils.SharedPrefsUtil;
import com.rview.R;

/**
 * 数据流量统计
 */
public class AcStatistics extends Activity implements View.OnClickListener {
    public static final String STATISTICS = "data_statistics";
    TextView tv_data; // 总流量
    TextView tv_data_today; // 今日流量
    TextView tv_data_month;
    TextView tv_data_history;
    AppMain appMain;
    Button clearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_data_statistics);
        appMain = ((AppMain) getApplicationContext());
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_data_today = (TextView) findViewById(R.id.tv_data_today);
        tv_data_month = (TextView) findViewById(R.id.tv_data_month);
        tv_data_history = (TextView) findViewById(R.id.tv_data_history);
        // The running count is read once here, so the labels do not refresh while the screen stays
        // open. A missing preference key reads as 0, so on first use every label shows the same
        // value as the total.
        long data = appMain.getDataCount();
        tv_data.setText(changeValue(data));
        tv_data_today.setText(changeValue(data + SharedPrefsUtil.getLongValue(this, "day_data", 0L)));
        tv_data_month.setText(changeValue(data + SharedPrefsUtil.getLongValue(this, "month_data", 0L)));
        tv_data_history.setText(changeValue(data + SharedPrefsUtil.getLongValue(this, "history_data", 0L)));

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

    }

    public void cleanAllData() {
        SharedPrefsUtil.putValue(this, "day_data", 0L);
        SharedPrefsUtil.putValue(this, "month_data", 0L);
        SharedPrefsUtil.putValue(this, "history_data", 0L);

        // Reset labels show a bare "0", not changeValue's "0K" form.
        tv_data_today.setText(String.valueOf(0));
        tv_data_month.setText(String.valueOf(0));
        tv_data_history.setText(String.valueOf(0));
        appMain.setDataCount(0L);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Truncates to whole kilobytes first, then picks K or M. For example, 1536000 bytes gives 1500
     * KB, which is not a multiple of 1024, so 1500 / 1024.0 ≈ 1.46 and the result is "1.5M".
     * 2097152 bytes gives 2048 KB and "2M". Anything below 1024 bytes gives "0K".
     */
    String changeValue(long bytes) {
        String value;
        long currentValue = (long)(bytes / 1024.0); // KB
        if (currentValue > 1024) { // more than 1M
            if (currentValue % 1024 == 0) { // 正好为整M
                value = currentValue / 1024 + "M";
            } else {
                value = String.format("%.1f", currentValue / 1024.0) + "M";
            }
        } else if (currentValue == 1024) { // 1M
            value = "1M";
        } else {
            value = currentValue + "K";
        }
        return value;

    }

    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        builder.setMessage(getString(R.string.delete_tips));
        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cleanAllData();
            }
        });
        builder.setNegativeButton(R.string.negative, null);
        builder.show();
    }
}
