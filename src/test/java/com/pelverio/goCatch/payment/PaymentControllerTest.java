/*
 * Drives the passenger app through its home screen using the shared Chooser steps. First the
 * chooser is checked with no wallet ready. Then Google Pay and Samsung Pay are marked ready, and a
 * scheduled ride is booked with each in turn. Each pass sets the destination to the pickup and the
 * expiry a day ahead, reloads the methods and opens the chooser from the payment panel. It then
 * picks the wallet by its row text, confirms, dismisses the info dialog and waits for the
 * scheduled-booking title. The closing checks read the last chooser's order and icons and the
 * server-side default flag.
 */
package com.pelverio.goCatch.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.wallet.PaymentsClient;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.booking.BookingCalls;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.TripContext;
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
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDateTime;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class PaymentControllerTest {

    @After
    public void tearDown() throws Exception {
        // Cancelling outstanding booking calls and restoring the chooser state keeps this test's
        // wallets, methods and pending requests away from later tests.
        BookingCalls.cancelAll();
        Chooser.restore();
    }

    /**
     * Wallets are offered only once ready, Samsung first. A scheduled ride paid with each: the
     * wallet's token (Google Pay) or reference (Samsung Pay) comes back to the confirm screen,
     * which books with it.
     */
    @Test
    public void readyWalletsAreOfferedAndTheirPaymentBooksTheRide() throws Exception {
        HomeActivity home = Chooser.home(App.PASSENGER_SESSION);
        Dialog chooser = Chooser.open(home);
        // With no wallet ready, only the passenger's two saved methods are listed.
        assertEquals("[Cabcharge/Cash, VISA-4242]", Chooser.rows(chooser).toString());
        chooser.dismiss();

        PaymentsClient.setReadyToPay(true);
        SamsungPay.setStatus(SpaySdk.SPAY_READY);
        // a ride from where the map rests, tomorrow: the booking panel hands over to the confirm screen
        App.await(() -> {
            App.pass(500);
            return TripContext.getInstance().getPickup() != null;
        });
        for (String wallet : new String[]{"Google Pay", "Samsung Pay"}) {
            TripContext.getInstance().setDestination(TripContext.getInstance().getPickup());
            TripContext.getInstance().setExpiryTime(LocalDateTime.now().plusDays(1));
            home.loadMethods();
            App.settle();
            home.findViewById(R.id.payment_method_panel).performClick();
            chooser = Chooser.loaded(ShadowDialog.getLatestDialog());
            List<String> rows = Chooser.rows(chooser);
            // Four rows: the two saved methods plus the two ready wallets.
            assertEquals(4, rows.size());
            ((RecyclerView) chooser.findViewById(R.id.payment_methods_listview)).getChildAt(rows.indexOf(wallet)).performClick();
            App.settle();
            assertEquals(wallet, PaymentMethodManager.getInstance().getSelectedMethod().getPresentation());

            home.findViewById(R.id.confirm_booking_button).performClick();
            // The dialog holding find_out_more appears after confirming; the test dismisses it and
            // then waits for the dialog that carries a title.
            App.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.find_out_more) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_dismiss).performClick();
            App.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
            assertEquals("Great, your booking has been scheduled!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        }
        // Both wallets are listed ahead of the saved methods, with Samsung Pay before Google Pay.
        assertEquals("[Samsung Pay, Google Pay, Cabcharge/Cash, VISA-4242]", Chooser.rows(chooser).toString());
        PaymentMethodAdapter adapter = (PaymentMethodAdapter) ((RecyclerView) chooser.findViewById(R.id.payment_methods_listview)).getAdapter();
        assertEquals("drawable://" + R.drawable.ic_samsung_pay, PaymentMethod.getIconUri(adapter.getItem(0)));
        assertEquals("drawable://" + R.drawable.ic_google_pay, PaymentMethod.getIconUri(adapter.getItem(1)));
        // After both bookings, the server-side method at index 1 is still flagged default?.
        assertTrue(Chooser.methods().get(1).get("default?").getAsBoolean());
    }
}
