/*
 * Lists purchase transactions with a date, a GoCoin amount and a comment, and lets each row's
 * resend button report a tap. The constructor builds one LayoutInflater from the given context and
 * one date formatter that all rows share. bindHolder writes each Transaction straight into the
 * holder's views. Only the resend button gets a click listener; it sends the button and the row's
 * adapter position to the listener, and getItem turns that position back into a Transaction or
 * null. updateItems swaps the list and redraws all rows.
 */
package com.pelverio.goCatch.rewards.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.listener.OnItemClickListener;
import com.pelverio.goCatch.rewards.model.Transaction;
import com.pelverio.goCatch.util.NumberFormatter;

import org.threeten.bp.format.DateTimeFormatter;

import java.lang.ref.WeakReference;
import java.util.List;

public class PurchaseTransactionAdapter extends
    RecyclerView.Adapter<PurchaseTransactionAdapter.PurchaseTransactionViewHolder> {

    /**
     * Kept by reference and package-visible; it must be non-null because getItemCount and getItem
     * read it directly.
     */
    List<Transaction> items;
    private OnItemClickListener listener;
    private DateTimeFormatter dateFormatter;
    /**
     * Created from the constructor's context rather than the parent's, so rows use that context's
     * theme.
     */
    private LayoutInflater inflater;

    public PurchaseTransactionAdapter(Context context, List<Transaction> items,
        OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        // Month/day/year, a literal dash, a 12-hour clock hour, minutes and the day-period marker;
        // for example, 14:05 shows as 02:05 followed by the marker.
        this.dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy '-' hh:mm a");
    }

    public PurchaseTransactionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.purchase_transaction_item, parent, false);
        return new PurchaseTransactionViewHolder(view, listener);
    }

    public void bindHolder(PurchaseTransactionViewHolder holder, int position) {
        Transaction item = items.get(position);
        if (item != null) {
            // The pattern uses the default locale, and upper-casing keeps the day-period text in
            // capitals on every row.
            holder.dateText.setText(dateFormatter.format(item.getDateTime()).toUpperCase());
            // The formatted value is followed by a fixed English unit suffix, independent of the
            // device locale.
            holder.goCoinsText
                .setText(NumberFormatter.formatCount(item.getValue()) + " GoCoins");
            // A null entry skips all three setText calls, so a recycled row keeps the previous
            // transaction's text.
            holder.descriptionText.setText(item.getComment());
        }
    }

    @Override
    public PurchaseTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PurchaseTransactionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Transaction getItem(int pos) {
        // The range check makes NO_POSITION (-1), or a position left over from before updateItems
        // shrank the list, return null instead of throwing.
        return pos >= 0 && pos < items.size() ? items.get(pos) : null;
    }

    public void updateItems(List<Transaction> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so each holder also holds a reference to its adapter instance.
     */
    public class PurchaseTransactionViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

        TextView dateText;

        TextView goCoinsText;

        TextView descriptionText;

        Button resendButton;

        private WeakReference<OnItemClickListener> listenerRef;

        public PurchaseTransactionViewHolder(View view, OnItemClickListener listener) {
            super(view);

            this.dateText = (TextView) view.findViewById(R.id.purchaseTransactionDateTextView);
            this.goCoinsText = (TextView) view.findViewById(R.id.goCoinsTakenTextView);
            this.descriptionText = (TextView) view.findViewById(R.id.rewardPurchaseTextView);
            this.resendButton = (Button) view.findViewById(R.id.resendEmailPurchaseTRansactionBtn);
            this.listenerRef = new WeakReference<>(listener);
            // Only the button is made clickable here; taps elsewhere on the row do not reach the
            // listener.
            this.resendButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The id check ensures only the resend button triggers the listener, even if this
            // handler is later attached to other views.
            if (view.getId() == this.resendButton.getId() && this.listenerRef.get() != null) {
                this.listenerRef.get()
                    .onItemClick(this.resendButton, getAdapterPosition());
            }

        }
    }
}
