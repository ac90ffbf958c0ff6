/*
 * Shows the stored first name and passenger mobile number and routes two buttons: one starts the
 * mobile verification flow, the other closes this screen with a custom result code for the caller
 * to act on. Both fields are read again in onResume, so a number changed in the verification
 * screen shows on return.
 */
package com.pelverio.goCatch.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelverio.goCatch.GoCatchFragmentActivity;
import com.pelverio.goCatch.MobileVerificationInformationActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;

/**
 * The passenger's account: name and mobile number. The number is changed through
 * MobileVerificationInformationActivity; "Payment methods" returns 437370, on which HomeActivity
 * opens its payment method dialog.
 */
public class AccountActivity extends GoCatchFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        setActionBarTitle(getString(R.string.account_title));
        findViewById(R.id.account_change_mobile).setOnClickListener(this);
        findViewById(R.id.account_payment_methods).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.account_name)).setText(Settings.getInstance().firstName());
        ((TextView) findViewById(R.id.account_mobile)).setText(Settings.getInstance().passengerMobileNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_change_mobile:
                // Request code 8173; the name and number shown are refreshed by onResume on
                // return, not read from the returned result.
                startActivityForResult(new Intent(this, MobileVerificationInformationActivity.class), 8173);
                break;
            case R.id.account_payment_methods:
                // The result is set before finish() so that it is delivered to the calling
                // activity.
                setResult(437370);
                finish();
                break;
        }
    }
}
