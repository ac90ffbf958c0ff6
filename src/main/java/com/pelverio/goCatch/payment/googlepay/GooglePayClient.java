/*
 * Wraps the Google Pay payments client for two tasks: checking whether the device can pay by card,
 * and opening the payment sheet for an item. Both requests are JSON built from small static
 * builders. These add a base with API version 2.0 and a card method with networks and auth
 * methods. The payment request also gets stripe tokenization, transaction info and merchant info.
 * The readiness result goes to the listener. The payment result goes back to the calling activity
 * under a fixed request code, and parsePaymentResult turns it into a stripe token id.
 * AppEnvironment.isDevelopment chooses both the wallet environment and which stripe key is used.
 */
package com.pelverio.goCatch.payment.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.payment.PaymentItem;
import com.pelverio.goCatch.services.AppLogger;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.stripe.android.model.Token;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayClient {



    /**
     * AutoResolveHelper delivers the sheet's outcome to the given activity's result callback
     * tagged with this code.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 25289;
    /**
     * Computed once when the class loads, so every client created afterwards uses the same
     * environment.
     */
    private static final int environment = AppEnvironment.isDevelopment() ? WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION;


    PaymentsClient paymentsClient;
    private GooglePayListener listener;




    public GooglePayClient(Context context)
    {
        // Each client holds its own wallet client for the chosen environment. release sets this
        // field to null, so the client must not be used after release.
        paymentsClient = Wallet.getPaymentsClient(context, new Wallet.WalletOptions.Builder().setEnvironment(environment).build());
    }

    public GooglePayClient setListener(GooglePayListener listener) {
        this.listener = listener;
        return this;
    }


    //region Checking if Google Pay is ready - Start

    /**
     * Determine the user's ability to pay with a payment method
     *
     * OnCompleteListener to be triggered when the result of the call is known.
     */



    /**
     * Check if google pay is ready to pay
     */
    public void checkReadyToPay() {

        // The readiness request lists the card method without tokenization. The payment request
        // adds tokenization.
        IsReadyToPayRequest request = createIsReadyToPayRequest();

        Task<Boolean> task = paymentsClient.isReadyToPay(request);

        // Nothing is returned here. The outcome arrives later on the listener built below.
        task.addOnCompleteListener(createReadyToPayListener());


    }


    public void clearListener()
    {
        this.listener = null;
    }

    public void release()
    {
        listener = null;
        paymentsClient = null;
    }

    private OnCompleteListener<Boolean> createReadyToPayListener()
    {
        return new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task)
            {
                try {
                    // getResult throws a failed task's error as ApiException. The catch below
                    // reports that as not ready, so the listener gets exactly one outcome either
                    // way.
                    boolean result =
                            task.getResult(ApiException.class);




                    // If clearListener or release has run first, the result is dropped with no
                    // report.
                    if (listener != null)
                    {
                        if (result)
                        {
                            listener.onGooglePayReady();
                        }
                        else
                        {
                            listener.onGooglePayNotReady();
                        }
                    }

                } catch(ApiException exception) {
                    AppLogger.getInstance().logError("Api Exception " + exception.getLocalizedMessage());

                    if (listener != null)
                    {
                        listener.onGooglePayNotReady();
                    }

                }
            }
        };
    }



    /**
     * Create an isReadyToPayRequest with the allowed cards
     * @return IsReadyToPayRequest
     */

    private IsReadyToPayRequest createIsReadyToPayRequest() {
      // Serialises the JSON and lets the wallet library parse it back into a request object.
      return IsReadyToPayRequest.fromJson(buildIsReadyToPayJson().toString());
    }
    //endregion


    //region Pay Intent

    /**
     * Request payment for the item passed
     * @param paymentItem - item to pay for
     * @param activity - any activity that will receive the result
     */
    public void requestPayment(PaymentItem paymentItem,Activity activity)
    {
        // The price is converted from cents at this point, so 2550 cents is sent as 25.5 dollars.
        PaymentDataRequest request = createPaymentDataRequest(paymentItem.getPriceInDollars());
        if (request  != null)
        {
            Task<PaymentData> task = paymentsClient.loadPaymentData(request);
            // resolveTask shows whatever the sheet needs and returns the outcome to the activity
            // under LOAD_PAYMENT_DATA_REQUEST_CODE.
            AutoResolveHelper.resolveTask(task, activity, LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    /**
     * Method to build payment data request
     * @param priceInDollars - Price of the item to pay for
     * @return a Payment data request
     */
    private PaymentDataRequest createPaymentDataRequest(double priceInDollars)
    {
        return PaymentDataRequest.fromJson(buildPaymentDataJson(priceInDollars).toString());
    }

    //endregion
    //region Parameters and method to configure the Google pay api. We reuse stripe's support here


    private static JSONArray allowedCardNetworks() {
        // These networks are accepted by both the readiness request and the payment request,
        // because both build on cardPaymentMethod.
        return new JSONArray()
                .put("AMEX")
                .put("DISCOVER")
                .put("JCB")
                .put("MASTERCARD")
                .put("VISA");
    }

    private static JSONArray allowedAuthMethods() {
        return new JSONArray()
                .put("PAN_ONLY")
                .put("CRYPTOGRAM_3DS");
    }

    private static JSONObject baseRequest() {
        JSONObject baseRequest = new JSONObject();
        try {
            // Every request object starts here with version 2.0. If the JSON put fails, an empty
            // object is returned instead.
            baseRequest.put("apiVersion", 2);
            baseRequest.put("apiVersionMinor", 0);
        } catch (JSONException e) {
            return new JSONObject();
        }
        return baseRequest;
    }

    private static JSONObject tokenizationSpecification() {
        JSONObject tokenizationSpecification = new JSONObject();
        // Chooses the development or production stripe key resource to match the wallet
        // environment. The key is read through AppUtils.getContext because this builder is static
        // and has no context of its own.
        String key = AppUtils.getContext().getString(AppEnvironment.isDevelopment() ? R.string.stripe_key_dev : R.string.stripe_key_prod);
        try {
            tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
            // Asks Google Pay to tokenize the card for the stripe gateway. The payment result then
            // contains a stripe token, which parsePaymentResult reads.
            tokenizationSpecification.put(
                    "parameters", new JSONObject()
                            .put("gateway", "stripe")
                            .put("stripe:publishableKey", key)
                            .put("stripe:version", "2016-07-06")
            );
        } catch (JSONException e) {
            // do nothing
        }
        return tokenizationSpecification;
    }

    private static JSONObject cardPaymentMethod() {
        JSONObject cardPaymentMethod = new JSONObject();
        try {
            cardPaymentMethod.put("type", "CARD");
            cardPaymentMethod.put(
                    "parameters", new JSONObject()
                            .put("allowedAuthMethods", allowedAuthMethods())
                            .put("allowedCardNetworks", allowedCardNetworks()));
        } catch (JSONException e) {
            // do nothing
        }
        return cardPaymentMethod;
    }

    private static JSONObject cardPaymentMethodWithToken() {
        // Starts from the plain card method and adds only tokenization, so the readiness and
        // payment requests share the same networks and auth methods.
        JSONObject cardPaymentMethod = cardPaymentMethod();
        try {
            cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification());
        } catch (JSONException e) {

        }
        return cardPaymentMethod;
    }

    public static JSONObject buildIsReadyToPayJson() {
        JSONObject isReadyToPayJson = baseRequest();
        try {
            isReadyToPayJson.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod()));
        } catch (JSONException e) {

        }

        return isReadyToPayJson;
    }

    private static JSONObject transactionInfoJson(double priceDollars) {
        JSONObject transactionInfo = new JSONObject();
        try {
            // The price string comes from Double.toString, so 25.5 is sent as "25.5" and 20.0 as
            // "20.0". The price status is always ESTIMATED and the currency is always AUD.
            transactionInfo.put("totalPrice", Double.toString(priceDollars));
            transactionInfo.put("totalPriceStatus", "ESTIMATED");
            transactionInfo.put("currencyCode", "AUD");
        } catch (JSONException e) {

        }
        return transactionInfo;
    }

    private static JSONObject merchantInfoJson() {
        try {
            return new JSONObject()
                    .put("merchantName", "Sample Cabs");
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject buildPaymentDataJson(double priceDollars) {
        // Adds the parts in this order: version base, tokenized card method, transaction info for
        // the given price, and merchant info.
        JSONObject paymentDataRequest = baseRequest();
        try {
            paymentDataRequest.put("allowedPaymentMethods",
                    new JSONArray().put(cardPaymentMethodWithToken()));
            paymentDataRequest.put("transactionInfo", transactionInfoJson(priceDollars));
            paymentDataRequest.put("merchantInfo", merchantInfoJson());
        } catch (JSONException e) {

        }
        return paymentDataRequest;
    }


    //endregion


    public static String parsePaymentResult(int resultCode, Intent data) {
        // Only RESULT_OK and AutoResolveHelper.RESULT_ERROR are handled. Any other code, such as a
        // cancel, returns null.
        switch (resultCode )
        {
            //We were successful
            case Activity.RESULT_OK:
                PaymentData paymentData = PaymentData.getFromIntent(data);
                if (paymentData != null) {
                    String json = paymentData.toJson();
                    try {
                        // Get a token from the returned PaymentData json.
                        JSONObject  jsonRoot = new JSONObject(json);

                        // Follows the path paymentMethodData, then tokenizationData, then token in
                        // the returned JSON, and parses that string as a stripe token. Only the
                        // token's id is returned.
                        JSONObject  paymentMethod = jsonRoot.optJSONObject( "paymentMethodData" );
                        paymentMethod = paymentMethod.optJSONObject("tokenizationData");
                        String token = paymentMethod.optString("token");
                        Token t = Token.fromString(token);
                        // If no token is parsed, execution falls through to the null return below.
                        if (t != null)
                        {
                            return t.getId();
                        }

                    } catch (JSONException e) {
                        AppLogger.getInstance().logError("Problem deserialising data");
                        return null;
                    }

                }


                return null;
            //Handle an error
            case AutoResolveHelper.RESULT_ERROR:
                // The error status is read from the intent and logged. The caller receives only
                // null.
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                AppLogger.getInstance().logError("Google Pay error with status " + status.getStatusCode());
                Log.i("Alex-testing","Status is " + status.getStatus().getStatusCode());
                return null;

        }
        return null;
    }
}
