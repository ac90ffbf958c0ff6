/*
 * Binds one payment method to a list row. The row shows the title with its icon and the category
 * name, plus a tick and bold category for the manager's selected method. Unusable cash gets a
 * greyed title, and ANDROID_PAY methods get an edit icon. Clicks on the row or the edit icon go to
 * a single ItemClickListener, which receives the clicked view and must map it back to a position
 * itself.
 */
package com.pelverio.goCatch.paymentmethods.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.util.ImageLoader;

public class PaymentMethodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleView;
    private TextView categoryView;
    private ImageView editIcon;
    private ImageView deleteIcon;
    private ImageView tickIcon;
    private ItemClickListener listener;
    private Context context;
    private final boolean highlightDisabled;
    /**
     * Captured once from the inflated layout, so that recycled rows that were greyed can be given
     * back their original colors.
     */
    private final ColorStateList defaultTitleColors;

    public interface ItemClickListener {
        void onItemClick(View view);
        void onItemEdit(View view);
    }
    public PaymentMethodViewHolder(Context context, View itemView, ItemClickListener listener, boolean highlightDisabled) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        this.highlightDisabled = highlightDisabled;
        titleView = (TextView) itemView.findViewById(R.id.title);
        defaultTitleColors = titleView.getTextColors();
        categoryView = (TextView) itemView.findViewById(R.id.category);
        deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
        tickIcon = (ImageView) itemView.findViewById(R.id.tick_icon);
        editIcon = (ImageView) itemView.findViewById(R.id.edit_icon);

        itemView.setOnClickListener(this);
        editIcon.setOnClickListener(this);
    }

    /**
     * Cash counts as unavailable when isNotGoCar returns false for the vehicle type currently
     * selected in TripContext.
     */
    private boolean isCashUnavailable(PaymentMethod paymentMethod){
        return PaymentMethod.PaymentType.CASH.equals(paymentMethod.getType()) &&
                !ApiClient.VehicleClass.isNotGoCar(TripContext.getInstance().getSelectedVehicleType());
    }

    public void bind(PaymentMethod paymentMethod){
        titleView.setText(paymentMethod.getPresentation());
        ImageLoader.load(titleView, PaymentMethod.getIconUri(paymentMethod));

        categoryView.setText(PaymentMethod.getDisplayName(paymentMethod));

        // The method is compared with equals against the manager's shared selection, so a row's
        // tick changes only when it is rebound; the row holds no selection state of its own.
        boolean isCurrentPaymentMethod = paymentMethod.equals(PaymentMethodManager.getInstance().getSelectedMethod());
        if(isCurrentPaymentMethod){
            tickIcon.setVisibility(View.VISIBLE);
            categoryView.setTextColor(context.getResources().getColor(R.color.gocatch_grey));
            categoryView.setTypeface(null, Typeface.BOLD);
        }else{
            tickIcon.setVisibility(View.GONE);
            categoryView.setTextColor(context.getResources().getColor(R.color.secondary_text));
            categoryView.setTypeface(null, Typeface.NORMAL);
        }

        // Both branches set a color because holders are recycled; without the else branch, a
        // greyed cash row's color would carry over to another method.
        if(highlightDisabled && isCashUnavailable(paymentMethod)){
            titleView.setTextColor(ContextCompat.getColor(context,R.color.g4));
        }else{
            titleView.setTextColor(defaultTitleColors);
        }

        // Rows never show the delete icon.
        editIcon.setVisibility(paymentMethod.getType().equals(PaymentMethod.PaymentType.ANDROID_PAY) ? View.VISIBLE : View.GONE);
        deleteIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the edit icon go to onItemEdit, and every other click, in practice the row
        // itself, goes to onItemClick. With no listener the click throws rather than being
        // ignored.
        if(listener != null){
            if(v.getId() == R.id.edit_icon){
                listener.onItemEdit(v);
            }else{
                listener.onItemClick(v);
            }
        }else{
            throw new UnsupportedOperationException("Provided context does not implement OnItemClickListener!");
        }
    }

}
