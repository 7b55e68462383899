/*
 * A circular image view that draws an icon over itself and toggles it when the icon is tapped.
 * onDraw uses isPlay to pick the bitmap: when isPlay is false, it draws bitmaps[0], shifted right,
 * over the background bitmaps[2]; when true, it draws bitmaps[1] alone. It then records the icon's
 * bounds in rect. onTouchEvent acts only on a finger-up inside rect. Such a tap flips isPlay and
 * calls the OnClickListener with the state from before the flip. The tap is passed to default
 * handling instead if it comes within 700 ms of the last recorded tap, or if isPlay disagrees with
 * whether MusicHelper is playing.
 */
package com.brivetia.fm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brivetia.fm.app.App;
import com.brivetia.fm.mp3.MusicHelper;
import com.brivetia.fms.R;

@SuppressLint("DrawAllocation")
public class CirclePlayOrPause extends CircleImageView {

    /**
     * Indexes 0 and 1 hold the two icons and index 2 the background. onDraw replaces the
     * background once with a copy scaled to the view.
     */
    private Bitmap[] bitmaps = null;
    int bitmapWidthPause = 0;
    int bitmapHeightPause = 0;
    int bitmapWidthPlay = 0;
    int bitmapHeightPlay = 0;
    Paint paint;
    /**
     * flag records that the background has already been scaled. isPlay picks the icon to draw and
     * decides which way a tap toggles.
     */
    boolean isPlay = false, flag = false;
    /*
     * onclick监听
     */
    OnClickListener listener;
    /**
     * 点击区域
     */
    Rect rect;

    /**
     * System.currentTimeMillis of the last tap that was recorded. Starting at 0 lets the first tap
     * through.
     */
    long startTime = 0;

    public CirclePlayOrPause(Context context) {
        super(context);
        init();
    }

    public CirclePlayOrPause(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        isPlay = false;
        bitmaps = new Bitmap[3];
        bitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bofang_play_icon);
        bitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.bofang_stop_icon);
        bitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.bofang_stop_bg);
        bitmapWidthPause = bitmaps[0].getWidth();
        bitmapHeightPause = bitmaps[0].getHeight();
        bitmapWidthPlay = bitmaps[1].getWidth();
        bitmapHeightPlay = bitmaps[1].getHeight();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre of the view: for a 200 by 200 view, x and y are both 100.
        float x = (float) ((getMeasuredWidth() * 1.0) / 2), y = (float) ((getMeasuredHeight() * 1.0) / 2);
        // The background is scaled only on the first draw, using the size the view had at that
        // moment.
        if (!flag) {
            flag = true;
            // The copy is 5 px larger than the view and drawn at (-1, -1), so it extends past
            // every edge.
            bitmaps[2] = Bitmap.createScaledBitmap(bitmaps[2],// 底色
                    getMeasuredWidth() + 5, getMeasuredHeight() + 5, true);
        }
        paint.setColor(Color.RED);
        if (!isPlay) {
            // The icon is moved right by this dimension, and rect uses the same offset so taps
            // match what is drawn.
            float offset = App.get().getResources().getDimension(R.dimen.x10);
            canvas.drawBitmap(bitmaps[2], -1, -1, paint);// 底色
            canvas.drawBitmap(bitmaps[0], (float) (x - ((bitmapWidthPause * 1.0) / 2) + offset),
                    (float) (y - ((bitmapHeightPause * 1.0) / 2)), paint);
            // Example: with a view 200 wide, an icon 60 wide and an offset of 10, left is 100 - 30
            // + 10 = 80 and right is 140.
            rect = new Rect((int) (x - ((bitmapWidthPause * 1.0) / 2) + offset),
                    (int) (y - ((bitmapHeightPause * 1.0) / 2)),
                    (int) (x - ((bitmapWidthPause * 1.0) / 2) + offset) + bitmapWidthPause,
                    (int) (y - ((bitmapHeightPause * 1.0) / 2)) + bitmapHeightPause
            );
        } else {
            canvas.drawBitmap(bitmaps[1], (float) (x - ((bitmapWidthPlay * 1.0) / 2)),
                    y - (bitmapHeightPlay) / 2, paint);
            rect = new Rect((int) (x - ((bitmapWidthPlay * 1.0) / 2)), (int) (y - (bitmapHeightPlay) / 2),
                    (int) (x - ((bitmapWidthPlay * 1.0) / 2)) + bitmapWidthPlay,
                    (int) (y - (bitmapHeightPlay) / 2) + bitmapHeightPlay);
        }
    }

    // 设置为暂停
    public void setPause() {
        isPlay = false;
        invalidate();
    }

    // 设置为播放
    public void setPlay() {
        isPlay = true;
        invalidate();
    }

    public void addOnclickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        // Before the first draw, rect is null, so every event goes to default handling.
        int x = (int) (event.getX()), y = (int) (event.getY());
        // 只对点击的区域响应
        if (event.getAction() == MotionEvent.ACTION_UP && rect != null && rect.contains(x, y)) {
            // 两次点击间隔太短
            if (System.currentTimeMillis() - startTime < 700) {
                // A tap within 700 ms of the last recorded one gets default handling and restarts
                // the 700 ms window. Taps that keep coming faster than that never toggle.
                startTime = System.currentTimeMillis();
                flag = super.onTouchEvent(event);
            } else if (isPlay && !MusicHelper.getHelper().isPlaying()) {
                // UI为“播放”，但是音乐没有在播放
                flag = super.onTouchEvent(event);
            } else if (!isPlay && MusicHelper.getHelper().isPlaying()) {
                // UI为“暂停”，但是音乐正在播放
                flag = super.onTouchEvent(event);
            } else {
                // Record the time of this accepted tap before toggling, so a second tap within 700
                // ms is not treated as another toggle.
                startTime = System.currentTimeMillis();
                if (listener != null) {
                    // The listener receives the state from before the toggle, so true means the
                    // playing state is being left.
                    listener.onClick(isPlay);
                }
                // 改变当前状态
                if (isPlay) {
                    setPause();
                } else {
                    setPlay();
                }
            }
        } else {
            // Other events, and taps outside rect, go to the default handling of CircleImageView.
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    /**
     * 单击监听
     */
    public interface OnClickListener {
        /**
         * isPlay is the state that was shown before the tap.
         */
        public void onClick(boolean isPlay);
    }

}
