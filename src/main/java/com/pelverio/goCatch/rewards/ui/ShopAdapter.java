/*
 * Feeds the landing page's two-column shop grid from a list of plain Objects. getItemViewType
 * returns 1 for position 0 and 2 for every later position. onCreateViewHolder inflates the header
 * or item layout from that type, and onBindViewHolder fills it, giving the header a full-span
 * layout so it covers both columns. Taps on item rows reach the listener with the adapter
 * position, and getItem returns null for the header so that callers can ignore it.
 */
package com.pelverio.goCatch.rewards.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.listener.OnItemClickListener;
import com.pelverio.goCatch.rewards.model.ShopItem;
import com.pelverio.goCatch.util.NumberFormatter;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Two-column shop grid: position 0 is a full-width header, every later position is a ShopItem.
 */
public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Held by reference, not copied, so changes the fragment makes to its list show here once
     * notifyDataSetChanged runs.
     */
    List<Object> items;

    ShopAdapter(Context context, List<Object> items, OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 2 is the item type and 1 is the header type, matching getItemViewType.
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.shoprecyclerview_item, parent, false);
            return new ItemViewHolder(view, listener);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.header_shopreward, parent, false);
            return new HeaderViewHolder(view);
        }

        return null;
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.shopTextViewHeader);
        }

        public void setHeaderText(String text) {
            this.headerText.setText(text);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            ItemViewHolder updatedHolder = (ItemViewHolder) holder;
            // Every entry after index 0 must be a ShopItem, or this cast throws.
            ShopItem item = (ShopItem) items.get(position);

            // With no URL, any pending Picasso load is cancelled so a recycled view does not later
            // receive an earlier item's image, and the placeholder is shown.
            if (!StringUtils.isEmpty((CharSequence) item.getImageUrl())) {
                Picasso.with(updatedHolder.image.getContext()).load(Uri.parse(item.getImageUrl())).into(updatedHolder.image);
            } else {
                Picasso.with(updatedHolder.image.getContext()).cancelRequest(updatedHolder.image);
                updatedHolder.image.setImageResource(R.drawable.placeholder);
            }

            updatedHolder.title.setText(item.getTitle());
            updatedHolder.description.setText(item.getDescription());
            // The label is always plural, including for a price of 1.
            updatedHolder.price.setText(String.format(Locale.ENGLISH,"%s GoCoins", NumberFormatter.formatCount(item.getPrice())));
        } else if (getItemViewType(position) == 1) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            String headerText = "Shop";
            header.setHeaderText(headerText);
            //To make the header span the entire width
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            header.itemView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Swaps the list reference and rebinds every row; no finer change notifications are sent.
     */
    public void updateItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Object getItem(int i) {
        // Index 0 is excluded as the header; for a list of size 5, positions 1 to 4 return entries
        // and 0 or 5 return null.
        if (i > 0 && i < items.size()) {
            return items.get(i);
        }
        return null;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView description;
        TextView price;
        ImageView image;
        /**
         * The weak reference keeps holders from holding the listener alive; once it is collected,
         * taps are ignored.
         */
        WeakReference<OnItemClickListener> listenerRef;

        public ItemViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.info_text);
            description = (TextView) itemView.findViewById(R.id.rewardDescription);
            price = (TextView) itemView.findViewById(R.id.rewardGoCoin);
            image = (ImageView) itemView.findViewById(R.id.rewardPicture);
            listenerRef = new WeakReference<>(listener);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listenerRef.get() != null) {
                // getAdapterPosition can be -1 during layout changes, and the fragment's getItem
                // turns that into null.
                listenerRef.get().onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }
}
