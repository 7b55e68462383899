/*
 * Flattens a list of music entries grouped under section strings into one row list of header rows
 * and music rows, for a list view that pins header rows while they scroll.
 * notifyDataSetChanged(List) merges entries that share a section key, sorts them, rebuilds the
 * flat row list through generateDataset and then refreshes the view. getView binds both row kinds
 * into one shared layout and gives every row a touch listener. Touch state lives in adapter
 * fields: each touch records its row and overlay, a shared gesture detector reports taps to the
 * registered listener, and a long press starts a timer that fades the overlay until clearFilter
 * restores it.
 */
package com.brivetia.fm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.tools.ArithmeticTool;
import com.brivetia.fm.tools.ImageLoaderOptionsTool;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fm.tools.TimeTool;
import com.brivetia.fm.view.PinnedSectionListView;
import com.brivetia.fms.R;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SelectionListViewAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter  {

    /**
     * Flat row list whose indices are the list view positions; generateDataset rebuilds it.
     */
    List<SelectionLisViewItem> datas = new ArrayList<SelectionListViewAdapter.SelectionLisViewItem>();
    IOnclckListener listener;
    /**
     * Scratch map used only while merging in notifyDataSetChanged; its iteration order does not
     * matter because the merged list is sorted afterwards.
     */
    Map<String, List<Music>> datasMap = new HashMap<String, List<Music>>();
    Context context;

    public SelectionListViewAdapter(Context context) {
        super();
        this.context = context;
    }

    public void registerOnclick(IOnclckListener listener) {
        this.listener = listener;
    }

    /**
     * Emits a header row followed by its music rows for each entity. For example, entity A with 2
     * songs and entity B with 1 song gives five rows: A(section 0, list 0), song(0,1), song(0,2),
     * B(1,3), song(1,4). It does not refresh the view, so it must be followed by
     * super.notifyDataSetChanged().
     */
    public void generateDataset(List<SelectionLisViewEntity> newSectionMusics) {
        datas.clear();
        int sectionPosition = 0;
        int listPosition = 0;
        for (int i = 0; i < newSectionMusics.size(); i++) {
            SelectionLisViewItem section = new SelectionLisViewItem<String>(SelectionLisViewItem.SECTION, newSectionMusics.get(i).section);
            section.sectionPosition = sectionPosition;
            section.listPosition = listPosition++;
            datas.add(section);

            for (int j = 0; j < newSectionMusics.get(i).musics.size(); j++) {
                SelectionLisViewItem musicItem = new SelectionLisViewItem<Music>(SelectionLisViewItem.ITEM, newSectionMusics.get(i).musics.get(j));
                musicItem.sectionPosition = sectionPosition;
                musicItem.listPosition = listPosition++;
                datas.add(musicItem);
            }
            sectionPosition++;
        }

    }

    /**
     * Mutates the caller's list: it is cleared and refilled with one merged entity per distinct
     * section. For example, two entities for section "x" with 2 and 3 songs become one entity with
     * 5 songs, kept in input order.
     */
    public void notifyDataSetChanged(List<SelectionLisViewEntity> newSectionMusics) {
        datasMap.clear();
        for (SelectionLisViewEntity s : newSectionMusics) {
            if (datasMap.containsKey(s.section)) {
                datasMap.get(s.section).addAll(s.musics);
            } else {
                List<Music> ms = new ArrayList<Music>();
                ms.addAll(s.musics);
                datasMap.put(s.section, ms);
            }
        }
        newSectionMusics.clear();
        for (String section : datasMap.keySet()) {
            SelectionLisViewEntity i = new SelectionLisViewEntity();
            i.section = section;
            i.musics = datasMap.get(section);
            newSectionMusics.add(i);
        }
        // compareTo passes its arguments to TimeTool.compare in reverse order, so this order is
        // the reverse of what TimeTool.compare gives for (this, other).
        Collections.sort(newSectionMusics);
        generateDataset(newSectionMusics);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different row after any rebuild.
        return position;
    }

    /**
     * Shared by every row: onTouch overwrites them, and the gesture callbacks and the fade timer
     * read them, so they always refer to the most recently touched row.
     */
    SelectionLisViewItem<?> itemClick;
    View view_bgClick;
    float x;
    float y;
    Timer timer;
    TimerTask timerTask;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        // Both row kinds inflate the same layout, so a recycled view may come from either kind;
        // that is why each branch below sets the visibility of both tv_section and rl_no_section.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_view_recommend, null);
            holderView = new HolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        SelectionLisViewItem item = datas.get(position);
        if (item.type == SelectionLisViewItem.SECTION) {
            holderView.tv_section.setVisibility(View.VISIBLE);
            holderView.rl_no_section.setVisibility(View.GONE);
            holderView.tv_section.setBackgroundColor(Color.WHITE);

            // After generateDataset, position 0 is always a header row, so the first header is
            // never shown, and neither is a header whose section counts as today for
            // TimeTool.isToday.
            if (TimeTool.isToday((String) item.t) || position == 0) {
                holderView.tv_section.setVisibility(View.GONE);
            } else {
                holderView.tv_section.setTypeface(App.get().typeface);
                try {
                    String t = (String) item.t;
                    try {
                        // Drops the first five characters and splits the rest on "-". For example,
                        // "abcde3-7" becomes ["3","7"] and is shown as "-" + numberToEnglish("3")
                        // + ". 7-". If the text is too short or has no dash, the inner catch shows
                        // t, which still holds the text as it was before the failing step.
                        t = t.substring(5);
                        String[] ss = t.split("-");
                        holderView.tv_section.setText("-" + ArithmeticTool.numberToEnglish(ss[0]) + ". " + ss[1] + "-");
                    } catch (Exception e) {
                        holderView.tv_section.setText(t);
                    }
                } catch (Exception e) {
                    holderView.tv_section.setText((CharSequence) item.t);
                }
            }
        } else if (item.t instanceof Music) {
            Music music = (Music) item.t;
            holderView.tv_section.setVisibility(View.GONE);
            holderView.rl_no_section.setVisibility(View.VISIBLE);
            holderView.tvLine1.setText(music.getName());
            holderView.tvLine2.setText(music.getAuthor());
            // One quarter of the screen height left between the top and bottom bars. The int cast
            // comes before the division, so it is integer division: 1920 - 150 - 130 = 1640, and
            // 1640 / 4 = 410 px.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SizeTool.getScreenHeight() - App.get().getResources().getDimension(R.dimen.dm_HomeActivity_top_h) - App.get().getResources().getDimension(
                    R.dimen.dm_HomeActivity_bottom_h)) / 4);
            holderView.imageView.setLayoutParams(p);
            holderView.view_bg.setLayoutParams(p);


            ImageLoader.getInstance().displayImage(music.getImageUrl(), holderView.imageView, ImageLoaderOptionsTool.getRectImageLoader(), new ImageLoaderImpl(holderView));
        }
        // Header rows get a listener too; a new one is created on each bind, so the listener
        // always carries the row currently bound.
        holderView.imageView.setOnTouchListener(new MyOnTouchListener(item, holderView.view_bg));
        return convertView;
    }

    class ImageLoaderImpl implements ImageLoadingListener {
        HolderView holderView;

        public ImageLoaderImpl(HolderView holderView) {
            this.holderView = holderView;
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
            // Shows the loading placeholder in place of the image and both text lines.
            holderView.iv_image_loding.setVisibility(View.VISIBLE);
            holderView.imageView.setVisibility(View.GONE);
            holderView.tvLine1.setVisibility(View.GONE);
            holderView.tvLine2.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            System.out.println();
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            // Reverses onLoadingStarted; only this callback brings the image and text lines back.
            holderView.iv_image_loding.setVisibility(View.GONE);
            holderView.imageView.setVisibility(View.VISIBLE);
            holderView.tvLine1.setVisibility(View.VISIBLE);
            holderView.tvLine2.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }

    }

    /**
     * Caches a row's child views so getView does not look them up on every bind; the constructor
     * fills the annotated fields through FindViewById.init.
     */
    static class HolderView {
        public HolderView(View convertView) {
            FindViewById.init(this, convertView);
        }

        @Luo(id = R.id.iv_image)
        ImageView imageView;

        @Luo(id = R.id.tv_line1)
        TextView tvLine1;

        @Luo(id = R.id.tv_line2)
        TextView tvLine2;

        @Luo(id = R.id.tv_section)
        TextView tv_section;

        @Luo(id = R.id.iv_image_loding)
        ImageView iv_image_loding;

        @Luo(id = R.id.rl_no_section)
        RelativeLayout rl_no_section;

        @Luo(id = R.id.view_bg)
        View view_bg;

    }

    @Override
    public int getViewTypeCount() {
        // Must match the two row kinds ITEM = 0 and SECTION = 1, because getItemViewType returns
        // the row's type directly and that value has to lie in [0, 2).
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((SelectionLisViewItem) getItem(position)).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == SelectionLisViewItem.SECTION;
    }

    /**
     * Inner row record: t is a String section for SECTION rows and a Music for ITEM rows. The
     * positions are assigned by generateDataset.
     */
    public class SelectionLisViewItem<T> {
        public static final int ITEM = 0;
        public static final int SECTION = 1;
        public final int type;
        public final T t;
        public int sectionPosition;
        public int listPosition;

        public SelectionLisViewItem(int type, T text) {
            this.type = type;
            t = text;
        }
    }

    class MyOnTouchListener implements View.OnTouchListener {
        SelectionLisViewItem item;
        View view;

        public MyOnTouchListener(SelectionLisViewItem item, View view) {
            this.item = item;
            this.view = view;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records this row before the detector sees the event, so any gesture callback fired
            // by the event acts on this row.
            itemClick = item;
            view_bgClick = view;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                clearFilter();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float offsetX = Math.abs(event.getX() - x);
                float offsetY = Math.abs(event.getY() - y);

                // For example, a press at (100,100) that moves to (110,116) has an offsetY of 16 >
                // 15, so the fade is cancelled and the overlay is restored.
                if (offsetX > 15 || offsetY > 15) {
                    clearFilter();
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x = event.getX();
                y = event.getY();
            }

            mGestureDetector.onTouchEvent(event);
            // Consuming every event keeps the move and up events coming to this view, so the fade
            // can be reset and the detector sees the whole gesture.
            return true;
        }
    }

    public void setImageColorFilter(ImageView v) {
        v.setColorFilter(Color.parseColor("#ffffff"));
    }

    /**
     * One detector created with the application context and shared by all rows; it relies on
     * onTouch having set itemClick and view_bgClick first.
     */
    GestureDetector mGestureDetector = new GestureDetector(App.get(), new MyOnGestureListener());

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            clearFilter();
            // Exactly one argument is non-null: a header's section string goes in the first
            // argument and a Music in the second.
            if (itemClick != null) {
                if (itemClick.type == SelectionLisViewItem.SECTION) {
                    if (listener != null) {
                        listener.onClick(itemClick.t, null);
                    }
                } else {
                    if (listener != null) {
                        listener.onClick(null, itemClick.t);
                    }
                }

            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press is the only gesture that starts the fade; every other callback here
            // resets it.
            addFilter();

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            clearFilter();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            clearFilter();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            clearFilter();
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clearFilter();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.e("-------------", "onShowPress");
        }

        @Override
        public boolean onDown(MotionEvent e) {
            clearFilter();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            clearFilter();
            return false;
        }
    }

    /**
     * Puts the alpha back to max, stops any running fade timer and clears the run flag. The alpha
     * is applied through the visible activity's UI thread, and view_bgClick must already have been
     * set by onTouch.
     */
    private void clearFilter() {
        currentValue = max;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timerIsRun = false;
        ActivityManager.getInstance().getCurrentVisibleActivity().runOnUiThread(new Runnable() {
            public void run() {
                view_bgClick.setAlpha(currentValue);
            }
        });

    }

    /**
     * Guards addFilter against starting a second timer.
     */
    boolean timerIsRun = false;
    /**
     * The overlay alpha at rest and the starting point of each fade.
     */
    float max = 0.5f;
    float currentValue = max;

    // Gradually fades the pressed item's overlay while a long press is held.
    private void addFilter() {
        if (timerIsRun) {
            return;
        }
        timerIsRun = true;
        // Cancels any earlier timer and resets the alpha to max before the new timer is created.
        clearFilter();
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // Lowers the alpha by 0.02 each tick: from 0.5 it takes about 25 ticks, or 1
                // second at 40 ms, to reach zero. After that the timer keeps running but does
                // nothing until it is cancelled.
                if (currentValue > 0) {
                    currentValue -= 0.02;
                    ActivityManager.getInstance().getCurrentVisibleActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Float steps can overshoot slightly below zero, so the alpha is
                            // clamped at 0 before it is applied.
                            if (currentValue < 0) {
                                currentValue = 0;
                            }
                            view_bgClick.setAlpha(currentValue);
                        }
                    });
                }

            }
        };
        // Runs the first tick immediately, then one tick every 40 ms on the timer's own thread.
        timer.schedule(timerTask, 0, 40);
    }

    /**
     * Receives taps: for a header, section is a String and music is null; for a music row, the
     * reverse.
     */
    public interface IOnclckListener {
        public void onClick(Object section, Object music);
    }


    public static class SelectionLisViewEntity implements Comparable<SelectionLisViewEntity> {
        public String section;
        public List<Music> musics;

        @Override
        public int compareTo(SelectionLisViewEntity another) {
            // The reversed argument order makes sorting run opposite to TimeTool.compare's own
            // order.
            return TimeTool.compare(another.section, section);
        }
    }
}
