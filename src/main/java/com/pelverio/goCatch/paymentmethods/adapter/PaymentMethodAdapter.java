/*
 * Backs the payment-method RecyclerView with a list that it holds and changes in place. It
 * inflates payment_method_list_item rows and gives each PaymentMethodViewHolder the shared click
 * listener and the highlightDisabled flag. Callers change the contents through setItems, which
 * copies into the held list and refreshes every row, or through removeItem, which leaves the
 * notification to the caller.
 */
package com.pelverio.goCatch.paymentmethods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.paymentmethods.holder.PaymentMethodViewHolder;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PaymentMethod> items;
    private PaymentMethodViewHolder.ItemClickListener listener;
    private final boolean highlightDisabled;

    public PaymentMethodAdapter(Context context, List<PaymentMethod> items, PaymentMethodViewHolder.ItemClickListener listener, boolean highlightDisabled){
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.highlightDisabled = highlightDisabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PaymentMethodViewHolder)holder,position);
    }

    /**
     * Inflates with the parent's context but gives the holder the context passed to the
     * constructor, which the holder uses to look up colors.
     */
    public PaymentMethodViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_method_list_item, parent, false);

        return new PaymentMethodViewHolder(context,itemView,listener,highlightDisabled);
    }

    public void bindHolder(PaymentMethodViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items != null ? items.size() : 0;
    }

    public PaymentMethod getItem(int position){
        return items.get(position);
    }

    public void setItems(List<PaymentMethod> items){
        // The identity check matters: clearing a list that is also the argument would empty both
        // before addAll ran. When they differ, the list given to the constructor is emptied and
        // refilled, so whoever supplied it sees the new contents too.
        if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Sends no notification, so callers follow it with notifyItemRemoved for the same position.
     */
    public void removeItem(int position){
        items.remove(position);
    }

}
