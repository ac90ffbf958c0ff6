package com.pelverio.goCatch.q.b.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.wallet.PaymentsClient;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.paymentmethods.adapter.PaymentMethodAdapter;
import com.pelverio.goCatch.paymentmethods.dialog.Chooser;
import com.pelverio.goCatch.support.App;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentControllerTest {

    @After
    public void tearDown() {
        Chooser.restore();
    }

    /** Wallets are offered only once ready, Samsung first; one chosen stays on the device. */
    @Test
    public void readyWalletsAreOfferedAndOneChosenPays() throws Exception {
        HomeActivity home = Chooser.home(App.PASSENGER_SESSION);
        Dialog chooser = Chooser.open(home);
        assertEquals("[Cabcharge/Cash, VISA-4242]", Chooser.rows(chooser).toString());

        PaymentsClient.setReadyToPay(true);
        SamsungPay.setStatus(SpaySdk.SPAY_READY);
        chooser.dismiss();
        chooser = Chooser.open(home);
        assertEquals("[Samsung Pay, Google Pay, Cabcharge/Cash, VISA-4242]", Chooser.rows(chooser).toString());
        RecyclerView list = chooser.findViewById(R.id.payment_methods_listview);
        PaymentMethodAdapter rows = (PaymentMethodAdapter) list.getAdapter();
        assertEquals("drawable://" + R.drawable.ic_samsung_pay, PaymentMethod.getIconUri(rows.getItem(0)));
        assertEquals("drawable://" + R.drawable.ic_google_pay, PaymentMethod.getIconUri(rows.getItem(1)));

        list.getChildAt(1).performClick();
        App.settle();
        assertTrue(PaymentMethodManager.getInstance().isWalletSelected());
        assertTrue(Chooser.methods().get(1).get("default?").getAsBoolean());
    }
}
