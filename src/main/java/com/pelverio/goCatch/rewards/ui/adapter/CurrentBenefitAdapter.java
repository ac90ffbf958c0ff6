/*
 * Shows a list of text-only benefit rows in a RecyclerView and reports row taps to a listener.
 * onCreateViewHolder and onBindViewHolder forward to createHolder and bindHolder, which inflate a
 * row and put one item's text into it. Each holder keeps the listener only weakly and passes back
 * the tapped view and its adapter position. updateItems swaps in a whole new list and redraws
 * every row.
 */
package com.pelverio.goCatch.rewards.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.listener.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for the list of benefits at member page
 */
public class CurrentBenefitAdapter
    extends RecyclerView.Adapter<CurrentBenefitAdapter.CurrentBenefitViewHolder> {

    /**
     * Kept as given, not copied. It must be non-null before getItemCount runs, and changes made to
     * it elsewhere show only after a notify call such as updateItems.
     */
    private List<CurrentBenefitItem> items;

    /**
     * Handed to each holder that createHolder builds; holders keep it only weakly, so this
     * reference is what keeps it reachable while the adapter lives.
     */
    private OnItemClickListener listener;

    public CurrentBenefitAdapter(List<CurrentBenefitItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public CurrentBenefitViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row layout params suited to it.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.member_current_benefit_row, parent, false);
        return new CurrentBenefitViewHolder(view, listener);
    }

    public void bindHolder(CurrentBenefitViewHolder holder, int position) {
        // A null entry skips bind, so a recycled holder keeps showing the text it had from its
        // last position.
        CurrentBenefitItem item = items.get(position);
        if (item != null) {
            holder.bind(item);
        }
    }

    /**
     * update items at recyclerview
     *
     * @param currentBenefitItems List of new items
     */
    public void updateItems(List<CurrentBenefitItem> currentBenefitItems) {
        // notifyDataSetChanged makes every visible row rebind against the new list, with no
        // per-item change animations.
        items = currentBenefitItems;
        notifyDataSetChanged();
    }

    @Override
    public CurrentBenefitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CurrentBenefitViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The model of benefit
     */
    public static class CurrentBenefitItem {

        private String text;

        public CurrentBenefitItem(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

    }


    /**
     * ViewHolder class for this adapter
     */
    public static class CurrentBenefitViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

        TextView textView;

        WeakReference<OnItemClickListener> listenerRef;

        public CurrentBenefitViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.member_current_benefit_text);
            // A weak reference means the holder does not keep the listener reachable; once only
            // holders refer to it, taps are dropped.
            listenerRef = new WeakReference<>(listener);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a data change is
            // pending, and that value is passed on unchecked.
            if (listenerRef.get() != null) {
                listenerRef.get().onItemClick(v, getAdapterPosition());
            }
        }

        public void bind(CurrentBenefitAdapter.CurrentBenefitItem item) {
            textView.setText(item.getText());
        }

    }


}
