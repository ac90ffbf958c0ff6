/*
 * Lists reward entries as an amount line and a date line, with the amount's unit chosen by one
 * CurrencyType fixed at construction. bindHolder passes each Entry, the shared date formatter and
 * the currency type to the holder. The holder casts the entry's value to Long for goPoint and to
 * Double for goCoin. updateItems and updateTransactions both copy their argument into a new
 * ArrayList and redraw. One takes LongEntry and the other DoubleEntry, and the list must suit the
 * adapter's currency type. Rows have no click handling.
 */
package com.pelverio.goCatch.rewards.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.rewards.enums.CurrencyType;
import com.pelverio.goCatch.rewards.model.DoubleEntry;
import com.pelverio.goCatch.rewards.model.Entry;
import com.pelverio.goCatch.rewards.model.LongEntry;
import com.pelverio.goCatch.util.NumberFormatter;

import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The adapter class for the transaction list of member page
 */
public class RewardTransactionAdapter
    extends RecyclerView.Adapter<RewardTransactionAdapter.RewardTransactionViewHolder> {

    /**
     * The constructor's list is used as given, while both update methods replace it with a fresh
     * copy.
     */
    List<Entry> items;
    /**
     * Chosen once at construction; every row's unit and value cast follow it.
     */
    CurrencyType currencyType;
    private DateTimeFormatter dateFormatter;

    public RewardTransactionAdapter(List<Entry> items, CurrencyType currencyType) {
        this.items = items;
        this.currencyType = currencyType;
        // Same pattern as the purchase list, but here the output is not upper-cased, so the
        // day-period marker keeps the locale's own casing.
        this.dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy '-' hh:mm a");
    }

    public RewardTransactionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.reward_transaction_row, parent, false);
        return new RewardTransactionViewHolder(view);
    }

    public void bindHolder(RewardTransactionViewHolder holder, int position) {
        Entry item = items.get(position);
        // A null entry skips bind, leaving the recycled row's amount and date from its previous
        // position.
        if (item != null) {
            holder.bind(item, dateFormatter, currencyType);
        }
    }


    @Override
    public RewardTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RewardTransactionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void updateItems(List<LongEntry> freshItems) {
        // Copying means later changes to freshItems do not reach the adapter; a null freshItems
        // makes addAll throw NullPointerException.
        items = new ArrayList<>();
        items.addAll(freshItems);
        notifyDataSetChanged();
    }

    public void updateTransactions(List<DoubleEntry> freshItems) {
        items = new ArrayList<>();
        items.addAll(freshItems);
        notifyDataSetChanged();
    }

    /**
     * The viewholder class for the reward transaction adapter
     */
    public static class RewardTransactionViewHolder extends RecyclerView.ViewHolder {

        TextView valueText;

        TextView dateText;

        public RewardTransactionViewHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.reward_transaction_value);
            dateText = (TextView) itemView.findViewById(R.id.reward_transaction_datetime);
        }


        public void bind(Entry item, DateTimeFormatter dateFormatter,
            CurrencyType currencyType) {
            // equals on the constant means a null currency type matches neither branch, and the
            // value text keeps what the layout or an earlier bind left.
            if (CurrencyType.goPoint.equals(currencyType)) {
                // The cast throws ClassCastException if the value is not a Long, and unboxing
                // throws NullPointerException if it is null; the goCoin branch has the same rule
                // for Double.
                valueText.setText(String
                    .format(Locale.ENGLISH, "%s GoPoints", NumberFormatter.formatCount(((Long) item.getValue()).longValue()
                    )));
            } else if (CurrencyType.goCoin.equals(currencyType)) {

                valueText.setText(String
                    .format(Locale.ENGLISH, "%s GoCoins", NumberFormatter.formatCount(((Double) item.getValue()).doubleValue()
                    )));

            }

            // The date is set for every currency type, even when neither branch above updated the
            // amount.
            dateText.setText(dateFormatter.format(item.getDate()));

        }

    }


}
