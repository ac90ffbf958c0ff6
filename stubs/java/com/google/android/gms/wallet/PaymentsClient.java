/*
 * Stand-in for Google Pay's client (Google Pay is a billing service; the wallet API is not
 * served). It answers unpaid: isReadyToPay is false and loadPaymentData fails, unless a test's own
 * call to setReadyToPay(true) makes the wallet ready; then a payment yields a gateway token whose
 * id is computed from the request's total price.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {

    static final int STATUS_NOT_READY = 405;

    private static boolean ready;

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /** For tests only: whether the device's wallet can pay. */
    public static void setReadyToPay(boolean value) {
        ready = value;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(ready);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!ready) {
            return Tasks.forException(new ApiException(new Status(STATUS_NOT_READY, "Google Pay is not available")));
        }
        try {
            JSONObject info = new JSONObject(request.json).getJSONObject("transactionInfo");
            long cents = Math.round(Double.parseDouble(info.getString("totalPrice")) * 100);
            String token = new JSONObject().put("id", "tok_gpay_" + environment + "_" + cents).toString();
            JSONObject data = new JSONObject()
                    .put("apiVersion", 2)
                    .put("paymentMethodData", new JSONObject()
                            .put("type", "CARD")
                            .put("tokenizationData", new JSONObject()
                                    .put("type", "PAYMENT_GATEWAY")
                                    .put("token", token)));
            return Tasks.forResult(new PaymentData(data.toString()));
        } catch (JSONException | NumberFormatException e) {
            return Tasks.forException(new ApiException(new Status(8, "Invalid payment request")));
        }
    }
}
