package com.pelverio.goCatch.q.b.payment;

import android.os.Looper;

import com.google.android.gms.wallet.PaymentsClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device wallets: only a wallet that reports ready is offered. */
@RunWith(RobolectricTestRunner.class)
public class PaymentControllerTest {

    private List<PaymentMethod> check() {
        final List<List<PaymentMethod>> loaded = new ArrayList<>();
        PaymentController.getInstance().setListener(new PaymentController.PaymentMethodsListener() {
            @Override
            public void onPaymentMethodsLoaded(List<PaymentMethod> paymentMethodList) {
                loaded.add(new ArrayList<>(paymentMethodList));
            }
        });
        PaymentController.getInstance().initialize(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());
        return loaded.get(0);
    }

    @After
    public void tearDown() {
        PaymentController.getInstance().release();
        PaymentsClient.setReadyToPay(false);
        SamsungPay.setStatus(SpaySdk.SPAY_NOT_READY);
    }

    @Test
    public void readyWalletsAreOfferedSamsungFirst() {
        PaymentsClient.setReadyToPay(true);
        SamsungPay.setStatus(SpaySdk.SPAY_READY);
        List<PaymentMethod> wallets = check();
        assertEquals(2, wallets.size());
        assertEquals(PaymentMethod.PaymentType.SAMSUNG_PAY, wallets.get(0).getType());
        assertEquals(PaymentMethod.PaymentType.GOOGLE_PAY, wallets.get(1).getType());
    }

    @Test
    public void readyGooglePayChargesTheItemAndTheResultYieldsTheToken() {
        PaymentsClient.setReadyToPay(true);
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(ResultActivity.class).setup().get();
        new com.pelverio.goCatch.q.b.payment.googlepay.GooglePayClient(activity)
                .requestPayment(new PaymentItem().setDescription("Trip").setPriceCents(1250), activity);
        shadowOf(Looper.getMainLooper()).idle();
        ResultActivity result = (ResultActivity) activity;
        assertEquals(25289, result.requestCode);
        String token = com.pelverio.goCatch.q.b.payment.googlepay.GooglePayClient.parsePaymentResult(result.resultCode, result.data);
        assertNotNull(token);
        assertTrue(token, token.endsWith("_1250"));
    }

    public static class ResultActivity extends android.app.Activity {
        int requestCode;
        int resultCode;
        android.content.Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
