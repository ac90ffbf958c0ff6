/*
 * Turns a list of strings into list rows, inflating each one fresh from the chevron row layout.
 * Each row shows its string as the title and carries a whitespace-stripped copy as the title's
 * tag. The adapter keeps a reference to the caller's list, so later changes to that list appear
 * once the adapter is notified.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ChevronListAdapter extends BaseAdapter {

    ArrayList<String> items;
    Context           context;

    public ChevronListAdapter(ArrayList<String> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        // convertView is ignored, so every call inflates a new row.
        itemView = inflater.inflate(R.layout.help_list_item_with_chevron, parent, false);

        TextView label = (TextView) itemView.findViewById(R.id.helpListItemTitle);
        label.setText(items.get(position));
        // For example, "Contact Us" becomes the tag "ContactUs".
        label.setTag(items.get(position).replaceAll("\\s", ""));
        return itemView;
    }

}
