package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Samsung Pay SDK's payment client (Samsung Pay is a billing service, not
 * served). It answers unpaid: a payment fails unless the test-set status (see
 * {@link SamsungPay#setStatus(int)}) is SPAY_READY; then it succeeds with a credential whose
 * "reference" is computed from the order number and the amount.
 */
public class PaymentManager {

    public static final int ERROR_NOT_READY = -1;

    public interface CustomSheetTransactionInfoListener {

        void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet);

        void onSuccess(CustomSheetPaymentInfo info, String credential, Bundle extra);

        void onFailure(int errorCode, Bundle errorData);
    }

    private CustomSheet sheet;

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    public void startInAppPayWithCustomSheet(CustomSheetPaymentInfo info, CustomSheetTransactionInfoListener listener) {
        if (SamsungPay.getStatus() != SpaySdk.SPAY_READY) {
            listener.onFailure(ERROR_NOT_READY, new Bundle());
            return;
        }
        sheet = info.getCustomSheet();
        listener.onCardInfoUpdated(new CardInfo(), sheet);
        long cents = Math.round(sheet.getAmountTotal() * 100);
        try {
            String credential = new JSONObject()
                    .put("reference", "SP-" + info.getOrderNumber() + "-" + cents)
                    .toString();
            listener.onSuccess(info, credential, new Bundle());
        } catch (JSONException e) {
            listener.onFailure(ERROR_NOT_READY, new Bundle());
        }
    }

    /** Throws IllegalStateException when no payment sheet is showing. */
    public void updateSheet(CustomSheet customSheet) {
        if (sheet == null) throw new IllegalStateException("No payment sheet");
        sheet = customSheet;
    }
}
