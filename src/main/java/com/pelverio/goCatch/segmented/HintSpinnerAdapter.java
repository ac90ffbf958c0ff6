/*
 * A spinner adapter whose first item works as a hint. In the closed spinner, item 0 shows in the
 * secondary text colour. In the drop-down list it is replaced by an empty view, so it cannot be
 * picked from the list. Every other position uses the plain ArrayAdapter rows.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelverio.goCatch.R;

public class HintSpinnerAdapter<T> extends ArrayAdapter<T> {
    public HintSpinnerAdapter(Context context, int resId, T[] items) {
        super(context, resId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        if (position == 0) {
            // Position 0 always inflates a new TextView instead of reusing convertView, and shows
            // the item's toString.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView tv = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            tv.setTextColor(getContext().getResources().getColor(R.color.secondary_text));
            tv.setText(getItem(position).toString());
            v = tv;
        }
        else {
            v = super.getView(position, convertView, parent);
        }
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (position == 0) {
            v = new View(parent.getContext());
        }
        else {
                // Only a TextView is passed on for reuse, so the blank View made for position 0
                // never reaches ArrayAdapter, which expects a TextView row. With null it inflates
                // a new row.
                v = super.getDropDownView(position, convertView instanceof TextView ? convertView : null, parent);
            }

        return v;
    }
}
