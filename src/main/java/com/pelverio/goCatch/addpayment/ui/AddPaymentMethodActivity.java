/*
 * Offers three buttons. Two open AddCardActivity, one on the default Stripe path and one with
 * use_stripe false, and the third ends this screen with RESULT_LOGOUT. Unlike AddCardActivity,
 * this screen keeps its listener registered from onCreate to onDestroy. A card added while
 * AddCardActivity is in front therefore also reaches onMethodTypeAdded here, and this screen
 * finishes with RESULT_OK behind it.
 */
package com.pelverio.goCatch.addpayment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelverio.goCatch.GoCatchFragmentActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.payment.PaymentMethodManager;

/**
 * Asks for a first payment method after sign-in or sign-up. It returns RESULT_OK once a method is
 * added (through AddCardActivity) and 70907 when the user logs out instead, which the callers
 * treat as leaving the account.
 */
public class AddPaymentMethodActivity extends GoCatchFragmentActivity implements View.OnClickListener, PaymentMethodManager.PaymentListener {

    public static final int RESULT_LOGOUT = 70907;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_payment_method_activity);
        getSupportActionBar().setTitle(R.string.add_payment_method_title);

        findViewById(R.id.add_credit_card_button).setOnClickListener(this);
        findViewById(R.id.add_diners_card_button).setOnClickListener(this);
        findViewById(R.id.add_payment_logout_button).setOnClickListener(this);
        PaymentMethodManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PaymentMethodManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_credit_card_button:
                // Started without requesting a result; success is learned from
                // PaymentMethodManager's callback instead.
                startActivity(new Intent(this, AddCardActivity.class));
                break;
            case R.id.add_diners_card_button:
                startActivity(new Intent(this, AddCardActivity.class).putExtra("use_stripe", false));
                break;
            case R.id.add_payment_logout_button:
                // Set before finish() so that the caller receives it.
                setResult(RESULT_LOGOUT);
                finish();
                break;
        }
    }

    @Override
    public void onMethodTypeAdded(PaymentMethod.PaymentType type) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Failures are left to AddCardActivity, which shows the card request failures on its form.
     */
    @Override
    public void onRequestFailed(ApiClient.RequestType requestType, String message) {
    }

    @Override
    public void onPaymentMethodsChanged() {
    }

    @Override
    public void onMethodsReady() {
    }
}
