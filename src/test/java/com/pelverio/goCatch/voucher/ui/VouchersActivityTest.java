/*
 * Each test hosts the server, signs a passenger up over HTTP with a voucher, restores that session
 * in the app and opens Vouchers through the drawer. The first test reads the balance, then swaps
 * in an unknown session and checks the error view. The second test passes mobile verification,
 * then redeems codes, comparing the response view's flattened text and the server's stored
 * balance.
 */
package com.pelverio.goCatch.voucher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverio.goCatch.MobileVerificationActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.segmented.ThemedEditCell;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.Accounts;
import server.Vouchers;

/** The vouchers screen, opened from Home's drawer: the ledger balance and redeeming a code. */
@RunWith(RobolectricTestRunner.class)
public class VouchersActivityTest {

    /** Signs up a passenger on the server as another device would, with a voucher; its session. */
    private static String signUp(String email, String mobile, String voucher) throws Exception {
        // The signup JSON is posted form-encoded as function=signUp&data=<URL-encoded JSON>; the
        // session comes from data.user.sessionId in the reply.
        String data = new JSONObject().put("email_address", email).put("password", "secret1").put("name", "Val Voucher")
                .put("mobile", mobile).put("voucherName", voucher).toString();
        HttpURLConnection http = (HttpURLConnection) new URL("https://127.0.0.1/account/passenger/signup").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("function=signUp&data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws for an error status, so a refused signup fails
        // the test here instead of yielding a session.
        String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(reply).getJSONObject("data").getJSONObject("user").getString("sessionId");
    }

    private static Activity openVouchers(Activity home) throws Exception {
        // The first test calls this twice on the same Home, so the second screen loads after the
        // session has been replaced.
        Ui.drawer(home, home.getString(R.string.menu_Vouchers));
        return App.follow(home);
    }

    @Test
    public void balanceShowsInDollarsAndCentsOrTheErrorView() throws Exception {
        App.host();
        // The GOCATCH12 voucher given at signup is what the test expects to appear as $12.50.
        App.restoreSession(signUp("balance@example.com", "+61412000101", "GOCATCH12"));
        Activity home = App.start();

        TextView balance = openVouchers(home).findViewById(R.id.voucherBalance);
        App.await(() -> balance.getText().toString().equals("$12.50"));
        // beside "Balance", laid out with room for it
        assertTrue(balance.isShown() && balance.getWidth() > 0);

        // The server no longer holds the session: the balance request fails.
        App.restoreSession("ended-session");
        // A second Vouchers screen is opened from the same Home, so its load runs with the
        // replaced session.
        TextView error = openVouchers(home).findViewById(R.id.error_message);
        App.await(error::isShown);
        assertEquals("Your balance could not be loaded.", error.getText().toString());
    }

    /** Enters the code and presses the keyboard's Done; the response view's texts. */
    private static String redeem(Activity screen, String code) throws Exception {
        // The code goes into the cell's right-hand EditText, and the Done editor action submits it
        // as the keyboard would.
        EditText input = ((ThemedEditCell) screen.findViewById(R.id.enterVoucherCell)).getRightEditText();
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ViewGroup response = screen.findViewById(R.id.redeemResponseHolder);
        // The wait ends once the input is enabled again or a coupon_code view exists in the
        // holder; only the holder's first child is then read.
        App.await(() -> input.isEnabled() || response.findViewById(R.id.coupon_code) != null);
        return texts(response.getChildAt(0));
    }

    private static String texts(View view) {
        // The tree is flattened depth-first into each TextView's text followed by one space. A
        // refusal therefore reads as 'Voucher not redeemed This voucher code is not valid. ', with
        // a trailing space.
        if (view instanceof TextView)
            return ((TextView) view).getText() + " ";
        StringBuilder all = new StringBuilder();
        // Because the instanceof test sits in the loop condition, a view that is neither TextView
        // nor ViewGroup gives an empty string instead of a cast error.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    @Test
    public void redeemCreditsOnceAndShowsTheRefusals() throws Exception {
        App.host();
        App.restoreSession(signUp("redeem@example.com", "+61412000102", "GOCATCH12"));
        Activity vouchers = openVouchers(App.start());
        vouchers.findViewById(R.id.redeemVoucherCell).performClick();
        Activity redeem = App.follow(vouchers);

        // The phone isn't verified: the verification screen comes first.
        Intent verify = shadowOf(redeem).getNextStartedActivity();
        assertEquals(MobileVerificationActivity.class.getName(), verify.getComponent().getClassName());
        // Delivering RESULT_OK for the verification intent answers as a finished verification
        // would, so the test can go on to redeem.
        shadowOf(redeem).receiveResult(verify, Activity.RESULT_OK, null);

        // An empty code gets the 'please enter' refusal, not the invalid-code one.
        assertEquals("Voucher not redeemed Please enter a voucher code. ", redeem(redeem, ""));
        assertEquals("Voucher not redeemed This voucher code is not valid. ", redeem(redeem, "NOPE"));
        // RIDE5 adds $5.50 to $12.50, giving $18.00. The view lists the code, then the previous
        // balance, the voucher amount and the new balance, in that order.
        assertEquals("RIDE5 Previous balance $12.50 Voucher $5.50 New balance $18.00 ", redeem(redeem, "RIDE5"));
        // The same code on the same account is refused as already used.
        assertEquals("Voucher not redeemed This voucher has already been used. ", redeem(redeem, "RIDE5"));
        // 1800 matches $18.00 in cents, so the repeated RIDE5 credited nothing more.
        assertEquals(1800, Vouchers.balance(Accounts.byEmail("redeem@example.com")));
    }
}
