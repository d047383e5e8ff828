/*
 * Draws a recording plan as a vertical 24-hour strip, with time running top to bottom and the
 * width split into four equal columns for general, motion, input-alarm and analysis recording.
 * refreshData stores a list of schedule entries and requests a redraw. onDraw first draws white
 * horizontal divider lines, then draws one filled rectangle for each recording type enabled in
 * each entry. Each rectangle's vertical extent comes from scaling the entry's start and end times
 * by the view height over a full day. Width and height come from onSizeChanged, so nothing is
 * drawn in the right place before the first layout.
 */
package com.garlatia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.garlatia.entity.json.VideoPlanInfo;
import com.garlatia.utils.DensityUtil;
import com.rview.R;

import java.util.List;

/**
 * 录像计划,计划时长控件
 */

public class VideoPlanTimeView extends View {
    private Paint mPaint;
    /**
     * mWidth and mHeight are the last laid-out size; bg_line_divider_width is 1dp converted to
     * pixels in init.
     */
    private float mHeight, mWidth, bg_line_divider_width;
    private RectF mRectF;
    /**
     * Twelve bands over 24 hours, so each band spans two hours.
     */
    private int bg_line_divider_num = 12;//背景分割线数量
    private List<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean> scheduleBeans;
    /**
     * These are color resource ids, resolved through getResources().getColor each time a rectangle
     * is drawn.
     */
    private int generalVideoColor = R.color.green;
    private int motionVideoColor = R.color.orange;
    private int inputalarmVideoColor = R.color.red;
    private int analyalarmVideoColor = R.color.purple;
    /**
     * 86400, the length of a day in seconds, so start and end times are scaled as seconds into the
     * day.
     */
    private int max_Time = 24 * 60 * 60;//表示总共的时间

    public VideoPlanTimeView(Context context) {
        super(context);
        init();
    }


    public VideoPlanTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlanTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bg_line_divider_width = DensityUtil.dip2px(getContext(), 1);
        mPaint = new Paint();
        // FILL makes drawRect paint solid blocks; the stroke width set in onDraw only affects the
        // divider lines.
        mPaint.setStyle(Paint.Style.FILL);//填充
        mPaint.setAntiAlias(true);//抗锯齿
        mRectF = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w ;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置基础点
        float mStartX = 0;
        float mStartY = 0;
        //偏移画布
        canvas.translate(mStartX, mStartY);
        //画背景分割线
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStrokeWidth(bg_line_divider_width);
        // Example: with a height of 480 px, space is 40 px and lines fall at 0, 40 … 440; the loop
        // stops before i reaches 12, so no line is drawn at the bottom edge.
        float space = mHeight / (bg_line_divider_num);
        for (int i = 0; i< bg_line_divider_num;i++){
            canvas.drawLine(0, space * i, mWidth, space * i, mPaint);
        }
        //画实际视频时间
        if (scheduleBeans != null){
            try {
                for (VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean bean : scheduleBeans){
                    // These are separate ifs rather than else-ifs, so one entry can fill several
                    // columns at the same height.
                    if (bean.getEna_general() == 1){
                        drawGeneral(bean.getStart_time(), bean.getEnd_time(), canvas);
                    }if (bean.getEna_motion() == 1){
                        drawMotion(bean.getStart_time(), bean.getEnd_time(), canvas);
                    }if (bean.getEna_inputalarm() == 1){
                        drawInputalarm(bean.getStart_time(), bean.getEnd_time(), canvas);
                    }if (bean.getEna_analyalarm() == 1){
                        drawAnalyalarm(bean.getStart_time(), bean.getEnd_time(), canvas);
                    }
                }
            }catch (Exception e){
                // The try wraps the whole loop, so an exception stops drawing the remaining
                // entries instead of crashing the view.
                e.printStackTrace();
            }
        }
    }

    /**
     * 画智能分析录像时长
     */
    private void drawAnalyalarm(int start_time, int end_time, Canvas canvas) {
        mPaint.setColor(getResources().getColor(analyalarmVideoColor));
        // Example: a start_time of 21600 (06:00) at a height of 480 gives 21600 / 86400 × 480 =
        // 120 px.
        float mStartY = start_time / (float)max_Time * mHeight;
        float mEndY =  end_time / (float)max_Time * mHeight;
        // Rightmost quarter of the width, from 3/4 to the right edge.
        mRectF.set(mWidth*3/4, mStartY, mWidth, mEndY);
        canvas.drawRect(mRectF, mPaint);
    }

    /**
     * 画告警录像时长
     */
    private void drawInputalarm(int start_time, int end_time, Canvas canvas) {
        mPaint.setColor(getResources().getColor(inputalarmVideoColor));
        float mStartY = start_time / (float)max_Time * mHeight;
        float mEndY =  end_time / (float)max_Time * mHeight;
        // Third quarter of the width, from 1/2 to 3/4.
        mRectF.set(mWidth/2, mStartY, mWidth*3/4, mEndY);
        canvas.drawRect(mRectF, mPaint);
    }

    /**
     * 画移动录像时长
     */
    private void drawMotion(int start_time, int end_time, Canvas canvas) {
        mPaint.setColor(getResources().getColor(motionVideoColor));
        float mStartY = start_time / (float)max_Time * mHeight;
        float mEndY =  end_time / (float)max_Time * mHeight;
        // Second quarter of the width, from 1/4 to 1/2.
        mRectF.set(mWidth/4, mStartY, mWidth/2, mEndY);
        canvas.drawRect(mRectF, mPaint);
    }

    /**
     * 画普通录像时长
     */
    private void drawGeneral(int start_time, int end_time, Canvas canvas) {
        mPaint.setColor(getResources().getColor(generalVideoColor));
        float mStartY = start_time / (float)max_Time * mHeight;
        float mEndY =  end_time / (float)max_Time * mHeight  ;
        // First quarter of the width, from the left edge to 1/4.
        mRectF.set(0, mStartY, mWidth/4, mEndY);
        canvas.drawRect(mRectF, mPaint);
    }

    public void refreshData(List<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean> value) {
        // The list is kept as given, and invalidate schedules onDraw to draw it; passing null
        // leaves only the divider lines.
        scheduleBeans = value;
        invalidate();//重绘
    }
}
