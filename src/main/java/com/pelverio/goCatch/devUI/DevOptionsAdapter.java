/*
 * Backs the developer options list. Each OptionItem pairs a display label with an integer code.
 * The adapter shows only the label, and the click handler reads the code back through getItem.
 */
package com.pelverio.goCatch.devUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelverio.goCatch.R;

import java.util.List;

public class DevOptionsAdapter extends BaseAdapter {
    public static class OptionItem {
        private int code;
        private String label;

        public OptionItem(final String label, final int code) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The caller's list is held by reference rather than copied, so the adapter shows whatever
     * that list currently contains.
     */
    List<OptionItem> items;
    Context context;

    public DevOptionsAdapter(List<OptionItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and only its title text is set from the item.
        final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.help_list_item_with_chevron, viewGroup, false);
        final TextView label = (TextView) rowView.findViewById(R.id.helpListItemTitle);
        label.setText(this.items.get(i).getLabel());
        return rowView;
    }
}
