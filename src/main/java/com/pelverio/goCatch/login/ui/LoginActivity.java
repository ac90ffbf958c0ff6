/*
 * Hosts the passenger login flow, swapping the login, reset-password, phone-entry and verify
 * fragments in one container and routing the user onward once signed in. After sign-in it checks
 * whether a mobile number is stored, whether it is SMS-verified, and whether this account has seen
 * the what's-new screen. Depending on the answers it sends the user to phone entry, verification,
 * what's-new or home. A verified mobile starts PaymentController loading, and
 * onPaymentMethodsLoaded then decides between opening add-payment and going home. Location
 * permission is requested at creation; the location, payment and payment-method listeners are
 * registered in onResume and released in onPause.
 */
package com.pelverio.goCatch.login.ui;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.addpayment.ui.AddPaymentMethodActivity;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.payment.PaymentController;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.loginUI.GoCatchLoginActivity;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.EventLogger;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.signup.ui.SignUpActivity;
import com.pelverio.goCatch.ui.PermissionDialogFragment;
import com.pelverio.goCatch.ui.account.LocationSettingsDialogFragment;
import com.pelverio.goCatch.ui.account.PhoneEntryFragment;
import com.pelverio.goCatch.ui.account.ResetPasswordFragment;
import com.pelverio.goCatch.ui.account.VerifyMobileFragment;
import com.pelverio.goCatch.util.PermissionHelper;
import com.pelverio.goCatch.whatsnew.ui.WhatsNewActivity;

import java.util.List;

public class LoginActivity extends GoCatchLoginActivity implements
        FragmentManager.OnBackStackChangedListener, PaymentMethodManager.PaymentListener,
        MessageDialogFragment.DialogActionListener,
        LoginFragment.LoginListener,
        PaymentController.PaymentMethodsListener, PermissionHelper.PermissionListener,
        LocationTracker.TrackerDelegate, PhoneEntryFragment.PhoneNumberListener,
        ResetPasswordFragment.PasswordResetListener,
        VerifyMobileFragment.MobileVerifiedListener {

    private FragmentManager fragmentManager;
    private String upgradeReasonText;
    private PermissionDialogFragment errorDialog;
    private LocationSettingsDialogFragment loadingDialog;
    private ProgressDialog progressDialog;
    private ActionBar actionBar;
    /**
     * Set when add-payment returns RESULT_LOGOUT; onPostResume consumes it once to put the login
     * title back on the action bar.
     */
    private boolean resumeFromWhatsNew = false;
    private boolean resumeFromPayment = false;
    private String firstName;
    private String email;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_login_container);

        // This activity is passed as the listener, so the outcome returns through the
        // PermissionListener methods further down.
        PermissionHelper.requestPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION, this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        fragmentManager = getSupportFragmentManager();
        if(!EventLogger.getInstance().isEnabled()) {
            EventLogger.init(this);
        }

        if(getSupportActionBar() != null){
            actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        fragmentManager.addOnBackStackChangedListener(this);

        // After recreation the fragment manager restores the container's fragment itself, so the
        // login fragment is only added on a fresh start.
        if (savedInstanceState == null) {
            showLoginFragment();
        }
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The isShowing checks let both helpers be called repeatedly, since onPause and onDestroy both
     * hide the dialog.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The flag is cleared on every post-resume, so the action-bar reset happens once per
     * RESULT_LOGOUT return.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(resumeFromWhatsNew){
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("Log In");
        }
        resumeFromWhatsNew = false;
    }

    /**
     * Showing a dialog fragment after state is saved throws IllegalStateException, so in that case
     * the dialog is not shown at all. The permission argument only takes effect the first time,
     * because the instance is reused afterwards.
     */
    private void showErrorDialog(String permission){
        if(getSupportFragmentManager() != null && !getSupportFragmentManager().isStateSaved()) {
            if(errorDialog == null) {
                errorDialog = PermissionDialogFragment.newInstance(permission);
            }

            if(!errorDialog.isVisible()) {
                errorDialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    private void showLoadingDialog(){
        if(getSupportFragmentManager() != null && !getSupportFragmentManager().isStateSaved()) {
            if(loadingDialog == null) {
                loadingDialog = new LocationSettingsDialogFragment();
            }

            if(!loadingDialog.isVisible()) {
                loadingDialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Listeners are set here and cleared in onPause, so callbacks reach this activity only while
     * it is in the foreground. Location updates start only if fine-location permission is already
     * held; otherwise nothing starts until a later resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("PassengerLogin");

        LocationTracker.getInstance().setDelegate((LocationTracker.TrackerDelegate) this);
        if(!PermissionHelper.needsPermission(ACCESS_FINE_LOCATION, this)){
            LocationTracker.getInstance().startUpdates(3000);
        }

        PaymentController.getInstance().setListener((PaymentController.PaymentMethodsListener) this);
        PaymentMethodManager.getInstance().addListener(this);
    }

    /**
     * RESULT_OK continues to home or what's-new, just as after sign-in. RESULT_LOGOUT sets the
     * flag so that onPostResume restores the login title. Any other result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 19 is the request code used when opening AddPaymentMethodActivity
        if (requestCode == 19
                && resultCode == Activity.RESULT_OK) {
            if(isWhatsNewShown()){
                navigateToHome();
            } else {
                Intent intent = new Intent(this, WhatsNewActivity.class);
                startActivity(intent);
            }
        }else if (requestCode == 19
                && resultCode == AddPaymentMethodActivity.RESULT_LOGOUT){
            resumeFromWhatsNew = true;
        }
    }

    /**
     * The key comes from a string resource formatted with the account id, so each account has its
     * own flag. A missing key reads as false, meaning the screen has not been seen.
     */
    private boolean isWhatsNewShown() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preferences_identifier), Activity.MODE_PRIVATE);
        String whatsNewKey = getString(R.string.shared_preferences_whats_new_boolean, Settings.getInstance().accountId());
        return preferences.getBoolean(whatsNewKey, false);
    }

    /**
     * Example: a user with no stored number returns right after the phone-entry fragment is shown.
     * A user with a number but no SMS verification goes to VerifyMobileFragment with that number.
     * A verified user goes home when the what's-new flag is true, and to WhatsNewActivity
     * otherwise.
     */
    @Override
    public void onSignedIn() {
        if(!hasMobileNumber()){
            showContactNumberFragment();
            return;
        }

        if(!isSmsVerified() && hasMobileNumber()){
            showVerifyFragment(Settings.getInstance().passengerMobileNumber());
        } else {

            // Check if "whats new" screen was shown to determine whether we should
            // skip "whats new".
            boolean isWhatsNewShown = isWhatsNewShown();

            if (isWhatsNewShown) {
                navigateToHome();
            } else {
                Intent intent = new Intent(this, WhatsNewActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Checks verification first, unlike onSignedIn. When the user is unverified and has no number,
     * only phone entry is shown, because the second check then fails on hasMobileNumber. When the
     * user has a number, only verification is shown.
     */
    @Override
    public void onSocialSignedIn() {

        // Check if phone number was verified
        if(isSmsVerified()){
            if(isWhatsNewShown()) {
                navigateToHome();
            } else {
                Intent intent = new Intent(this, WhatsNewActivity.class);
                startActivity(intent);
            }
        } else {
            if (!hasMobileNumber()) {
                showContactNumberFragment();
            }

            if (!isSmsVerified() && hasMobileNumber()) {
                showVerifyFragment(Settings.getInstance().passengerMobileNumber());
            }
        }
    }

    @Override
    public void showError(String message) {
        MessageDialogFragment.replaceInstance().showMessage(getSupportFragmentManager(), 0, 0, message, getString(R.string.OK));
    }

    /**
     * With no session id the target is this login screen rather than home. CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance of the target in the task and removes the activities
     * above it, and finish then closes this instance.
     */
    private void navigateToHome(){
        Intent intent;
        if(Settings.getInstance().sessionId() == null){
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSignUpRequested() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("type", ApiClient.LoginType.GOCATCH);
        startActivity(intent);
    }

    @Override
    public void onForgotPasswordRequested() {
        showResetPasswordFragment();
    }

    /**
     * Added to the back stack so that a pop returns to the login fragment, which
     * onPasswordResetSent relies on.
     */
    private void showResetPasswordFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, new ResetPasswordFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Not added to the back stack, so it replaces whatever is in the container without leaving an
     * entry to return to.
     */
    private void showLoginFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, new LoginFragment());
        transaction.commit();
    }

    /**
     * Replaces without a back-stack entry, so back from phone entry does not return to login. The
     * fragment receives the upgrade reason, first name and email fields.
     */
    private void showContactNumberFragment(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, PhoneEntryFragment.newInstance(upgradeReasonText, firstName, email));
        transaction.commit();
    }

    /**
     * Kept on the back stack so that back returns to the previous screen and onBackStackChanged
     * sets the Verify title.
     */
    private void showVerifyFragment(String phoneNumber){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, VerifyMobileFragment.newInstance(phoneNumber));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private boolean isSmsVerified(){
        return Settings.getInstance().isSMSVerified();
    }

    private boolean hasMobileNumber(){
        return !TextUtils.isEmpty(Settings.getInstance().passengerMobileNumber());
    }

    @Override
    public void onPhoneNumberReady(String phoneNumber) {
        showVerifyFragment(phoneNumber);
    }

    @Override
    public void onMethodsReady() {
        // ignore
    }

    /**
     * Starts loading payment methods and shows progress. onPaymentMethodsLoaded later either hides
     * the progress and opens add-payment, or leaves through navigateToHome, whose finish leads to
     * onPause hiding it.
     */
    @Override
    public void onMobileVerified() {
        PaymentController.getInstance().initialize((Context) this);
        showProgress();
    }

    private void openAddPaymentMethod(){
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        startActivityForResult(intent, 19);
    }

    /**
     * Pops back to login after the reset request succeeds. When state is already saved the pop is
     * skipped and the reset screen stays, since popping then would throw.
     */
    @Override
    public void onPasswordResetSent() {
        Toast.makeText(this, getString(R.string.password_reset_success_message), Toast.LENGTH_LONG).show();
        if (!getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Only identifier 24 acts: it logs the account out in Settings and puts the login fragment
     * back. Other identifiers are ignored.
     */
    @Override
    public void onDialogConfirmed(int identifier) {
        if(identifier == 24){
            Settings.getInstance().logOut();
            showLoginFragment();
        }
    }

    @Override
    public void onDialogDismissed(int identifier) {

    }

    @Override
    public void onDialogCancelled(int identifier) {
        // ignore
    }

    @Override
    public void promptSocialSignUp(String email, String name) {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("email", email);
        intent.putExtra("type", ApiClient.LoginType.FACEBOOK);
        startActivity(intent);
    }

    /**
     * Mirrors onResume: the progress dialog is hidden so it does not outlive the window, and the
     * payment controller listener and the location delegate are detached.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideProgress();
        PaymentController.getInstance().clearListener();
        PaymentMethodManager.getInstance().onMethodAdded(this);
        LocationTracker.getInstance().removeDelegate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
        PaymentMethodManager.getInstance().onMethodAdded(this);
        PaymentController.getInstance().release();
        PelveRio.refWatcherFor(this).watch(this);
    }

    @Override
    public void onPaymentMethodsLoaded(List<PaymentMethod> methods) {
        // An empty list opens add-payment only when the manager holds only cash or no methods; with a
        // saved non-cash method, or any non-empty list, it goes straight home.
        if(methods.isEmpty()){
            if (PaymentMethodManager.getInstance().hasOnlyCashMethod() || PaymentMethodManager.getInstance().hasNoMethods()) {
                hideProgress();
                openAddPaymentMethod();
            } else {
                navigateToHome();
            }
        } else {
            navigateToHome();
        }
    }

    @Override
    public void onPaymentMethodsChanged() {}

    @Override
    public void onRequestFailed(ApiClient.RequestType requestType, String errorMessage) {}

    @Override
    public void onPaymentCompleted() {}

    @Override
    public void onMethodTypeAdded(PaymentMethod.PaymentType paymentType) {}

    @Override
    public void onLocation(Location location) {}

    @Override
    public void onLocationFailed() {
        showLoadingDialog();
    }

    /**
     * Asks the system directly, and the answer comes back in onRequestPermissionsResult with the
     * same request code.
     */
    @Override
    public void onPermissionDenied(String permission) {
        // 8757 is the location permission request code
        ActivityCompat.requestPermissions(this, new String[]{permission}, 8757);
    }

    /**
     * Dismisses with state loss allowed so the call cannot throw if the activity's state is
     * already saved.
     */
    @Override
    public void onPermissionGranted() {
        if(errorDialog != null && errorDialog.isVisible()){
            errorDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onShowRationale(String permission) {
        showErrorDialog(ACCESS_FINE_LOCATION);
    }

    /**
     * The result arrays are empty when the request is interrupted, so the length is checked before
     * the first entry is read. Only a denial shows the error dialog; a grant needs no action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 8757 && grantResults.length > 0
            && grantResults[0] == PERMISSION_DENIED){
                showErrorDialog(ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Runs only when the back stack changes, so it sets titles for fragments reached by a push or
     * a pop. A fragment type not listed, or an empty container, leaves the action bar unchanged.
     * Reset and Verify show an up arrow; Login and Contact Number hide it.
     */
    @Override
    public void onBackStackChanged() {
        Fragment activeFragment = fragmentManager.findFragmentById(R.id.container);
        if(actionBar != null){
            if(activeFragment instanceof LoginFragment){
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle("Log In");
            }else if(activeFragment instanceof ResetPasswordFragment){
                actionBar.setTitle("Reset Password");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            }else if(activeFragment instanceof VerifyMobileFragment){
                actionBar.setTitle("Verify");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            }else if(activeFragment instanceof PhoneEntryFragment){
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle("Contact Number");
            }
        }
    }
}
