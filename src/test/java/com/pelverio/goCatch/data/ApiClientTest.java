/*
 * Tests ApiClient against a fake network, checking both the request it builds and how its reply
 * reaches listeners. setUp installs FakeNetwork, stores session S1 and account 77 in Settings, and
 * registers a single listener. That listener records each success as "type data" and each error as
 * "type code message" in heard. The network tests queue an answer, call an ApiClient method, wait
 * until heard is non-empty, and then inspect the captured request and the recorded line. The
 * envelope test feeds bodies straight to handleResponse and reads heard without waiting, so it
 * relies on listeners being told before handleResponse returns.
 */
package com.pelverio.goCatch.data;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.services.http.support.FakeNetwork;
import com.pelverio.goCatch.support.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The legacy stack: the form it sends for an action, and how the envelope's answer reaches listeners. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private FakeNetwork net;
    /**
     * Holds listener calls in the order they arrive, so a test can index it by call order.
     */
    private final List<String> heard = new ArrayList<>();
    private ApiClient api;

    @Before
    public void setUp() throws Exception {
        net = FakeNetwork.install();
        // Must run before the client sends anything: the redeem test expects S1 in the
        // Authorization header and in the form, and 77 as the target account.
        Settings.getInstance().updateUserData(new JSONObject("{\"sessionId\":\"S1\",\"accountId\":\"77\"}"));
        api = new ApiClient();
        api.addListener(new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(ApiClient.RequestType fn, JSONObject data) {
                heard.add(fn + " " + data);
            }

            @Override
            public void onError(ApiClient.ErrorCode errorCode, String errorMessage, ApiClient.RequestType requestType) {
                heard.add(requestType + " " + errorCode + " " + errorMessage);
            }
        });
    }

    @Test
    public void redeemVoucherPostsTheSessionFormAndHandsOnTheData() throws Exception {
        // Queued before the call so the fake already has a reply when the request arrives.
        net.answer(200, "{\"result\":true,\"data\":{\"ledger\":{\"credit\":500}}}");
        api.redeemVoucher("WELCOME");
        // The request completes off the test's thread, so the test waits for the listener instead
        // of asserting at once.
        App.await(() -> !heard.isEmpty());

        Request sent = net.requests.get(0);
        assertEquals("POST", sent.method());
        assertEquals("https://127.0.0.1/voucher/redeem", sent.url().toString());
        assertEquals("goCatch S1", sent.header("Authorization"));
        String form = FakeNetwork.body(sent);
        assertTrue(form, form.contains("function=redeemVoucher"));
        // Takes the text after "data=" (five characters), cuts it at the next "&", URL-decodes it
        // and parses it as JSON, so "function=redeemVoucher&data=%7B...%7D" yields the object
        // inside.
        JSONObject data = new JSONObject(URLDecoder.decode(form.substring(form.indexOf("data=") + 5).split("&")[0], "UTF-8"));
        assertEquals("S1", data.getString("sessionId"));
        // The stored accountId is sent under targetAccountId, and the voucher code is sent under
        // name.
        assertEquals("77", data.getString("targetAccountId"));
        assertEquals("WELCOME", data.getString("name"));
        // The listener gets the request type redeemVoucherRequest and only the envelope's data
        // object, not the whole envelope.
        assertEquals("redeemVoucherRequest {\"ledger\":{\"credit\":500}}", heard.get(0));
    }

    @Test
    public void envelopeErrorsAreMappedByCode() throws Exception {
        ApiClient.RequestType t = ApiClient.RequestType.signInRequest;
        // A numeric code and a code given as a string are both mapped, so 7061 and "7032" each get
        // their named error.
        api.handleResponse(t, "{\"result\":false,\"errorCode\":7061,\"errorMessage\":\"no such user\"}".getBytes());
        api.handleResponse(t, "{\"result\":false,\"errorCode\":\"7032\",\"errorMessage\":\"again\"}".getBytes());
        api.handleResponse(t, "{\"result\":false,\"errorCode\":8006,\"errorMessage\":\"used\"}".getBytes());
        // An unmapped code such as 4242 becomes the generic failure, and the server's message is
        // replaced by "Request Failed".
        api.handleResponse(t, "{\"result\":false,\"errorCode\":4242,\"errorMessage\":\"odd\"}".getBytes());
        // When errorMessage is missing, the generic failure carries "Invalid response".
        api.handleResponse(t, "{\"result\":false,\"errorCode\":7001}".getBytes());
        // A success whose data is an array reaches the listener as an empty object.
        api.handleResponse(t, "{\"result\":true,\"data\":[]}".getBytes());
        assertEquals("signInRequest errorCannotFindFacebookUser no such user", heard.get(0));
        assertEquals("signInRequest errorAutoLogin again", heard.get(1));
        assertEquals("signInRequest errorVoucher used", heard.get(2));
        assertEquals("signInRequest errorGenericFailure Request Failed", heard.get(3));
        assertEquals("signInRequest errorGenericFailure Invalid response", heard.get(4));
        assertEquals("signInRequest {}", heard.get(5));
    }

    @Test
    public void anHttpErrorGivesTheGenericFailure() throws Exception {
        // A status of 500 wins over a body that says result true.
        net.answer(500, "{\"result\":true}");
        api.getUserPaymentMethods();
        App.await(() -> !heard.isEmpty());
        assertEquals("https://127.0.0.1/api/v1/payments", net.requests.get(0).url().toString());
        // On an HTTP error the message comes from the app's string resource, not from the body.
        assertEquals("getUserPaymentMethods errorGenericFailure "
                + RuntimeEnvironment.getApplication().getString(R.string.generic_fail_error_message), heard.get(0));
    }
}
