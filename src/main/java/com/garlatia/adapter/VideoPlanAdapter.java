/*
 * Binds each recording schedule entry to a row: a 1-based plan number, a start-end time built by
 * DateUtil.secondToTime from the second counts, and four trigger checkboxes.
 */
package com.garlatia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garlatia.entity.json.VideoPlanInfo;
import com.garlatia.utils.DateUtil;
import com.rview.R;

public class VideoPlanAdapter extends BaseQuickAdapter<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean, BaseViewHolder> {
    public VideoPlanAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean item) {
        // A trigger value of -1 hides its box, and any other value shows it. The box is checked
        // only at 1, so 0 shows an empty box. Click listeners on the boxes and on ll_time pass
        // taps to the host's item child click listener.
        helper.setText(R.id.tv_plan, helper.getAdapterPosition() + 1 + "")
                .setText(R.id.tv_time, DateUtil.secondToTime(item.getStart_time()) + "-" +
                        DateUtil.secondToTime(item.getEnd_time()))
                .setGone(R.id.cb_general, item.getEna_general() == -1 ? false : true)
                .setGone(R.id.cb_alarm, item.getEna_inputalarm() == -1 ? false : true)
                .setGone(R.id.cb_motion, item.getEna_motion() == -1 ? false : true)
                .setGone(R.id.cb_analy, item.getEna_analyalarm() == -1 ? false : true)
                .setChecked(R.id.cb_general, item.getEna_general() == 1 ? true : false)
                .setChecked(R.id.cb_alarm, item.getEna_inputalarm() == 1 ? true : false)
                .setChecked(R.id.cb_motion, item.getEna_motion() == 1 ? true : false)
                .setChecked(R.id.cb_analy, item.getEna_analyalarm() == 1 ? true : false)
                .addOnClickListener(R.id.cb_general)
                .addOnClickListener(R.id.cb_alarm)
                .addOnClickListener(R.id.cb_motion)
                .addOnClickListener(R.id.cb_analy)
                .addOnClickListener(R.id.ll_time);
    }
}
