/*
 * Resolves the Firebase Dynamic Link on the launching intent and routes a voucher-redeem link. The
 * lookup runs asynchronously; on success the link goes to routeDeeplink, which checks whether
 * Settings holds a non-empty session id. A signed-in user gets a back stack of the home, vouchers
 * and redeem screens. Otherwise the voucher code is stored in Settings and the login screen opens.
 * Failures are only logged.
 */
package com.pelverio.goCatch.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.login.ui.LoginActivity;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.voucher.ui.RedeemVoucherActivity;
import com.pelverio.goCatch.voucher.ui.VouchersActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DeeplinkController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set, because this activity exists only to start the link lookup and
        // route its result.
        handleDeeplink();
    }

    private void handleDeeplink() {

        FirebaseDynamicLinks.getInstance().getDynamicLink(this.getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // Null data means the intent carried no dynamic link, and nothing is
                        // routed.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            routeDeeplink(deepLink);

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.getInstance().logError("Problem receiving deep link with message : " + e.getMessage());
                    }
                });

    }

    private void routeDeeplink(final Uri deepLink){

        // TextUtils.isEmpty treats both a null and an empty session id as signed out.
        if(!TextUtils.isEmpty(Settings.getInstance().sessionId())){
            openRedeemVoucherStack(deepLink);
        }
        else {
            openLoginForVoucher(deepLink);
        }

    }

    public void openRedeemVoucherStack(final Uri deepLink){

        if(deepLink.getPath() == null)
            return;

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Only the exact path "/voucher/redeem/", trailing slash included, is handled; any other
        // path launches nothing.
        switch (deepLink.getPath()){
            case "/voucher/redeem/":

                // For a link ending in /voucher/redeem/?code=ABC12 this yields "ABC12"; with no
                // code parameter it is null and is passed on as the extra unchanged.
                final String queryCode = deepLink.getQueryParameter("code");
                //Intent for home activity to be pushed on the stack
                final Intent home = new Intent(getApplicationContext(), HomeActivity.class);
                //Intent for vouchers activity to be pushed on the stack
                final Intent vouchers = new Intent(getApplicationContext(), VouchersActivity.class);
                //Intent for opening the redeem voucher activity to be pushed on the stack
                final Intent openRedeem  = new Intent(getApplicationContext(), RedeemVoucherActivity.class);
                openRedeem.putExtra("voucher_code", queryCode);

                // Intents are stacked in back-navigation order, so Back from the redeem screen
                // returns to vouchers and then to home.
                stackBuilder.addNextIntent(home)
                        .addNextIntent(vouchers)
                        .addNextIntent(openRedeem);

                stackBuilder.startActivities();
                // Finishing keeps this routing activity out of the back stack.
                finish();

                break;
        }


    }

    public void openLoginForVoucher(final Uri deepLink){

        if(deepLink.getPath() == null)
            return;

        switch (deepLink.getPath()){
            case "/voucher/redeem/":
                final String queryCode = deepLink.getQueryParameter("code");
                // The code is kept in Settings rather than on the intent, so it outlives the login
                // screens that follow.
                Settings.getInstance().setVoucherCode(queryCode);
                Intent openLogin = new Intent(this, LoginActivity.class);
                startActivity(openLogin);
                finish();
                return;
        }

    }
}
