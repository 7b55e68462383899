/*
 * Builds a horizontal row of equal-width tabs inside a given LinearLayout, one per title. It marks
 * one tab as selected by showing its underline and switching its text color. show must run before
 * selection works: it inflates the items, stores them in itemViewList and selects index 0.
 * Clicking a tab selects it, then passes its index to the single registered
 * IActionBarChangeListener.
 */
package com.brivetia.fm.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fms.R;

public class ActionBarHome {
    private IActionBarChangeListener listener;
    private LinearLayout viewGroup;
    private String[] titles;
    private View[] itemViewList;

    /**
     * Both arguments are required. Nothing is inflated or added until show is called.
     */
    public ActionBarHome(LinearLayout viewGroup, String[] titles) {
        if (viewGroup == null) {
            throw new NullPointerException("viewGroup is null");
        }
        if (titles == null) {
            throw new NullPointerException("titles is null");
        }
        this.titles = titles;
        this.viewGroup = viewGroup;
    }


    public void show() {
        this.viewGroup.setOrientation(LinearLayout.HORIZONTAL);
        this.itemViewList = new View[titles.length];
        for (int i = 0; i < titles.length; i++) {
            View itemView = View.inflate(App.get(), R.layout.view_action_bar_item, null);
            itemView.setOnClickListener(new ItemClickListener(i));
            if (itemView != null) {
                ((TextView) itemView.findViewById(R.id.tv_action_bar_item)).setText(titles[i]);
                // A width of 0 with weight 1 splits the row evenly, so three titles each get a
                // third of the width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                itemView.setLayoutParams(params);
                viewGroup.addView(itemView);
                itemViewList[i] = itemView;
            }
        }
        // The first tab starts selected. With an empty titles array, index 0 is out of range and
        // nothing is selected.
        responseSelectOne(0);
    }

    /**选中第index项*/
    public void responseSelectOne(int index) {
        // Does nothing before show has run, or for an index outside 0 to length minus 1. Every
        // other tab is reset, so exactly one looks selected.
        if (itemViewList != null) {
            if (index>=0&&index<itemViewList.length) {
                for (int i = 0; i < itemViewList.length; i++) {
                    if (index == i) {
                        itemViewList[index].findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                        ((TextView) itemViewList[index].findViewById(R.id.tv_action_bar_item)).setTextColor(
                                App.get().getResources().getColor(R.color.color_HomeActivity_title_select));
                    } else {
                        itemViewList[i].findViewById(R.id.view_line).setVisibility(View.INVISIBLE);
                        ((TextView) itemViewList[i].findViewById(R.id.tv_action_bar_item)).setTextColor(
                                App.get().getResources().getColor(R.color.color_HomeActivity_title_unselect));
                    }
                }
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        /**
         * Each listener keeps the tab position it was created with.
         */
        int index;

        public ItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The highlight changes before the external listener is told about the new index.
            responseSelectOne(index);
            if (null != listener)
                listener.onChangeSelect(index);
        }
    }

    public void addOnActionBarChangeListener(IActionBarChangeListener listener) {
        // A null argument is ignored and the earlier listener stays. A non-null one replaces it.
        if (listener != null)
            this.listener = listener;
    }

    public interface IActionBarChangeListener {
        public void onChangeSelect(int index);
    }


}
