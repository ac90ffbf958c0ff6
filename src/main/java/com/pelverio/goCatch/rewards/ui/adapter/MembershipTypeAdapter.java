/*
 * Shows membership options as rows of image, price and description, and reports row taps to a
 * listener. createHolder inflates a row and gives it the listener, and bindHolder copies one
 * MembershipType's three fields into the holder's views. A tap on any part of a row sends the row
 * view and its adapter position to the listener, if the listener is still reachable. updateItems
 * replaces the whole list and rebinds every visible row.
 */
package com.pelverio.goCatch.rewards.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.listener.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class MembershipTypeAdapter
    extends RecyclerView.Adapter<MembershipTypeAdapter.MembershipTypeViewHolder> {

    /**
     * Kept by reference, not copied; it must be non-null because getItemCount reads its size
     * directly.
     */
    private List<MembershipType> items;

    /**
     * This strong reference keeps the listener reachable while the adapter lives; holders keep
     * only weak ones.
     */
    private OnItemClickListener listener;

    public MembershipTypeAdapter(List<MembershipType> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public MembershipTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.membership_type_row, parent, false);
        return new MembershipTypeViewHolder(view, listener);
    }

    public void bindHolder(MembershipTypeViewHolder holder, int position) {
        MembershipType item = items.get(position);
        // A null entry skips bind, leaving the recycled row with its previous image and text.
        if (item != null) {
            holder.bind(item);
        }
    }

    @Override
    public MembershipTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MembershipTypeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems(List<MembershipType> items) {
        // Replaces the reference and then rebinds all rows; positions reported earlier may now
        // point at different items.
        this.items = items;
        notifyDataSetChanged();
    }

    /*
      Model class of membership type at membership upgrade page
     */
    public static class MembershipType {

        /**
         * A drawable resource id passed straight to setImageResource when the row is bound.
         */
        private int imageRes;

        /**
         * Shown exactly as given, with no number formatting applied.
         */
        private String price;

        private String description;

        /**
         * Leaves imageRes at 0 and both strings null, so binding such an item passes 0 to
         * setImageResource and null to both setText calls.
         */
        public MembershipType() {

        }

        public MembershipType(int imageRes, String price, String description) {
            this.imageRes = imageRes;
            this.price = price;
            this.description = description;
        }

        public int getImageRes() {
            return imageRes;
        }

        public String getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class MembershipTypeViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

        WeakReference<OnItemClickListener> listenerRef;

        ImageView image;

        TextView priceText;

        TextView descriptionText;

        public MembershipTypeViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.membership_image);
            priceText = (TextView) itemView.findViewById(R.id.membership_price);
            descriptionText = (TextView) itemView.findViewById(R.id.membership_description);
            // Kept weakly, so a listener that the adapter no longer holds is not kept reachable by
            // a recycled row.
            listenerRef = new WeakReference<>(listener);
            itemView.setOnClickListener(this);
        }


        public void bind(MembershipType item) {
            image.setImageResource(item.getImageRes());
            priceText.setText(item.getPrice());
            descriptionText.setText(item.getDescription());
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) during a pending data change; it
            // is passed on without a check.
            if (listenerRef.get() != null) {
                listenerRef.get().onItemClick(v, getAdapterPosition());
            }
        }
    }


}
