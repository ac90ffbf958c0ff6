package com.pelverio.goCatch.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.segmented.ThemedEditCell;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.voucher.ui.RedeemVoucherActivity;
import com.pelverio.goCatch.voucher.ui.VouchersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The redeem link, opened from outside the app as Android hands it to the activity that takes it. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkControllerTest {

    private static Activity open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(DeeplinkController.class.getName(), intent.getComponent().getClassName());
        Activity controller = Robolectric.buildActivity(DeeplinkController.class, intent).setup().get();
        App.settle();
        return controller;
    }

    private static String voucherField(Activity redeem) {
        assertEquals(RedeemVoucherActivity.class, redeem.getClass());
        return ((ThemedEditCell) redeem.findViewById(R.id.enterVoucherCell)).getRightEditText().getText().toString();
    }

    @Test
    public void redeemLinkOpensRedeemAtOnceOrAfterLogIn() throws Exception {
        App.host();
        // Logged out: the code waits while the user logs in, then Home opens the redeem screen.
        Activity login = App.follow(open("https://link.example/voucher/redeem/?code=GOCATCH12"));
        // The device reports a fix now that the login screen listens for one.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        App.settle();
        ((TextView) login.findViewById(R.id.email_field)).setText("passenger@example.com");
        ((TextView) login.findViewById(R.id.password_field)).setText("passenger1");
        login.findViewById(R.id.login_button).performClick();
        App.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity whatsNew = App.follow(login);
        whatsNew.findViewById(R.id.whats_new_done).performClick();
        Activity home = App.follow(whatsNew);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("GOCATCH12", voucherField(App.follow(App.follow(home))));

        // Logged in: Home, Vouchers and Redeem open at once, Redeem on top with the code filled in.
        Activity controller = open("https://link.example/voucher/redeem/?code=RIDE5");
        assertEquals("RIDE5", voucherField(App.follow(controller)));
        // Back from Redeem leads to Vouchers, then Home (the last started is consumed first).
        assertEquals(VouchersActivity.class.getName(), shadowOf(controller).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(controller).getNextStartedActivity().getComponent().getClassName());
        // A voucher link the controller has no route for is not handed to it.
        assertNull(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/voucher/other/"))
                .resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
    }
}
