/*
 * Lists Option rows, each a text with an optional icon and colour, in a RecyclerView and passes
 * row taps to an OnItemClickListener. onCreateViewHolder inflates the row layout through
 * createRow. onBindViewHolder casts the holder and calls bindRow, which binds the Option at that
 * position. Each RowViewHolder handles its own row's clicks and reports the tapped position. The
 * constructor keeps the caller's list by reference, so getItemCount and binding read that same
 * list.
 */
package com.pelverio.goCatch;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends RecyclerView.Adapter {

    private List<Option> items = new ArrayList<>();
    private int rowLayoutRes = R.layout.bottom_sheet_row; // custom row layout

    private OnItemClickListener clickListener;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns the RowViewHolder built by
        // createRow.
        bindRow((RowViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRow(viewGroup, i);
    }

    public static class Option {
        private String text;
        private int iconRes;
        /**
         * Black means no custom colour, so bind skips setTextColor for it.
         */
        private int textColor = Color.BLACK;


        public Option( String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public int getIconRes() {
            return iconRes;
        }


        public int getTextColor() {
            return textColor;
        }
    }

    public class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ImageView iconView;

        public RowViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            textView = (TextView)itemView.findViewById(R.id.bottom_sheet_text);
            iconView = (ImageView)itemView.findViewById(R.id.bottom_sheet_image);

        }


        public void bind(OptionsAdapter.Option option){
            textView.setText(option.getText());

            // An icon resource of 0 means no icon, and the icon view is hidden.
            if(option.getIconRes() == 0 ){
                iconView.setVisibility(View.GONE);
            }
            else{
                iconView.setImageResource(option.getIconRes());
            }

            if(option.getTextColor() != Color.BLACK)
                textView.setTextColor(option.getTextColor());
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at tap time, so the listener gets the row's position in
            // the adapter at that moment.
            if(clickListener != null)
                clickListener.onItemClick(itemView, getAdapterPosition());
        }
    }

    public OptionsAdapter(List<Option> items, OnItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    public RowViewHolder createRow(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView adds the row itself while the parent still
        // supplies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getRowLayout(), parent, false);
        return new RowViewHolder(view);
    }

    public void bindRow(RowViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int getRowLayout(){
        return this.rowLayoutRes;
    }
}
