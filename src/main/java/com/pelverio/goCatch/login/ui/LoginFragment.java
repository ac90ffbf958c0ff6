/*
 * Drives the login screen, offering email/password sign-in and Facebook sign-in, and reports
 * outcomes to the host activity through LoginListener. onClick starts either ApiClient.signIn or a
 * Facebook flow. The Facebook flow gets a token, either fresh from LoginManager (its result comes
 * back through onActivityResult and the CallbackManager) or already cached, then asks Graph for
 * first name and email and calls ApiClient.socialSignIn. ApiClient answers through onSuccess and
 * onError, which save data to Settings, fetch payment methods, log analytics and notify the
 * listener. A pending-Facebook flag in Settings is set before each Graph request and cleared only
 * after a successful social sign-in.
 */
package com.pelverio.goCatch.login.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.ui.dialog.fragment.OneButtonDialogFragment;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.AnalyticsEvent;
import com.pelverio.goCatch.services.EventLogger;
import com.pelverio.goCatch.services.AnalyticsParams;
import com.pelverio.goCatch.services.EventCategory;
import com.pelverio.goCatch.services.LocationTracker;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The host context must implement LoginListener. onAttach enforces this and onDetach clears it,
 * which is why callbacks that can arrive late check listener for null.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, ApiClient.ResponseListener {
    private TextInputLayout emailLayout;
    private TextInputEditText emailField;
    private TextInputLayout passwordLayout;
    private TextInputEditText passwordField;
    private Button loginButton;
    private TextView forgotPasscodeView;
    private ConstraintLayout signUpContainer;
    private Button facebookButton;
    private LoginListener listener;
    private ProgressDialog progressDialog;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private ApiClient dataRepository;
    /**
     * Used for the Graph requests and socialSignIn. It is seeded from the SDK's current token in
     * onCreateView, kept in step by accessTokenTracker and overwritten by each fresh login result.
     */
    private AccessToken accessToken;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Taken from the last complete Graph response and kept so that an unknown-Facebook-user error
     * can pass them to promptSocialSignUp.
     */
    private String firstName;
    private String email;

    public LoginFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        } else {
            // Fails at attach time, so a host without LoginListener crashes here instead of at its
            // first callback.
            throw new ClassCastException(String.format(Locale.ENGLISH, "%s must implement interface", context.toString()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the framework action bar, not the support one; when the activity has none, the
        // title update is skipped.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
            getActivity().getActionBar().setTitle("Login");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here, before any login can start, means a result forwarded from
        // onActivityResult finds its callback.
        setupFacebookCallbacks();

        // Mirrors every change of the SDK's current token into the field, including null after a
        // logout; tracking is stopped in onDestroy.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
            }
        };

        dataRepository = new ApiClient();

        // Both sign-in results arrive through onSuccess and onError; the registration is undone in
        // onDestroy.
        dataRepository.addListener(this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A token cached from an earlier session lets a Facebook tap skip the login dialog and go
        // straight to requestFacebookProfile.
        if (AccessToken.getCurrentAccessToken() != null) {
            accessToken = AccessToken.getCurrentAccessToken();
        }

        View view = inflater.inflate(R.layout.passenger_login_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view == null) return;

        bindViews(view);

        setClickListeners();

    }

    private void bindViews(View view) {
        emailLayout = view.findViewById(R.id.email_wrapper);
        emailField = view.findViewById(R.id.email_field);
        passwordLayout = view.findViewById(R.id.password_wrapper);
        passwordField = view.findViewById(R.id.password_field);
        loginButton = view.findViewById(R.id.login_button);
        forgotPasscodeView = view.findViewById(R.id.forgot_passcode);
        signUpContainer = view.findViewById(R.id.sign_up_container);
        facebookButton = view.findViewById(R.id.login_with_facebook);
        // The dialog is built with each view against the current activity; showProgress and
        // hideProgress tolerate it being null before this runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
    }

    private void setClickListeners() {
        loginButton.setOnClickListener(this);
        forgotPasscodeView.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        signUpContainer.setOnClickListener(this);
    }

    /**
     * Handles a fresh Facebook login by marking the flow pending, adopting the new token and
     * asking Graph for first_name and email. A complete profile leads to socialSignIn, whose
     * answer comes back in onSuccess or onError.
     */
    private void handleFacebookResult(LoginResult loginResult) {
        markFbPending();

        accessToken = loginResult.getAccessToken();

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject response, GraphResponse graphResponse) {

                if (graphResponse.getError() == null) {
                    // isNull catches a missing key or JSON null, and isEmpty catches an empty
                    // string. For example, {"first_name":"Ann"} without an email shows the
                    // insufficient-information dialog, and no sign-in request is sent.
                    if (response.isNull("email") || response.optString("email").isEmpty() || response.isNull("first_name") || response.optString("first_name").isEmpty()) {
                        hideProgress();
                        showInsufficientInfoDialog();
                    } else {
                        firstName = response.optString("first_name");
                        email = response.optString("email");
                        // Progress stays visible here; the ApiClient callbacks dismiss it.
                        dataRepository.socialSignIn(AppUtils.getDeviceInfo(), ApiClient.LoginType.FACEBOOK, accessToken.getToken(), LocationTracker.getInstance().getLocation());
                    }
                } else {
                    hideProgress();
                    if (listener != null) {
                        // Prefers the Graph error's user-facing message and falls back to the
                        // generic fb_exception string when the SDK gives none.
                        String errorMessage = graphResponse.getError().getErrorUserMessage() != null
                                ? graphResponse.getError().getErrorUserMessage()
                                : getString(R.string.fb_exception);
                        listener.showError(errorMessage);
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,email");
        request.setParameters(parameters);
        request.executeAsync();

    }

    private void showInsufficientInfoDialog() {
        // The Graph callback can complete after the fragment has detached; with no activity there
        // is no fragment manager, so the dialog is skipped.
        if (getActivity() == null) return;
        MessageDialogFragment.replaceInstance()
                .showDialog(
                        getActivity().getSupportFragmentManager(),
                        0,
                        0,
                        getString(R.string.fb_insufficient_information_title),
                        getString(R.string.fb_insufficient_information_description),
                        getString(R.string.OK),
                        "");
    }

    private void setupFacebookCallbacks() {
        loginManager = LoginManager.getInstance();

        callbackManager = CallbackManager.Factory.create();

        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The user can decline email in the Facebook dialog. Only when email was
                        // granted does the profile request proceed; otherwise progress is cleared
                        // and the missing-permission dialog shown.
                        if (hasEmailPermission(loginResult)) {
                            handleFacebookResult(loginResult);
                        } else {
                            hideProgress();
                            showMissingPermissionsDialog();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook dialog only dismisses progress; nothing is shown or
                        // logged.
                        hideProgress();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        hideProgress();
                        if (listener != null) {
                            listener.showError(getString(R.string.fb_exception));
                        }
                    }
                });


    }

    private void showMissingPermissionsDialog() {
        MessageDialogFragment.replaceInstance()
                .showDialog(
                        getActivity().getSupportFragmentManager(),
                        0,
                        0,
                        getString(R.string.fb_insufficient_permissions_title),
                        getString(R.string.fb_insufficient_permissions),
                        getString(R.string.OK),
                        "");
    }

    private boolean hasEmailPermission(LoginResult loginResult) {
        return loginResult.getRecentlyGrantedPermissions().contains("email");
    }

    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject response) {
        // Progress is dismissed for either request type. With a listener present, user and config
        // data are saved before payment methods are fetched and the listener is told to move on.
        // With no listener, nothing is saved.
        hideProgress();
        switch (requestType) {
            case signInRequest:
                if (listener != null) {
                    saveUserData(response);
                    PaymentMethodManager.getInstance().fetchPaymentMethods();
                    trackGoCatchLogin(EventCategory.Success, null);
                    listener.onSignedIn();
                }
                break;
            case socialSignInRequest:
                if (listener != null) {
                    // Clearing the flag marks the Facebook flow as finished, so the next Facebook
                    // tap does not force a logout.
                    Settings.getInstance().setPendingFb(false);
                    saveUserData(response);
                    PaymentMethodManager.getInstance().fetchPaymentMethods();
                    trackFacebookLogin(EventCategory.Success, null);
                    listener.onSocialSignedIn();
                }
                break;
        }
    }

    @Override
    public void onError(ApiClient.ErrorCode errorCode, String message, ApiClient.RequestType requestType) {
        hideProgress();
        switch (requestType) {
            case signInRequest:
                // Email sign-in failures show the server message in a dialog and log a failure
                // event carrying it.
                MessageDialogFragment.replaceInstance()
                        .showMessageWithPosition(
                                getActivity().getSupportFragmentManager(),
                                0,
                                0,
                                message,
                                getString(R.string.OK));
                trackGoCatchLogin(EventCategory.Failure, message);
                break;
            case socialSignInRequest:
                // An unknown Facebook account is routed to sign-up with the name and email
                // captured from Graph. Other social sign-in errors are only logged, and the
                // pending flag stays set.
                if (ApiClient.ErrorCode.errorCannotFindFacebookUser.equals(errorCode) && listener != null) {
                    listener.promptSocialSignUp(email, firstName);
                } else {
                    trackFacebookLogin(EventCategory.Failure, message);
                }
                break;
        }
    }

    private void trackFacebookLogin(EventCategory eventCategory, String message) {

        // Nothing is logged while the logger is disabled. A non-empty message is attached to the
        // event; otherwise only the category is sent. For example, success passes null and logs
        // category-only parameters.
        if(!EventLogger.getInstance().isEnabled()){
            return;
        }

        if(!TextUtils.isEmpty(message)) {
            EventLogger
                    .logEvent(AnalyticsEvent.FacebookLogin,
                            AnalyticsParams.categoryParams(eventCategory, message));
        } else{
            EventLogger
                    .logEvent(AnalyticsEvent.FacebookLogin,
                            AnalyticsParams.categoryParams(eventCategory));
        }
    }

    private void trackGoCatchLogin(EventCategory eventCategory, String message) {

        // Same rule as trackFacebookLogin, applied to the email/password login event.
        if(!EventLogger.getInstance().isEnabled()){
            return;
        }

        if(!TextUtils.isEmpty(message)) {
            EventLogger
                    .logEvent(AnalyticsEvent.GoCatchLogin,
                            AnalyticsParams.categoryParams(eventCategory, message));
        } else{
            EventLogger
                    .logEvent(AnalyticsEvent.GoCatchLogin,
                            AnalyticsParams.categoryParams(eventCategory));
        }

    }

    private void showLocationError() {
        String message = getString(R.string.location_undetermined_error_message);
        OneButtonDialogFragment dialogFragment = OneButtonDialogFragment.newInstance("Login Error", message);
        // Skipped when the fragment has no fragment manager, as when detached.
        if (getFragmentManager() != null) {
            dialogFragment.show(getFragmentManager(), null);
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.login_button:
                // The same location is sent with the sign-in request. Without one, an error dialog
                // is shown and no request is made.
                if (LocationTracker.getInstance().getLocation() == null) {
                    showLocationError();
                    return;
                }
                showProgress();
                dataRepository.signIn(AppUtils.getDeviceInfo(), emailField.getText().toString().replaceAll("\\s",""), passwordField.getText().toString(), LocationTracker.getInstance().getLocation());
                break;
            case R.id.forgot_passcode:
                if(EventLogger.getInstance().isEnabled()){
                    EventLogger.logEvent(AnalyticsEvent.ForgotPassword);
                }
                listener.onForgotPasswordRequested();
                break;
            case R.id.sign_up_container:
                if (listener != null) {
                    if(EventLogger.getInstance().isEnabled()){
                        EventLogger.logEvent(AnalyticsEvent.GoCatchSignUp);
                    }
                    listener.onSignUpRequested();
                }
                break;
            case R.id.login_with_facebook:
                // A flag still set means an earlier Facebook attempt never reached a successful
                // social sign-in. Logging out clears the SDK's current token, so hasCachedToken
                // below is false and a fresh login dialog opens.
                if (isFbPending()) {
                    LoginManager.getInstance().logOut();
                }
                showProgress();
                if (hasCachedToken()) {
                    requestFacebookProfile();
                } else {
                    // Passing the fragment routes the login activity's result to this fragment's
                    // onActivityResult.
                    loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                }
                break;
        }

    }

    private boolean hasCachedToken() {
        // Reads the SDK's current token directly, not the accessToken field.
        return AccessToken.getCurrentAccessToken() != null;
    }

    private boolean isFbPending() {
        return Settings.getInstance().getPendingFb();
    }

    private void markFbPending() {
        Settings.getInstance().setPendingFb(true);
    }

    private void showProgress() {
        // The guards make repeated show or hide calls harmless, for example hideProgress from both
        // onCancel and a later callback.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Profile request for the cached token in the accessToken field, used when a Facebook tap
     * finds a current token. It differs from handleFacebookResult in reporting a Graph error with
     * getErrorMessage and no fallback string.
     */
    private void requestFacebookProfile() {
        markFbPending();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject response, GraphResponse graphResponse) {

                if (graphResponse.getError() == null) {
                    if (response.isNull("email") || response.optString("email").isEmpty() || response.isNull("first_name") || response.optString("first_name").isEmpty()) {
                        hideProgress();
                        showInsufficientInfoDialog();
                    } else {
                        firstName = response.optString("first_name");
                        email = response.optString("email");
                        dataRepository.socialSignIn(AppUtils.getDeviceInfo(), ApiClient.LoginType.FACEBOOK, accessToken.getToken(), LocationTracker.getInstance().getLocation());
                    }
                } else {
                    hideProgress();
                    if (listener != null) {
                        listener.showError(graphResponse.getError().getErrorMessage());
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,email");
        request.setParameters(parameters);
        request.executeAsync();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The LoginManager callbacks registered in setupFacebookCallbacks fire only through this
        // forwarding; without it a Facebook login would leave progress showing.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroyView() {
        // Dismisses progress before the view goes, so a request still running does not leave the
        // activity-bound dialog on screen.
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the token tracking and the ApiClient registration started in onCreate.
        accessTokenTracker.stopTracking();
        dataRepository.removeListener(this);
    }

    private void saveUserData(JSONObject response) {
        Settings settings = Settings.getInstance();
        // optJSONObject yields null when "user" or "config" is missing or not an object, and that
        // null is passed on to Settings as is.
        settings.updateUserData(response.optJSONObject("user"));
        settings.updateConfiguration(response.optJSONObject("config"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late Graph, Facebook or ApiClient callbacks skip notifying the activity.
        listener = null;
    }


    /**
     * Implemented by the host activity. The fragment calls it for navigation (sign-up, forgot
     * password, signed in) and for Facebook errors it does not show itself.
     */
    public interface LoginListener {
        void showError(String message);

        void onForgotPasswordRequested();

        void onSignUpRequested();

        void onSignedIn();

        void onSocialSignedIn();

        /**
         * name receives the Graph first_name value.
         */
        void promptSocialSignUp(String email, String name);
    }
}
