/*
 * Tests PaymentMethodManager against a FakeNetwork. setUp clears the singleton, installs the
 * network, signs in a session, queues the METHODS answer and creates the manager, which fetches
 * the list. A recording listener turns each callback into a string in heard. setUp waits for the
 * first "changed" and then clears heard, so each test starts after the initial fetch and hears
 * only its own events. Answers are queued in the order requests will be sent, which the delete
 * test relies on.
 */
package com.pelverio.goCatch.payment;

import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.http.support.FakeNetwork;
import com.pelverio.goCatch.support.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The payment-method store's rules the server tests don't reach: what a list keeps, removing the primary, cash in the app. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodManagerTest {

    /**
     * Four methods of different types: cash, a default credit card, a Google Pay entry and an
     * ANDROID_PAY entry. The first test shows that only cash and the card are listed.
     */
    private static final String METHODS = "{\"result\":true,\"data\":{\"paymentMethods\":["
            + "{\"id\":\"1\",\"type\":\"CASH\"},"
            + "{\"id\":\"5\",\"type\":\"CREDIT_CARD\",\"presentation\":\"VISA-1111\",\"default?\":true},"
            + "{\"id\":\"9\",\"type\":\"GOOGLE_PAY\",\"presentation\":\"Google Pay\"},"
            + "{\"id\":\"3\",\"type\":\"ANDROID_PAY\"}]}}";
    /**
     * A successful reply with empty data, queued for calls other than the list fetch.
     */
    private static final String OK = "{\"result\":true,\"data\":{}}";

    private FakeNetwork net;
    private PaymentMethodManager manager;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // An earlier test's HomeActivity leaves its manager behind; getInstance would then fetch nothing.
        PaymentMethodManager.clearInstance();
        net = FakeNetwork.install();
        Settings.getInstance().updateUserData(new JSONObject("{\"sessionId\":\"S1\",\"accountId\":\"77\"}"));
        // Queued before getInstance, because creating the manager sends the list request that
        // consumes this answer.
        net.answer(200, METHODS);
        manager = PaymentMethodManager.getInstance();
        manager.addListener(new PaymentMethodManager.PaymentListener() {
            @Override
            public void onRequestFailed(ApiClient.RequestType requestType, String message) {
                heard.add("failed " + requestType + " " + message);
            }

            @Override
            public void onMethodTypeAdded(PaymentMethod.PaymentType type) {
                heard.add("added " + type);
            }

            @Override
            public void onPaymentMethodsChanged() {
                heard.add("changed");
            }

            @Override
            public void onMethodsReady() {
                heard.add("ready");
            }
        });
        // Waiting for "changed" ensures the fetched list is applied before any test reads it; the
        // clear then drops the setup's own events.
        App.await(() -> heard.contains("changed"));
        heard.clear();
    }

    @After
    public void tearDown() {
        PaymentMethodManager.clearInstance();
    }

    @Test
    public void fetchedMethodsKeepTheDefaultAndLeaveWalletsAndUnknownTypesOutOfTheList() {
        // Request 0 is the list fetch from setUp.
        assertEquals("https://127.0.0.1/api/v1/payments", net.requests.get(0).url().toString());
        // The method marked default? in the reply is the one selected after the fetch.
        assertEquals("5", manager.getSelectedMethod().getId());
        List<PaymentMethod> shown = manager.buildPaymentMethodList(new ArrayList<PaymentMethod>());
        // Only cash and the card are kept; the GOOGLE_PAY and ANDROID_PAY entries are left out of
        // the list.
        assertEquals(2, shown.size());
        // Cash has no presentation in the JSON, yet it is shown as Cabcharge/Cash.
        assertEquals("Cabcharge/Cash", shown.get(0).getPresentation());
        assertEquals("VISA-1111", shown.get(1).getPresentation());
        assertTrue(!manager.hasOnlyCashMethod() && !manager.hasNoMethods());
    }

    @Test
    public void removingTheDefaultSelectsAnotherMethodFirstThenRefreshes() throws Exception {
        PaymentMethod card = manager.getSelectedMethod();
        // set-primary and remove are issued in that order; sending each as it is issued keeps that
        // order on the wire, where two request threads would race
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One answer for each request the delete sends: set-primary, remove, then the refreshed
        // list.
        net.answer(200, OK).answer(200, OK).answer(200, METHODS);
        manager.deletePaymentMethod(card);
        // Four requests counting setUp's fetch at index 0; the "changed" event comes from the
        // refresh.
        App.await(() -> net.requests.size() >= 4 && heard.contains("changed"));

        // The cash method (id 1) is made primary before the card (id 5) is removed.
        assertEquals("https://127.0.0.1/api/v1/payments/set-primary/1", net.requests.get(1).url().toString());
        assertEquals("https://127.0.0.1/api/v1/payments/remove/5", net.requests.get(2).url().toString());
        assertEquals("https://127.0.0.1/api/v1/payments", net.requests.get(3).url().toString());
    }

    @Test
    public void cashCannotBePaidInTheApp() {
        net.answer(200, OK);
        // Row 0 of the built list is cash, as the first test shows. The OK answer covers any
        // request the selection sends.
        manager.setSelectedMethod(manager.buildPaymentMethodList(new ArrayList<PaymentMethod>()).get(0));
        heard.clear();
        manager.processPayment("42", null, true);
        // The refusal reaches listeners through onRequestFailed with the processPayment request
        // type and a fixed message. Because heard was cleared just before, it is the first event.
        assertEquals("failed processPayment This payment method cannot be used to pay in the app.", heard.get(0));
    }
}
