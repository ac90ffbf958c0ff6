/*
 * Gathers the wallets the device can use into one shared list and reports that list to a single
 * listener. initialize creates both wallet clients, empties the list and starts only the Samsung
 * Pay status check. Either Samsung Pay outcome then starts the Google Pay readiness check, and
 * either Google Pay outcome hands the list to the listener. The checks therefore run in a fixed
 * order, and the listener hears the result only after both are known. One lazily created instance
 * keeps the clients, the list and the listener across screens.
 */
package com.pelverio.goCatch.payment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.payment.googlepay.GooglePayClient;
import com.pelverio.goCatch.payment.googlepay.GooglePayListener;
import com.pelverio.goCatch.payment.samsungpay.SamsungPayClient;
import com.pelverio.goCatch.payment.samsungpay.SamsungPayListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentController implements GooglePayListener,SamsungPayListener {


    public interface PaymentMethodsListener {
        void onPaymentMethodsLoaded(List<PaymentMethod> paymentMethodList);


    }

    GooglePayClient googlePayClient;
    SamsungPayClient samsungPayClient;
    List<PaymentMethod> paymentMethods = new ArrayList<>();

    PaymentMethodsListener listener;


    private static PaymentController instance;
    /**
     * Creates the instance on the first call and returns that same object, with its list and
     * listener, on every later call.
     */
    public static PaymentController getInstance() {
        if (instance == null) {
            instance = new PaymentController();
        }

        return instance;
    }

    public void setListener(PaymentMethodsListener listener)
    {
        this.listener = listener;
    }

    public void initialize(Context context)
    {
        samsungPayClient = new SamsungPayClient(context);
        // Emptying the list here means a repeated initialize, for example through attachActivity,
        // starts from nothing instead of adding the same wallet a second time.
        paymentMethods.clear();
        googlePayClient = new GooglePayClient(context);
        googlePayClient.setListener(this);
        samsungPayClient.setListener(this);
        // Only the Samsung Pay check starts here. The Google Pay check is chained from its
        // callbacks, so Samsung Pay is already in the list before Google Pay is checked.
        samsungPayClient.checkSamsungPayStatus();




    }

    /**
     * Reruns the wallet checks for the given activity; the listener hears the result.
     */
    public void attachActivity(FragmentActivity activity)
    {
        initialize(activity);
    }

    @Override
    public void onGooglePayReady() {
        PaymentMethod googlePay = new PaymentMethod();
        googlePay.setType(PaymentMethod.PaymentType.GOOGLE_PAY);
        googlePay.setPresentation("Google Pay");
        paymentMethods.add(googlePay);
        // A device that supports both wallets lists Samsung Pay first and Google Pay second. The
        // listener gets the controller's own list object.
        if (this.listener != null) this.listener.onPaymentMethodsLoaded(paymentMethods);

    }

    @Override
    public void onGooglePayNotReady() {
        if (this.listener != null) this.listener.onPaymentMethodsLoaded(paymentMethods);

    }

    @Override
    public void onSamsungPayReady() {
        PaymentMethod samsungPay = new PaymentMethod();
        samsungPay.setPresentation("Samsung Pay");
        samsungPay.setType(PaymentMethod.PaymentType.SAMSUNG_PAY);
        paymentMethods.add(samsungPay);
        // The Samsung Pay callbacks never call the listener themselves. They always go on to the
        // Google Pay check, whose callbacks finish the chain.
        googlePayClient.checkReadyToPay();

    }

    @Override
    public void onSamsungPayNotReady() {
        googlePayClient.checkReadyToPay();

    }


    public void clearListener()
    {
        this.listener = null;
    }

    public void release()
    {
        if (googlePayClient != null) googlePayClient.release();
        // After this, a check that is still running finds no listener and reports nothing.
        clearListener();
        if (samsungPayClient != null) samsungPayClient.release();
    }


    @Override
    public void onPaymentReference(String reference) {

    }
}
