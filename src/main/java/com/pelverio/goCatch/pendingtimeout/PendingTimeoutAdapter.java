/*
 * Shows a list that mixes two kinds of choice objects, TimeoutChoice and TimeoutIncentiveChoice,
 * held in one untyped list. getItemViewType puts each item into one of two row types, so the list
 * only hands back a recycled view to a row of the same kind. getView inflates and fills the
 * matching layout, keeping child-view lookups in a holder stored as the view's tag. findItemById
 * lets a caller reach a choice by id, change it and then refresh the list. Any item that is not a
 * TimeoutChoice is cast to TimeoutIncentiveChoice, so the list must hold only these two types.
 */
package com.pelverio.goCatch.pendingtimeout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.choices.TimeoutChoice;
import com.pelverio.goCatch.choices.TimeoutIncentiveChoice;

import java.util.ArrayList;

public class PendingTimeoutAdapter extends BaseAdapter {

    /**
     * Must equal the number of distinct values getItemViewType can return (0 and 1), because the
     * list view sizes its recycling pools from it.
     */
    private final int viewTypeCount = 2;

    private final int incentiveViewType = 0;
    private final int choiceViewType = 1;

    /**
     * Only a reference to the caller's list is kept, so later changes to that list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Object> items;
    private LayoutInflater inflater;

    /**
     * Child views are looked up once per inflated row and reused on every rebind; amount is only
     * set for incentive rows and stays null in plain choice rows.
     */
    private static class ViewHolder {
        TextView title;
        ImageView icon;
        TextView amount;
    }

    public PendingTimeoutAdapter(Context context, ArrayList<Object> actions) {
        items = actions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a TimeoutChoice falls back to the incentive type, which matches the
        // cast getView makes for that type.
        int viewType = incentiveViewType;
        if (items.get(position) instanceof TimeoutChoice) {
            viewType = choiceViewType;
        }
        return viewType;
    }

    // Each row reports the id of its choice.
    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        if (item instanceof TimeoutChoice) {
            TimeoutChoice choice = (TimeoutChoice) item;
            return choice.getId();
        } else {
            // An item of any third type would throw ClassCastException here.
            TimeoutIncentiveChoice choice = (TimeoutIncentiveChoice) item;
            return choice.getId();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Linear scan that returns the first item whose id matches, or null when none does or the list
     * is empty; with duplicate ids the earliest one wins.
     */
    public Object findItemById(int id) {
        Object found = null;
        Object child;
        for(int index = 0; index < items.size(); index++) {
            child = items.get(index);
            if (child instanceof TimeoutChoice) {
                TimeoutChoice choice = (TimeoutChoice) child;
                if (choice.getId() == id) {
                    found = choice;
                    break;
                }
            } else {
                TimeoutIncentiveChoice choice = (TimeoutIncentiveChoice) child;
                if (choice.getId() == id) {
                    found = choice;
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (getItemViewType(position) == incentiveViewType) {
            final TimeoutIncentiveChoice choice = (TimeoutIncentiveChoice) getItem(position);
            ViewHolder holder = null;
            // A non-null convertView was recycled from a row of the same view type, so its tag is
            // a holder that already has the incentive fields.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.pending_timeout_incentive_choice, parent, false);
                holder.title = (TextView) view.findViewById(R.id.pending_timeout_text);
                holder.icon = (ImageView) view.findViewById(R.id.pending_timeout_image);
                holder.amount = (TextView) view.findViewById(R.id.pending_timeout_incentive_amount);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(choice.getTitle());
            holder.icon.setImageResource(choice.getIconResId());
            // Rebinding on every call, not only on inflation, is what makes recycled rows show the
            // current item's data.
            holder.amount.setText(choice.getAmountText());
        } else {
            final TimeoutChoice choice = (TimeoutChoice) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // The plain choice layout has no amount field, so this holder leaves amount unset.
                view = inflater.inflate(R.layout.pending_timeout_choice, parent, false);
                holder.title = (TextView) view.findViewById(R.id.pending_timeout_text);
                holder.icon = (ImageView) view.findViewById(R.id.pending_timeout_image);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(choice.getTitle());
            holder.icon.setImageResource(choice.getIconResId());
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

}
