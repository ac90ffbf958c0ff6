/*
 * Feeds a list of SearchItem rows into a ListView, showing each row's title and subtitle. The list
 * can be swapped at any time through setItems, which triggers a redraw, and a null list counts as
 * empty.
 */
package com.pelverio.goCatch.search.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.search.model.SearchItem;

import java.util.List;

public class PlaceResultAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case getCount reports zero and the list asks for no rows.
     */
    private List<SearchItem> items;


    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public PlaceResultAdapter(Context context, List<SearchItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * The position must be below getCount, and ListView only asks for such positions.
     */
    public SearchItem getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(List<SearchItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView heading;
        TextView subheading;
        ImageView icon;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;

        // A null view means no row is free for reuse, so one is inflated without attaching it to
        // the parent. Otherwise the cached holder is read back from the row's tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.place_result_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.heading = (TextView) view.findViewById(R.id.heading);
            holder.subheading = (TextView) view.findViewById(R.id.subheading);
            holder.icon = (ImageView) view.findViewById(R.id.location_type_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.heading.setText(items.get(i).getTitle());
        holder.subheading.setText(items.get(i).getSubtitle());

        return view;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a given id can point at a different row after
        // setItems.
        return i;
    }
}
