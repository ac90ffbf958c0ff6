/*
 * Turns MenuEntry values (a label, an optional icon resource and an id) into navigation rows,
 * inflating a new navigation_menu_item row on every call. getItemAt gives typed access, and
 * getItem delegates to it. getItemId returns the entry's own id for click handlers. The icon is
 * set only when the entry has an icon resource.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NavigationMenuAdapter extends BaseAdapter {

    public static class MenuEntry {
        private String label;
        /**
         * The type is Integer so that null can mean "no icon".
         */
        private Integer iconResId;
        private int itemId;

        public MenuEntry(String label, Integer iconResourceId, int itemId) {
            this.itemId = itemId;
            this.label = label;
            iconResId = iconResourceId;
        }

        public int getItemId() {
            return itemId;
        }

        public String getLabel() {
            return label;
        }
        public Integer getIconResId() { return iconResId; }
    }

    private Context context;
    private List<MenuEntry> items;

    public NavigationMenuAdapter(Context context, List<MenuEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    public MenuEntry getItemAt(int index) {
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
        View item = inflater.inflate(R.layout.
                navigation_menu_item, parent, false);
        TextView title =  item.findViewById(R.id.title);
        ImageView icon = item.findViewById(R.id.icon);
        title.setText(items.get(index).getLabel());
        Integer iconResId = items.get(index).getIconResId();
        // When the id is null, the icon view keeps whatever image and visibility the layout
        // declares; this code never hides it.
        if (iconResId != null) {
            icon.setImageResource(iconResId);
            // The icon is made visible explicitly once its image is set.
            icon.setVisibility(View.VISIBLE);
        }
        return item;
    }
}
