/*
 * Shows a small popup above an anchor view, adds one red heart to its HeartLayout and then closes
 * itself. The constructor inflates the layout into a focusable popup of fixed size w by h. show
 * places it, then after 200 ms adds the heart and 700 ms after that dismisses it.
 */
package com.brivetia.fm.view.bomb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.brivetia.fm.app.App;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fms.R;

public class PopuBomb
{
    PopupWindow mPopupWindow;
    HeartLayout heartLayout;
    /**
     * Popup size in pixels (100dp by 200dp), converted once per object; show uses both to centre
     * the popup and lift it above the anchor.
     */
    int w = SizeTool.dip2px(App.get(), 100);
    int h = SizeTool.dip2px(App.get(), 200);

    public PopuBomb(Context context)
    {
        View v = View.inflate(context, R.layout.popu_bomb, null);
        mPopupWindow = new PopupWindow(v, w, h, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        heartLayout = (HeartLayout) v.findViewById(R.id.heart_layout);
    }

    public void show(View view)
    {
        int pos[] = new int[2];
        view.measure(0, 0);
        int viewW = view.getMeasuredWidth();
        view.getLocationOnScreen(pos);
        // Centres the popup horizontally on the anchor and puts its bottom edge at the anchor's
        // top; e.g. anchor x 300, width 80, w 300 gives 300 + 40 - 150 = 190.
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pos[0] + viewW / 2 - w / 2, pos[1] - h);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                heartLayout.addHeart(Color.RED);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPopupWindow.dismiss();
                    }
                }, 700);
            }
        }, 200);
    }
}
