/*
 * Builds a navigation list from NavigationItem objects added in order, mixing menu rows with
 * section header rows. addSectionHeader records each header's position in a sorted set, and
 * getItemViewType checks that set to tell the two row kinds apart, which lets the list recycle
 * views separately for each kind. A ViewHolder stored as each view's tag avoids repeated lookups.
 * Header rows are drawn with empty text, while menu rows show their title, with the logout entry
 * in red.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelverio.goCatch.NavigationAdapter.NavigationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class SectionedMenuAdapter extends BaseAdapter {
    /**
     * The holder caches the text view and its original colors, so a recycled row can have its
     * color restored.
     */
    public static class ViewHolder {
        public TextView textView;
        public ColorStateList defaultTextColors;
    }

    List<NavigationItem> items = new ArrayList<NavigationItem>();
    /**
     * These are indices into items. They stay correct only because items are appended and never
     * inserted or removed.
     */
    TreeSet<Integer> sectionPositions = new TreeSet<Integer>();

    Context context;
    LayoutInflater inflater;

    @Override
    public int getViewTypeCount() {
        // The two kinds are 0 for a menu row and 1 for a header, and they must match the values
        // getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionPositions.contains(position) ? 1 : 0;
    }


    public SectionedMenuAdapter(Context context){
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object     getItem(int position) {
        return items.get(position);
    }

    @Override
    public long       getItemId(int position) {
        return items.get(position).getItemId();
    }


    public void addItem(final NavigationItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeader(final NavigationItem item) {
        items.add(item);
        // For example, after two addItem calls, a header added next is recorded at index 2.
        sectionPositions.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int rowType = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case 0:
                    // Because the inflate call has a null parent, the layout attributes on the row
                    // layout's root are not applied.
                    convertView = inflater.inflate(R.layout.navigation_item, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.title);
                    // The original colors are saved once, when the row is created, so the red used
                    // for logout does not stick after recycling.
                    holder.defaultTextColors = holder.textView.getTextColors();
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.list_view_header_template, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.section_header);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        switch (rowType) {
            case 0:
                String logOutTitle = context.getString(R.string.menu_Logout);

                if (logOutTitle.equals(items.get(position).getTitle())) {
                    // The logout row is found by comparing its title with the localized logout
                    // string.
                    holder.textView.setTextColor(Color.parseColor("#F44336"));
                } else {
                    // Restoring the colors is needed because a recycled view may previously have
                    // been the logout row.
                    holder.textView.setTextColor(holder.defaultTextColors);
                }
                holder.textView.setText(items.get(position).getTitle());
                break;
            case 1:
                // A header's own title is never shown; its text is always blanked.
                holder.textView.setText("");
                break;
        }
        return convertView;
    }
}
