/*
 * Hosts the passenger sign-up flow as a series of fragments in one container and routes their
 * callbacks to the next step. A Facebook login starts at phone entry, while any other login starts
 * at the sign-up form, prefilled with a stored voucher code if one is set. Sign-up success or a
 * ready phone number leads to mobile verification, after which the payment controller is
 * initialized. If payment methods exist the user goes home; if none do, the add-payment screen
 * opens, and its result leads home or to the what's-new screen. Location updates and the payment
 * listener are active only between resume and pause, and the action bar follows whichever fragment
 * is in the container.
 */
package com.pelverio.goCatch.signup.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.facebook.AccessToken;
import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.addpayment.ui.AddPaymentMethodActivity;
import com.pelverio.goCatch.payment.PaymentController;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.login.ui.LoginActivity;
import com.pelverio.goCatch.loginUI.GoCatchLoginActivity;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.EventLogger;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.ui.PermissionDialogFragment;
import com.pelverio.goCatch.ui.account.LocationSettingsDialogFragment;
import com.pelverio.goCatch.ui.account.PhoneEntryFragment;
import com.pelverio.goCatch.ui.account.VerifyMobileFragment;
import com.pelverio.goCatch.util.PermissionHelper;
import com.pelverio.goCatch.whatsnew.ui.WhatsNewActivity;

import java.util.List;

public class SignUpActivity extends GoCatchLoginActivity
        implements FragmentManager.OnBackStackChangedListener, MessageDialogFragment.DialogActionListener,
        PaymentController.PaymentMethodsListener, PermissionHelper.PermissionListener, LocationTracker.TrackerDelegate,
        PassengerSignUpFragment.SignUpListener, PhoneEntryFragment.PhoneNumberListener,
        VerifyMobileFragment.MobileVerifiedListener {

    /**
     * Cached in onCreate and used by every fragment transaction and by onBackStackChanged.
     */
    FragmentManager fragmentManager;
    /**
     * Stays null when there is no support action bar, and every use checks for that.
     */
    ActionBar actionBar;
    private String email;
    private String name;
    /**
     * Read from the launching intent's "type" extra; only FACEBOOK changes the starting screen.
     */
    private ApiClient.LoginType loginType;
    /**
     * Created on first need and then reused, so repeated calls do not stack copies of the dialog.
     */
    private PermissionDialogFragment permissionDialog;
    private LocationSettingsDialogFragment locationSettingsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_signup);

        // The outcome comes back through this activity's PermissionListener callbacks: granted,
        // denied or rationale.
        PermissionHelper.requestPermission(SignUpActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, this);

        if (!EventLogger.getInstance().isEnabled()) {
            EventLogger.init(this);
        }

        fragmentManager = getSupportFragmentManager();
        if (getSupportActionBar() != null) {
            actionBar = getSupportActionBar();
        }

        // Registered before any fragment is shown, so the title tracks every later back stack
        // change.
        fragmentManager.addOnBackStackChangedListener(this);

        email = getIntent().getStringExtra("email");
        name = getIntent().getStringExtra("name");
        loginType = (ApiClient.LoginType) getIntent().getSerializableExtra("type");

        if (ApiClient.LoginType.FACEBOOK.equals(loginType)) {
            if (actionBar != null) {
                actionBar.setTitle("Contact Number");
            }
            // On recreation the fragment manager restores the current screen, and replacing it
            // here would discard the user's place in the flow.
            if (savedInstanceState == null) {
                showContactNumberFragment(false);
            }
        } else {
            if (actionBar != null) {
                actionBar.setTitle("Sign Up");
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            if (savedInstanceState != null) {
                // The fragment restored by the fragment manager is kept.
            } else if (Settings.getInstance().getVoucherCode() != null) {
                showSignUpFragmentWithVoucher(Settings.getInstance().getVoucherCode());
                // The voucher is cleared after use, so a later visit opens the plain form.
                Settings.getInstance().setVoucherCode(null);
            } else {
                showSignUpFragment();
            }
        }
        if (savedInstanceState != null) {
            // Called directly so the action bar matches the restored fragment and not the title
            // set above.
            onBackStackChanged();
        }
    }

    private void showSignUpFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Not added to the back stack, so Back from the first screen leaves the activity.
        transaction.replace(R.id.container, new PassengerSignUpFragment());
        transaction.commit();
    }

    private void showVerifyFragment(String mobile) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, VerifyMobileFragment.newInstance(mobile));
        // Added to the back stack so Back returns to the sign-up or phone entry screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @SuppressWarnings("checkstyle:MethodParamPad")
    private void showContactNumberFragment(boolean addToBackstack) {
        FragmentTransaction transaction =  fragmentManager.beginTransaction();
        transaction.replace(R.id.container, PhoneEntryFragment.newInstance(
                email,
                name,
                AccessToken.getCurrentAccessToken().getToken()
        ));

        // onCreate passes false, so phone entry is the root screen and Back from it leaves the
        // activity.
        if (addToBackstack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume and cleared on pause, so payment results only reach the activity
        // while it is in the foreground.
        PaymentController.getInstance().setListener(this);

        Analytics.trackScreen("PassengerSignUp");
        // Location updates run only while the activity is in the foreground; onPause stops them.
        LocationTracker.getInstance().startUpdates(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationTracker.getInstance().stopUpdates();
        PaymentController.getInstance().clearListener();
    }

    // Callbacks from fragments
    @Override
    public void onSignUpSuccess() {
        // Verification uses the mobile number stored in Settings, not one passed from the
        // fragment.
        showVerifyFragment(Settings.getInstance().passengerMobileNumber());
    }

    @Override
    public void onSignUpError(String errorMessage) {
        // Shows the server's message under the login-failed title, with a single OK button.
        MessageDialogFragment.replaceInstance().showTitledMessage(getSupportFragmentManager(),
                0,
                0,
                getString(R.string.login_failed),
                errorMessage,
                getString(R.string.OK));
    }

    @Override
    public void onPhoneNumberReady(String formattedNumber) {
        showVerifyFragment(formattedNumber);
    }

    @Override
    public void onMobileVerified() {
        // This activity is the controller's PaymentMethodsListener, and onPaymentMethodsLoaded
        // picks the next screen.
        PaymentController.getInstance().initialize(this);
    }

    private void startAddPaymentMethod() {
        Intent addPaymentActivity = new Intent(this, AddPaymentMethodActivity.class);
        // Reorder-to-front brings an existing add-payment activity forward instead of creating
        // another one.
        addPaymentActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 10 must match ADD_PAYMENT_REQUEST in onActivityResult.
        startActivityForResult(addPaymentActivity, 10);
    }

    private void goToHome() {
        Intent intent;
        // Without a session id the user is sent to login instead of home.
        if (Settings.getInstance().sessionId() == null) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        // Clearing the task means Back cannot return to sign-up; finish also ends this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showSignUpFragmentWithVoucher(String voucherCode) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, PassengerSignUpFragment.newInstance(voucherCode));
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int ADD_PAYMENT_REQUEST = 10;
        int RESULT_PAYMENT_METHOD_ERROR = 70907;

        if (requestCode == ADD_PAYMENT_REQUEST) {
            // Other result codes, such as a cancel, keep this activity open on its current screen.
            if (resultCode == RESULT_OK) {
                if (hasSeenWhatsNew()) {
                    goToHome();
                } else {
                    // Unlike goToHome, this path neither finishes the activity nor clears the
                    // task.
                    startActivity(new Intent(this, WhatsNewActivity.class));
                }
            } else if (resultCode == RESULT_PAYMENT_METHOD_ERROR) {
                finish();
            }
        }
    }

    private boolean hasSeenWhatsNew() {
        // The key is a string resource formatted with the account id, so each account has its own
        // flag; a missing flag counts as not seen.
        return getSharedPreferences(getString(R.string.shared_preferences_identifier), MODE_PRIVATE)
                .getBoolean(getString(R.string.shared_preferences_whats_new_boolean, Settings.getInstance().accountId()),
                        false);
    }

    @Override
    public void onDialogConfirmed(int dialogId) {
        int ERROR_LOGIN_FAILURE = 24;
        // Only the dialog with id 24 triggers logout; confirming any other dialog does nothing.
        if (dialogId == ERROR_LOGIN_FAILURE) {
            Settings.getInstance().logOut();
            goToLogin();
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Clears the task so Back cannot return to the sign-up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onDialogCancelled(int dialogId) {

    }

    // Location methods
    @Override
    public void onLocationFailed() {
        // When the tracker cannot get a location, the user is offered the location settings
        // dialog.
        showLocationSettingsDialog();
    }

    @Override
    public void onPermissionDenied(String permission) {
        // A denial asks again with request code 8757, which onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{permission},
                8757);

    }

    @Override
    public void onPermissionGranted() {
        if (permissionDialog != null && permissionDialog.isVisible()) {
            // Dismissing while allowing state loss lets the dialog close even after state has been
            // saved.
            permissionDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onShowRationale(String permission) {
        showPermissionDialog(permission);
    }

    private void showPermissionDialog(String permission) {
        // Showing a dialog after state is saved would throw, so in that case the dialog is
        // skipped.
        if (getSupportFragmentManager() != null && !getSupportFragmentManager().isStateSaved()) {
            // Once created, the dialog keeps its first permission, even if later calls pass a
            // different one.
            if (permissionDialog == null) {
                permissionDialog = PermissionDialogFragment.newInstance(permission);
            }

            if (!permissionDialog.isVisible()) {
                permissionDialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    private void showLocationSettingsDialog() {
        if (getSupportFragmentManager() != null && !getSupportFragmentManager().isStateSaved()) {
            if (locationSettingsDialog == null) {
                locationSettingsDialog = new LocationSettingsDialogFragment();
            }

            if (!locationSettingsDialog.isVisible()) {
                locationSettingsDialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void onLocation(Location location) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked, matching the single permission requested with this
        // code. A denial brings back the rationale dialog.
        if (requestCode == 8757 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showPermissionDialog(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onBackStackChanged() {
        // The action bar follows the fragment now in the container; any other fragment leaves it
        // unchanged.
        Fragment activeFragment = fragmentManager.findFragmentById(R.id.container);

        if (actionBar != null) {
            if (activeFragment instanceof PassengerSignUpFragment) {
                actionBar.setTitle("Sign Up");
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else if (activeFragment instanceof PhoneEntryFragment) {
                actionBar.setTitle("Contact Number");
                // Phone entry offers no up navigation.
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else if (activeFragment instanceof VerifyMobileFragment) {
                actionBar.setTitle("Verify");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            }
        }
    }

    @Override
    public void onPaymentMethodsLoaded(List<PaymentMethod> paymentMethodList) {
        // A null list and an empty list both count as having no payment method.
        if (paymentMethodList != null && !paymentMethodList.isEmpty()) {
            goToHome();
        } else {
            startAddPaymentMethod();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller that onMobileVerified initialized, then hands this activity to
        // the reference watcher after destruction.
        PaymentController.getInstance().release();
        PelveRio.refWatcherFor(this).watch(this);
    }
}
