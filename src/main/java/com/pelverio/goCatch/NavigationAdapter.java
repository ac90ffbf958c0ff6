/*
 * Turns a list of NavigationItem title and id pairs into rows, inflating each one fresh from the
 * navigation_item layout. getItemId returns the item's own id rather than its position, so click
 * handlers receive that id. A null list gives a count of zero, while the other methods still index
 * into the list.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

    /**
     * NavigationItem is an unchangeable pair of a title and a numeric id; SectionedMenuAdapter
     * uses it too.
     */
    public static class NavigationItem {
        private String title;
        private int itemId;

        public NavigationItem(String title, int itemId) {
            this.title = title;
            this.itemId = itemId;
        }

        public String getTitle() {
            return title;
        }

        public int getItemId() {
            return itemId;
        }
    }

    private Context context;
    private List<NavigationItem> items;

    public NavigationAdapter(Context context, List<NavigationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Returning zero for a null list lets the list show nothing instead of throwing.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return items.get(index).getItemId();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No view is reused, so each call inflates a new row.
        View item = inflater.inflate(R.layout.
                navigation_item, parent, false);
        TextView title =  item.findViewById(R.id.title);
        String text = items.get(index).getTitle();
        // An empty title leaves the row neither focusable nor clickable.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) text)) {
            // StringUtils.isEmpty treats a null title the same as an empty one.
            title.setFocusable(false);
            title.setClickable(false);
        }
        title.setText(items.get(index).getTitle());
        return item;

    }
}
