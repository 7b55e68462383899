/*
 * Draws four thin vertical bars that rise and fall at random as a playing indicator. A Timer task
 * every 70 ms steps each bar's height up or down by about barAdd, turning at 0 and barMax, then
 * requests a redraw. onDraw paints the bars only while not stopped, so setStop blanks the view and
 * setStart resumes motion. Detaching from the window cancels the timer and its task.
 */
package com.brivetia.fm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivetia.fm.app.App;
import com.brivetia.fm.tools.Radom;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fms.R;

import java.util.Timer;
import java.util.TimerTask;

public class MusicRamVerticalBar extends View {

    final int color = App.get().getResources().getColor(R.color.color_gray);
    final int barGap = SizeTool.dip2px(App.get(),3);//两个条之间的空隙
    final int barMax =SizeTool.dip2px(App.get(),15);
    final int barAdd =SizeTool.dip2px(App.get(),3);
    final int barWidth = SizeTool.dip2px(App.get(),2);
    final int barNum = 4;
    int totalBarWidth = barNum*barWidth + barGap*3 ;//总宽度

    Bar[] bars;
    boolean[] isUp;
    int[] offset;
    boolean isStop;
    Timer timer;
    TimerTask timerTask;
    final static int yOffset = (int) App.get().getResources().getDimension(R.dimen.x13);

    public MusicRamVerticalBar(Context context) {
        super(context);
        init();
    }

    public MusicRamVerticalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * init calls this, so a new view starts blank; the redraw lets onDraw clear any bars already
     * shown.
     */
    public void setStop(){
        if (timer != null)
            timer.cancel();
        timer = null;
        isStop = true;
        postInvalidate();
    }

    public void setStart(){
        // Any running timer is cancelled first so only one task ever moves the bars; the new one
        // fires immediately and then every 70 ms.
        if (timer != null)
            timer.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                for (int i = 0; i < bars.length; i++) {
                    // Direction is checked before the step is added, so a bar can pass 0 or barMax
                    // by part of a step before it turns back.
                    if (bars[i].currentValueY >= barMax)
                        isUp[i] = false;
                    else if (bars[i].currentValueY <= 0)
                        isUp[i] = true;
                    if (isUp[i])
                         offset[i] = barAdd + Radom.randomNumber(0,2);
                    else
                        offset[i] = -barAdd + Radom.randomNumber(0,2);
                    bars[i].currentValueY += offset[i];
                }
                // Heights change on the timer's thread, and postInvalidate is the redraw call that
                // may be made from there.
                postInvalidate();
            }
        };
        timer = new Timer();
        timer.schedule(timerTask,0,70);
        isStop = false;
        postInvalidate();
    }

    Paint paint_point;
    Paint paint;
    public boolean isStop() {
        return isStop;
    }


    void init(){
        paint_point = new Paint();
        paint_point.setAntiAlias(true);// 抗锯齿
        paint_point.setStrokeWidth(5);
        paint_point.setColor(color);
        paint_point.setStyle(Paint.Style.FILL_AND_STROKE);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        bars = new Bar[barNum];
        offset = new int[barNum];
        isUp = new boolean[barNum];
        for (int i = 0; i < bars.length; i++) {
            offset[i] = 0;
            int r = Radom.randomNumber(1, barMax);
            // A bar whose random starting height is at or above barMax begins by moving down.
            if (r >= barMax)
                isUp[i] = false;
            else
                isUp[i] = true;
            bars[i] = getBar(r,i);
        }
        setStop();

    }

    Bar getBar(int val, int index){
        Bar bar = new Bar();
        // Bars sit side by side from x = 0; with 2 dp bars and 3 dp gaps, index 2 starts at 2 × 5
        // dp = 10 dp.
        bar.leftX = (barWidth + barGap )*index;
        bar.currentValueY = val;
        return bar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isStop) {
            paint.setColor(App.get().getResources().getColor(R.color.color_HomeActivity_title_select));
            for (Bar b : bars)
                b.draw(canvas,paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask= null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    class  Bar{
        public int leftX;//矩形左边的x坐标，保持不变
        public int currentValueY;//矩形当前的高度
        public void draw(Canvas canvas,Paint paint){
            // Bars grow upward from a baseline at y = barMax, each spanning from barMax minus its
            // height down to that line.
            canvas.drawRect(leftX,barMax -currentValueY,leftX+barWidth, barMax,paint);
        }
    }

}
