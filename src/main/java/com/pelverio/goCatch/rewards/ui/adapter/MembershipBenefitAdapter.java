/*
 * Lists benefit names in a RecyclerView, styling each row's tick icon and text color from one
 * membership level fixed at construction. createHolder inflates a row, and bindHolder looks up the
 * item and passes it with the level to the holder's bind. The member level gets the plain tick and
 * black text, and vipMember gets the VIP tick and a color resource. Any other level, null
 * included, sets only the name. Rows have no click handling, and the list cannot be replaced after
 * construction.
 */
package com.pelverio.goCatch.rewards.ui.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.types.MembershipLevel;

import java.util.List;

/**
 * The adapter of the benefit list at membership detail page
 */
public class MembershipBenefitAdapter
    extends RecyclerView.Adapter<MembershipBenefitAdapter.MembershipBenefitViewHolder> {

    /**
     * Used as given and never replaced, so it must be non-null and stay the list the RecyclerView
     * was last told about.
     */
    private List<MembershipBenefit> items;

    /**
     * Applied to every row; with no setter, showing another level needs a new adapter.
     */
    private MembershipLevel level;

    public MembershipBenefitAdapter(List<MembershipBenefit> items, MembershipLevel level) {
        this.items = items;
        this.level = level;
    }

    public MembershipBenefitViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.membership_benefit_row, parent, false);
        return new MembershipBenefitViewHolder(view);
    }

    public void bindHolder(MembershipBenefitViewHolder holder, int position) {
        MembershipBenefit item = items.get(position);
        // A null entry skips bind entirely, so a recycled row keeps its previous name, icon and
        // color.
        if (item != null) {
            holder.bind(item, level);
        }
    }

    @Override
    public MembershipBenefitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MembershipBenefitViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Model of the benefit item
     */
    public static class MembershipBenefit {

        private String name;

        public MembershipBenefit(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }


    /**
     * The viewholder class for benefit item
     */
    public static class MembershipBenefitViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView nameText;

        public MembershipBenefitViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.benefit_tick_icon);
            nameText = (TextView) itemView.findViewById(R.id.benefit_name);
        }


        /**
         * The name is always set, but for a level other than member or vipMember the icon and
         * color are left as the layout or an earlier bind of this recycled view set them.
         */
        public void bind(MembershipBenefit item, MembershipLevel level) {
            nameText.setText(item.getName());
            // equals is called on the constant, so a null level simply matches neither branch
            // instead of throwing.
            if (MembershipLevel.member.equals(level)) {
                icon.setImageResource(R.drawable.rewards_ic_member_tick);
                nameText.setTextColor(Color.BLACK);

            } else if (MembershipLevel.vipMember.equals(level)) {
                icon.setImageResource(R.drawable.rewards_ic_member_tick_vip);
                // If the context is null, the VIP row keeps whatever text color it already had.
                if (itemView.getContext() != null) {
                    nameText.setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.new_divider_color_may));
                }

            }
        }

    }


}
