/*
 * Collects the card fields, checks that they are filled in with a digit-only expiry, then hands
 * them to PaymentMethodManager along the path chosen by useStripe. The manager answers later
 * through the PaymentListener callbacks, which are registered only between onResume and onPause,
 * so a reply that arrives while the screen is paused is not seen here. While a request runs, the
 * save button is disabled and a progress bar shows; a failure of one of the three card request
 * types restores the button and shows the message.
 */
package com.pelverio.goCatch.addpayment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelverio.goCatch.GoCatchFragmentActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.payment.PaymentMethodManager;

/**
 * Card entry screen. A card goes through Stripe unless the extra "use_stripe" is false (Diners
 * Club), in which case it is encrypted and added through eWAY. The screen finishes with RESULT_OK
 * once PaymentMethodManager reports the card added; a failure is shown and the form stays.
 */
public class AddCardActivity extends GoCatchFragmentActivity implements View.OnClickListener, PaymentMethodManager.PaymentListener {

    private EditText numberField;
    private EditText nameField;
    private EditText monthField;
    private EditText yearField;
    private EditText cvcField;
    private RadioButton businessOption;
    private Button saveButton;
    private ProgressBar progressBar;
    private TextView errorText;
    /**
     * Set once in onCreate from the intent; it picks both the title and the request path.
     */
    private boolean useStripe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_activity);

        // Defaults to true, so an intent without the extra takes the Stripe path.
        useStripe = getIntent().getBooleanExtra("use_stripe", true);
        getSupportActionBar().setTitle(useStripe ? R.string.add_card_title : R.string.add_diners_card_title);

        numberField = (EditText) findViewById(R.id.card_number);
        nameField = (EditText) findViewById(R.id.card_name);
        monthField = (EditText) findViewById(R.id.card_expiry_month);
        yearField = (EditText) findViewById(R.id.card_expiry_year);
        cvcField = (EditText) findViewById(R.id.card_cvc);
        businessOption = (RadioButton) findViewById(R.id.card_use_business);
        progressBar = (ProgressBar) findViewById(R.id.add_card_progress);
        errorText = (TextView) findViewById(R.id.add_card_error);
        saveButton = (Button) findViewById(R.id.save_card_button);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PaymentMethodManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PaymentMethodManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Spaces and dashes are stripped, so "4242 4242-4242 4242" becomes "4242424242424242".
        String number = numberField.getText().toString().replaceAll("[\\s-]", "");
        String name = nameField.getText().toString().trim();
        String month = monthField.getText().toString().trim();
        String year = yearField.getText().toString().trim();
        String cvc = cvcField.getText().toString().trim();

        // Only digit counts are checked: month "7" and year "2026" pass, "July" fails, and a month
        // such as 13 still passes. Because both must be all digits, the parseInt calls below only
        // ever see digits.
        if (number.isEmpty() || name.isEmpty() || !month.matches("\\d{1,2}") || !year.matches("\\d{2,4}") || cvc.isEmpty()) {
            showError(getString(R.string.add_card_incomplete));
            return;
        }

        PaymentMethod.PrimaryUse primaryUse = businessOption.isChecked() ? PaymentMethod.PrimaryUse.BUSINESS : PaymentMethod.PrimaryUse.PERSONAL;
        // Shown before the request starts, so the disabled button cannot send a second request
        // while this one runs.
        showProgress(true);
        if (useStripe) {
            PaymentMethodManager.getInstance().createStripeToken(number, name, Integer.parseInt(month), Integer.parseInt(year), cvc, primaryUse);
        } else {
            // The label keeps the last four digits, so "...1234" gives "DINERS-1234"; Math.max
            // keeps a number shorter than four digits whole instead of giving a negative index.
            String label = "DINERS-" + number.substring(Math.max(0, number.length() - 4));
            PaymentMethodManager.getInstance().encryptAndAddEwayCard(number, name, month, year, label, cvc, primaryUse);
        }
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        saveButton.setEnabled(!show);
        if (show) errorText.setVisibility(View.GONE);
    }

    private void showError(String message) {
        showProgress(false);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Failures of any other request type are ignored, leaving the progress bar and the button as
     * they are.
     */
    @Override
    public void onRequestFailed(ApiClient.RequestType requestType, String message) {
        switch (requestType) {
            case stripeCreateTokenRequest:
            case addStripeCard:
            case addEwayCard:
                showError(message);
                break;
        }
    }

    /**
     * Any added type finishes the screen with RESULT_OK; the type is not compared with the card
     * entered here.
     */
    @Override
    public void onMethodTypeAdded(PaymentMethod.PaymentType type) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPaymentMethodsChanged() {
    }

    @Override
    public void onMethodsReady() {
    }
}
