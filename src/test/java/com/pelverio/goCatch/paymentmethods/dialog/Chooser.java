package com.pelverio.goCatch.paymentmethods.dialog;


import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.paymentmethods.adapter.PaymentMethodAdapter;
import com.pelverio.goCatch.payment.PaymentController;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.stripe.android.Stripe;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.Accounts;
import server.Payments;

/**
 * Steps the payment tests share: the passenger's home screen from the app's start, the payment
 * chooser as the account menu opens it, and, after each test, the passenger's saved methods and
 * the billing stand-ins as they were.
 */
public final class Chooser {
    private static final List<JsonObject> saved = new ArrayList<>();

    private Chooser() {
    }

    /** The server's methods of the seed passenger (the server runs), kept as they were for {@link #restore}. */
    public static List<JsonObject> methods() {
        List<JsonObject> methods = Payments.of(Accounts.bySession(App.PASSENGER_SESSION));
        if (saved.isEmpty())
            methods.forEach(m -> saved.add(m.deepCopy()));
        return methods;
    }

    /** Starts the app signed in with that session (the seed passenger's, mostly) and returns its home screen. */
    public static HomeActivity home(String session) throws Exception {
        App.host();
        methods();
        // a new process has no payment store yet
        PaymentMethodManager.clearInstance();
        App.restoreSession(session);
        HomeActivity home = (HomeActivity) App.start();
        App.pass(1500);
        return home;
    }

    /** Account, then Payment methods: the chooser home opens on that result, once it has loaded. */
    public static Dialog open(HomeActivity home) throws Exception {
        Ui.drawer(home, home.getString(R.string.menu_Account));
        Activity account = App.follow(home);
        account.findViewById(R.id.account_payment_methods).performClick();
        Ui.result(account, home);
        return loaded(ShadowDialog.getLatestDialog());
    }

    /** Waits until the chooser's list has loaded and is laid out (on the next frame). */
    public static Dialog loaded(Dialog dialog) throws Exception {
        SwipeRefreshLayout refresh = dialog.findViewById(R.id.swipe_layout);
        App.await(() -> !refresh.isRefreshing());
        App.settle();
        App.pass(50);
        return dialog;
    }

    /** The presentations the chooser lists, in order. */
    public static List<String> rows(Dialog dialog) {
        PaymentMethodAdapter adapter = (PaymentMethodAdapter) ((RecyclerView) dialog.findViewById(R.id.payment_methods_listview)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            rows.add(adapter.getItem(i).getPresentation());
        return rows;
    }

    /**
     * Puts the passenger's methods, the trip and every billing stand-in back as they were, and
     * leaves no payment store or wallet check that still calls this test's screens.
     */
    public static void restore() {
        PaymentController.getInstance().release();
        List<JsonObject> methods = methods();
        methods.clear();
        saved.forEach(m -> methods.add(m.deepCopy()));
        Payments.setAccepting(false);
        Stripe.setAccepting(false);
        com.fenlazo.payment.sdk.b.a_2.setAccepting(false);
        PayPalFuturePaymentActivity.setAccepting(false);
        PaymentsClient.setReadyToPay(false);
        SamsungPay.setStatus(SpaySdk.SPAY_NOT_READY);
    }
}
