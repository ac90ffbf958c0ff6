/*
 * Shows the payment-failed screen and lets the passenger pay the outstanding trip amount again. On
 * creation it registers with the shared PaymentMethodManager and shows the failure breakdown HTML
 * and the amount from TripContext. It also adds a full-screen wait view to the host activity.
 * Tapping pay opens a confirm action sheet. Confirming either checks Google Pay readiness and
 * requests a payment, or calls processPayment on the manager. Results arrive through the manager's
 * listener callbacks and onActivityResult. The Google Pay listener is attached only between
 * onResume and onPause.
 */
package com.pelverio.goCatch.intrip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.intrip.ui.custom.PaymentMethodPanel;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.payment.PaymentItem;
import com.pelverio.goCatch.payment.googlepay.GooglePayClient;
import com.pelverio.goCatch.payment.googlepay.GooglePayListener;
import com.pelverio.goCatch.segmented.ActionSheetDialog;
import com.pelverio.goCatch.segmented.WaitView;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentFailedFragment extends ActionBarFragment implements View.OnClickListener, View.OnKeyListener, PaymentMethodManager.PaymentListener, MessageDialogFragment.DialogActionListener, GooglePayListener {
    private TextView headerText;
    private TextView bodyText;
    private WebView breakdownWebView;
    private Button payButton;
    private PaymentMethodPanel paymentPanel;
    /**
     * Trip id passed to processPayment; set in showInAppMessage.
     */
    private String paymentId;
    private WaitView waitView;
    /**
     * Outstanding total in cents from TripContext, used for the body text and the Google Pay item.
     */
    private long amountCents;
    private PaymentMethodManager paymentManager;
    /**
     * Built lazily on the first pay tap and reused for later taps.
     */
    private ActionSheetDialog confirmDialog;
    private GooglePayClient googlePayHelper;

    private ActionBarMode actionBarMode = ActionBarMode.HideActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payment_failed_fragment, container, false);
        getActivity().supportInvalidateOptionsMenu();

        paymentManager = PaymentMethodManager.getInstance();
        // Registration here is undone in onDestroy, not onDestroyView, so callbacks can still
        // arrive while the view is being torn down.
        paymentManager.addListener(this);

        headerText = rootView.findViewById(R.id.header_text);
        bodyText = rootView.findViewById(R.id.body_text);
        headerText.setText(R.string.payment_failed);

        paymentPanel = (PaymentMethodPanel) rootView.findViewById(R.id.bottom_button_panel);
        payButton = paymentPanel.getPayButton();
        // The pay button and the selected-method panel both route to onClick, which tells them
        // apart by view id.
        payButton.setOnClickListener(this);

        paymentPanel.getSelectedPaymentMethodPanel().setOnClickListener(this);

        breakdownWebView = rootView.findViewById(R.id.breakdown);
        String breakdown = TripContext.getInstance().getPassengerFailureBreakdown();
        breakdownWebView.loadData(breakdown, "text/html", "UTF-8");

        waitView = new WaitView(getActivity());
        waitView.setBackgroundColor(getResources().getColor(R.color.wait_background));
        // The wait view is added to the activity's content rather than this fragment's layout, so
        // it covers the whole screen. For the same reason it must be detached by hand in
        // onDestroyView. It starts hidden.
        getActivity().addContentView(waitView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        waitView.hide();

        googlePayHelper = new GooglePayClient(getActivity());
        // Runs after bodyText is bound. It fills paymentId and amountCents before any pay tap can
        // use them.
        showInAppMessage();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        googlePayHelper.setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        googlePayHelper.clearListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The wait view is removed only if it still has a ViewGroup parent, so a view that is
        // already detached is left alone.
        if (waitView != null && waitView.getParent() instanceof ViewGroup) {
            ((ViewGroup) waitView.getParent()).removeView(waitView);
        }
    }

    @Override
    public boolean handleEvent(JobStatus status) {
        // Only the PAYMENT_FAILED status is claimed by this screen.
        return JobStatus.PAYMENT_FAILED.equals(status);
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return actionBarMode;
    }

    /**
     * The two numeric cases are the confirm-dialog buttons, whose ids are assigned in
     * createConfirmDialog and must stay equal to these values. The payment-method panel case casts
     * the host to HomeActivity, so this screen assumes that host.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // confirm button id set in createConfirmDialog
            case 14770:
                payWithSelectedMethod();
                confirmDialog.dismiss();
                break;

            // cancel button id set in createConfirmDialog
            case 437477:
                // Cancelling makes the pay button clickable again; setPayEnabled works inversely.
                setPayEnabled(false);
                confirmDialog.dismiss();
                break;

            case R.id.pay_button:
                showConfirmDialog();
                break;

            case R.id.payment_method_info_panel:
                ((HomeActivity) getActivity()).setHailPay(true);
                break;
        }
    }

    /**
     * Makes the pay button unclickable while the dialog is up, so repeated taps cannot stack
     * dialogs.
     */
    private void showConfirmDialog() {
        setPayEnabled(true);
        if (confirmDialog == null) {
            createConfirmDialog();
        }
        confirmDialog.show();
    }

    /**
     * Google Pay goes through a readiness check first, and every other method type goes straight
     * to processPayment. If nothing is selected, a message asks for a method and the pay button
     * becomes clickable again.
     */
    private void payWithSelectedMethod() {
        if (paymentManager.getSelectedMethod() != null) {
            if (PaymentMethod.PaymentType.GOOGLE_PAY.equals(paymentManager.getSelectedMethod().getType())) {
                googlePayHelper.checkReadyToPay();
            } else {
                startPayPalCheckout();
            }
        } else {
            MessageDialogFragment.replaceInstance().showDialog(getActivity().getSupportFragmentManager(), 0, 0, "", getString(R.string.select_payment_method_msg), getString(R.string.OK), "");
            setPayEnabled(false);
        }
    }

    /**
     * Calls getSelectedMethod() without a null check, so it must only run while a method is
     * selected. A client metadata id is sent only for the PayPal type; other types send null.
     */
    private void startPayPalCheckout() {
        String configJson = null;

        if (PaymentMethod.PaymentType.PAYPAL.equals(paymentManager.getSelectedMethod().getType())) {
            configJson = com.paypal.android.sdk.payments.PayPalConfiguration.getClientMetadataId(getActivity());
        }
        paymentManager.processPayment(paymentId, configJson, true);
    }

    /**
     * Removes the manager listener, hides the wait view and dismisses the confirm dialog if it is
     * still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        paymentManager.removeListener(this);
        hideWaitView();
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onRequestFailed(ApiClient.RequestType requestType, String additionalInfo) {
        switch (requestType) {
            case processPayment:
                hideWaitView();
                MessageDialogFragment.replaceInstance().showTitledMessage(getActivity().getSupportFragmentManager(), 0, 0,
                        getString(R.string.payment_failed), additionalInfo, getString(R.string.OK));
                setPayEnabled(false);
                break;

            case addPaypal:
                if (isAdded()) {
                    hideWaitView();
                    MessageDialogFragment.replaceInstance().showMessageWithPosition(getActivity().getSupportFragmentManager(), 0, 0, additionalInfo, getString(R.string.OK));
                }
                break;
        }
    }

    @Override
    public void setProgressVisible(boolean targetVisible) {
    }

    @Override
    public void onDialogConfirmed(int id) {
        switch (id) {
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onDialogCancelled(int dialogId) {

    }

    /**
     * Refreshes the bottom panel so it shows the manager's current selection.
     */
    @Override
    public void onPaymentMethodsChanged() {
        paymentPanel.updatePaymentMethod();
    }

    @Override
    public void onMethodsReady() {
        hideWaitView();
    }

    @Override
    public void onMethodTypeAdded(PaymentMethod.PaymentType paymentType) {
        // Adding a method type triggers a fresh fetch of the method list from the manager.
        PaymentMethodManager.getInstance().fetchPaymentMethods();
    }

    @Override
    public void onPaymentCompleted() {

    }

    /**
     * Builds a one-item payment from the snapshot amount, for example 1250 cents, and hands it to
     * the Google Pay client with this activity.
     */
    @Override
    public void onGooglePayReady() {
        PaymentItem paymentItem = new PaymentItem();
        paymentItem.setPriceCents(amountCents);
        googlePayHelper.requestPayment(paymentItem, getActivity());
    }

    @Override
    public void onGooglePayNotReady() {

    }

    /**
     * For request code 25289, an OK result runs processPayment through startPayPalCheckout. A
     * result code of 1 logs the status code read from the intent. Request code 734 falls through
     * with no action. Any other code returns before the cancel check, so only these two codes can
     * hide the wait view on RESULT_CANCELED.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 25289:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startPayPalCheckout();
                        break;
                    case 1: {
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        AppLogger.getInstance().logError("Google Pay error with status " + status.getStatusCode());
                        Log.i("Morgan-testing", "Status is " + status.getStatus().getStatusCode());
                        break;
                    }
                }
                break;
            case 734:
                break;
            default:
                return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            hideWaitView();
        }
    }

    private void hideWaitView() {
        waitView.hide();
    }

    /**
     * Builds a text line and two buttons, then gives each button a fixed id matching the onClick
     * cases. Both buttons use this fragment as their listener.
     */
    private void createConfirmDialog() {
        List<View> views = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        confirmDialog = new ActionSheetDialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        TextView textview = (TextView) inflater.inflate(R.layout.textview_template, null);
        textview.setText(getString(R.string.confirm_payment_text));
        views.add(textview);
        LinearLayout buttonPanel = confirmDialog.getButtonPanel();

        Button button_confirm = (Button) inflater.inflate(R.layout.button_primary, buttonPanel, false);
        button_confirm.setId(14770);
        button_confirm.setText(getString(R.string.OK));
        button_confirm.setOnClickListener(this);
        buttons.add(button_confirm);

        Button button_cancel = (Button) inflater.inflate(R.layout.button_negative, buttonPanel, false);
        button_cancel.setId(437477);
        button_cancel.setText(getString(R.string.cancel));
        button_cancel.setOnClickListener(this);
        buttons.add(button_cancel);

        confirmDialog.addItems(views, buttons);
    }

    /**
     * Clickability is the inverse of the flag: true makes the pay button unclickable, and false
     * makes it clickable.
     */
    private void setPayEnabled(boolean value) {
        payButton.setClickable(!value);
    }

    /**
     * Takes a fresh snapshot of the trip id and total from TripContext. A total of 1250 displays
     * as "$12.50" using Locale.ENGLISH.
     */
    @Override
    public void showInAppMessage() {
        super.showInAppMessage();
        TripContext tripContext = TripContext.getInstance();
        this.paymentId = tripContext.getTripId();
        this.amountCents = tripContext.getPassengerTotal();
        bodyText.setText(String.format(Locale.ENGLISH, "$%.2f", amountCents / 100.0));
    }

    /**
     * Consumes the back key by returning true and lets every other key through.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    protected String getScreenName() {
        return "PaymentFailed";
    }

    @Override
    public int[] getMapPadding() {
        return new int[]{0, 0, 0, 0};
    }
}
