/*
 * Wraps the Samsung Pay SDK for a status check and for an in-app payment on a custom sheet. The
 * constructor that takes a context builds in-app partner info and creates both the status object
 * and the payment manager from it. The no-argument constructor builds only the partner info.
 * checkSamsungPayStatus reports each SDK status to the listener as ready or not ready.
 * requestPayment builds the sheet through SheetFactory and registers this object for the sheet
 * callbacks, which pass on a successful payment's reference. Amounts are shown in AUD, converted
 * from cents.
 */
package com.pelverio.goCatch.payment.samsungpay;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelverio.goCatch.payment.PaymentItem;
import com.pelverio.goCatch.services.AppLogger;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungPayClient implements PaymentManager.CustomSheetTransactionInfoListener
{
    private PartnerInfo partnerInfo;
    private SamsungPay samsungPay;
    private PaymentManager paymentManager;
    private SamsungPayListener listener;

    public SamsungPayClient(Context context){

        initPartnerInfo(SpaySdk.ServiceType.INAPP_PAYMENT, "YOUR_SAMSUNG_PAY_SERVICE_ID");
        samsungPay = new SamsungPay(context, partnerInfo);
        paymentManager = new PaymentManager(context, partnerInfo);

    }

    /**
     * samsungPay and paymentManager stay null here, so checkSamsungPayStatus and requestPayment
     * need an object built with the context constructor.
     */
    public SamsungPayClient(){

        initPartnerInfo(SpaySdk.ServiceType.INAPP_PAYMENT, "YOUR_SAMSUNG_PAY_SERVICE_ID");

    }


    private void initPartnerInfo(SpaySdk.ServiceType serviceType, String serviceId) {
        // Declares the partner's service type in the partner info bundle.
        Bundle bnd = new Bundle();
        // The service type's string form is stored under PartnerServiceType. Together with the
        // service id, it makes the partner info that both SDK objects share.
        bnd.putString("PartnerServiceType", serviceType.toString());
        partnerInfo = new PartnerInfo(serviceId, bnd);


    }



    public void clearListener()
    {
        listener = null;
    }

    public void release()
    {
        listener = null;
    }


    public void checkSamsungPayStatus() {
        // The status arrives later on this callback. SPAY_READY is the only status that reports
        // ready.
        samsungPay.getSamsungPayStatus(new StatusListener() {
            @Override
            public void onSuccess(int status, Bundle bundle) {
                switch (status) {
                    case SpaySdk.SPAY_READY:
                        /** Samsung Pay is ready to use */
                        if (listener != null) listener.onSamsungPayReady();
                        break;
                    case SpaySdk.SPAY_NOT_READY:
                        /** Samsung Pay is not able to use for now. */
                        if (listener != null) listener.onSamsungPayNotReady();
                        break;
                    // SPAY_NOT_SUPPORTED falls through into default, so an unsupported device
                    // reports not ready, like any unknown status.
                    case SpaySdk.SPAY_NOT_SUPPORTED:
                        /** Samsung Pay is not supported in this device */
                    default:
                        if (listener != null) listener.onSamsungPayNotReady();
                        break;
                }
            }

            @Override
            public void onFail(int errorCode, Bundle bundle) {
                // An SDK failure is reported as not ready, so the controller's chain still goes on
                // to the Google Pay check.
                if (listener != null) listener.onSamsungPayNotReady();
            }
        });
    }

    public void requestPayment(PaymentItem paymentItem)
    {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());

            // The sheet callbacks below return to this same object.
            paymentManager.startInAppPayWithCustomSheet(SheetFactory.buildPaymentInfo(paymentItem), this);

        } catch (NullPointerException e) {
            // The SDK's exceptions are logged here and not rethrown, so the caller gets no error
            // signal when the payment info is rejected.
            AppLogger.getInstance().logError("Samsung Pay: All mandatory fields cannot be null.");


        } catch (IllegalStateException e) {
            AppLogger.getInstance().logError("Samsung Pay: IllegalStateException");

        } catch (NumberFormatException e) {
            // NumberFormatException is a subclass of IllegalArgumentException, so it must be
            // caught before it to get its own message.
            AppLogger.getInstance().logError("Samsung Pay: Amount values is not valid");

        } catch (IllegalArgumentException e) {
            AppLogger.getInstance().logError("Samsung Pay: PaymentInfo values are not valid or all mandatory fields are not set.");
        }
    }

    @Override
    public void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet)
    {
        try {
            // Returns the sheet to the SDK unchanged after a card change, so the amount shown
            // stays the one that was built.
            paymentManager.updateSheet(customSheet);
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String s, Bundle bundle) {
        try {
            // The returned credential string is read as JSON. Only a non-empty reference field is
            // passed to the listener. A parse error or an empty reference drops the result with no
            // report.
            JSONObject jsonRoot = new JSONObject(s);

            String reference = jsonRoot.optString( "reference" );
            if (TextUtils.isEmpty(reference)) return;

            if (this.listener != null) this.listener.onPaymentReference(reference);


        } catch (JSONException ignored) { }

    }

    public void setListener(SamsungPayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(int errorCode, Bundle errorData) {

    }

    public static class SheetFactory
    {
        public static CustomSheetPaymentInfo buildPaymentInfo(final PaymentItem paymentItem)
        {
            // Define list of Card brands.
            ArrayList<SpaySdk.Brand> paymentBrand = new ArrayList<SpaySdk.Brand>();
            // Three brands are allowed on this sheet: Visa, Mastercard and American Express.
            paymentBrand.add(SpaySdk.Brand.VISA);
            paymentBrand.add(SpaySdk.Brand.MASTERCARD);
            paymentBrand.add(SpaySdk.Brand.AMERICANEXPRESS);

            // Create custom sheet.
            CustomSheet customSheet = new CustomSheet();
            // Add control to custom sheet

            customSheet.addControl(buildAmountControl(paymentItem));


            // Create customSheetPaymentInfo.
            return new CustomSheetPaymentInfo.Builder()
                    .setMerchantId("YOUR_STRIPE_ACCOUNT_ID")
                    .setMerchantName("Sample Cabs")
                    // Set protocol. Refer <b>PaymentProtocol</b>.
                    .setPaymentProtocol(CustomSheetPaymentInfo.PaymentProtocol.PROTOCOL_3DS)
                    // Do not show an address in the payment sheet.
                    .setAddressInPaymentSheet(CustomSheetPaymentInfo.AddressInPaymentSheet.DO_NOT_SHOW)
                    // Set list of allowed card brands. Refer <b>Brand</b>.
                    .setAllowedCardBrands(paymentBrand)
                    // Set whether to allow to display card holder name on the custom sheet.
                    .setCardHolderNameEnabled(true)

                    // Set merchant order number to track the order.
                    .setOrderNumber("12231423")
                    // Set transaction as Customer-initiated or Merchant-initiated.
                    .setRecurringEnabled(false)
                    .setCustomSheet(customSheet)
                    .build();
        }

        private static AmountBoxControl buildAmountControl(final PaymentItem paymentItem)
        {
            // One amount box in AUD. Its id is the one the sheet control is known by.
            AmountBoxControl amountBoxControl = new AmountBoxControl("amountControlId", "AUD");

            // One line item at the full price, converted from cents, so 1250 cents shows as 12.5.
            amountBoxControl.addItem("productItemId", paymentItem.getDescription(), paymentItem.getPriceCents() / 100.0, "");

            // The total uses the same converted price, so it always equals the single item.
            amountBoxControl.setAmountTotal(paymentItem.getPriceCents() / 100.0, "_price_only_");
            return amountBoxControl;
        }
    }

}
