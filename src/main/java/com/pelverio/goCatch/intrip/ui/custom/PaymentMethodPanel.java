/*
 * Compound view that inflates the payment method layout into itself and shows the icon and title
 * of the method currently selected in the PaymentMethodManager singleton. Every constructor
 * funnels into init, which caches the child views and then calls updatePaymentMethod, so the panel
 * is filled as soon as it is built. Callers can call updatePaymentMethod again after the selection
 * changes, and use the getters to attach their own click handling to the buttons and the info
 * panel.
 */
package com.pelverio.goCatch.intrip.ui.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.util.ImageLoader;

public class PaymentMethodPanel extends RelativeLayout {

    private ImageView selectedPaymentMethodIcon;
    private TextView titleView;
    private Button addCCButton;
    private Button linkPaypalButton;
    private View preferredCardView;
    private Button payButton;
    private Context context;

    public PaymentMethodPanel(Context context){
        super(context);
        init(context);
    }

    public PaymentMethodPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaymentMethodPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private ConstraintLayout selectedPaymentMethodPanel;

    /**
     * Inflating with this panel as the root attaches the layout's children to the panel itself,
     * which is why findViewById on the panel finds them in the lines that follow.
     */
    private void init(Context context){
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.payment_method_panel, this);

        selectedPaymentMethodPanel = (ConstraintLayout) findViewById(R.id.payment_method_info_panel);
        // The preferred method is the selected one that this panel shows.
        preferredCardView = selectedPaymentMethodPanel;
        titleView = (TextView) findViewById(R.id.payment_method_title);
        selectedPaymentMethodIcon = (ImageView) findViewById(R.id.selected_payment_method);
        addCCButton = (Button) findViewById(R.id.add_cc_button);
        linkPaypalButton = (Button) findViewById(R.id.link_paypal_button);
        payButton = (Button) findViewById(R.id.pay_button);
        updatePaymentMethod();
    }

    /**
     * When no method is selected, the icon and title keep whatever they already showed, either the
     * layout's defaults or an earlier selection; nothing is cleared.
     */
    public void updatePaymentMethod() {

        // show the preferred payment method
        PaymentMethod paymentMethod = PaymentMethodManager.getInstance().getSelectedMethod();

        // Determine if there was a preferred payment method chosen
        boolean hasSetPreferredMethod = (paymentMethod != null);

        if(hasSetPreferredMethod){
            String iconUri = PaymentMethod.getIconUri(paymentMethod);

            // set the preferred icon for the payment method
            ImageLoader.load(selectedPaymentMethodIcon, iconUri);

            // present the name of the payment method set as preferred
            titleView.setText(paymentMethod.getPresentation());

        }
    }

    /**
     * This getter and getPreferredCardView return the same view object, so a click listener set
     * through one replaces a listener set through the other.
     */
    public View getSelectedPaymentMethodPanel() {
        return selectedPaymentMethodPanel;
    }

    public View getPreferredCardView() {
        return preferredCardView;
    }

    public Button getAddCCButton() {
        return addCCButton;
    }

    public Button getLinkPaypalButton() {
        return linkPaypalButton;
    }

    public Button getPayButton() {
        return payButton;
    }
}
