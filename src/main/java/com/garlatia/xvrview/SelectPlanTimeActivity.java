/*
 * Lets the user pick a start and end time of day on two 24-hour pickers and returns both times, in
 * seconds since midnight, to the activity that started it. startForResult puts the caller's row
 * position into the intent, and onCreate reads it back. onCreate then wires the pickers and
 * buttons and seeds both times. Each picker's listener keeps its field current. The confirm button
 * sends both times and the unchanged position back with RESULT_OK.
 */
package com.garlatia.xvrview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.garlatia.utils.DateUtil;
import com.rview.R;

public class SelectPlanTimeActivity extends Activity {

    /**
     * The position is not used here except to be echoed back, so the caller can tell which entry
     * the result belongs to.
     */
    public static void startForResult(Activity activity, int requestCode, int position) {
        Intent intent = new Intent(activity, SelectPlanTimeActivity.class);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, requestCode);
    }

    private TimePicker tp_start;
    private TimePicker tp_end;
    private int startTime;
    private int endTime;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_plan_time);
        // Defaults to 0 when the caller sent no position.
        position = getIntent().getIntExtra("position", 0);
        initWidget();

        // Must run after initWidget, because it reads and sets the pickers found there.
        initData();
    }


    private void initWidget() {
        tp_start = (TimePicker) findViewById(R.id.tp_start);
        tp_start.setIs24HourView(true);
        tp_start.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Seconds since midnight; for example 8:30 gives 8 * 3600 + 30 * 60 = 30600.
                startTime = hourOfDay * 3600 + minute * 60;
            }
        });

        tp_end = (TimePicker) findViewById(R.id.tp_end);
        tp_end.setIs24HourView(true);
        tp_end.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                endTime = hourOfDay * 3600 + minute * 60;
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.menu_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("position", position);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        // setHour, setMinute, getHour and getMinute exist only from API 23, so older devices leave
        // the pickers alone and set both fields from DateUtil instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tp_start.setHour(0);
            tp_start.setMinute(0);
            startTime = tp_start.getHour() * 3600 + tp_start.getMinute() * 60;
            tp_end.setHour(23);
            tp_end.setMinute(59);
            // 23:59 gives 23 * 3600 + 59 * 60 = 86340, so on these devices the default range is 0
            // to 86340.
            endTime = tp_end.getHour() * 3600 + tp_end.getMinute() * 60;
        } else {
            // Both fields get the same value here and change only when a picker's listener fires.
            startTime = DateUtil.getHour() * 3600 + DateUtil.getMinute() * 60;
            endTime = DateUtil.getHour() * 3600 + DateUtil.getMinute() * 60;
        }
    }
}
