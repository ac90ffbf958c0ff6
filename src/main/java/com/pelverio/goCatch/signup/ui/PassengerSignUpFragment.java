/*
 * Runs the passenger sign-up screen, taking a first name, a mobile number with its country, an
 * email, a password and an optional voucher. The view setup binds the fields and fills the country
 * spinner, loading regions on a background task first when they are not yet available. A tap on
 * the sign-up button checks the location and the inputs, then shows a dialog asking the user to
 * confirm the E.164 number. Confirming sends the request through ApiClient, and the success or
 * error callback reports back to the host activity through SignUpListener. The spinner callback
 * and the phone parser share countryRegion, and each validation run stores the parsed number in
 * phoneNumber before it is formatted.
 */
package com.pelverio.goCatch.signup.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.country.CountryCodeAdapter;
import com.pelverio.goCatch.ui.dialog.fragment.OneButtonDialogFragment;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.segmented.ThemedMobileEditCell;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.EventLogger;
import com.pelverio.goCatch.services.AnalyticsEvent;
import com.pelverio.goCatch.services.AnalyticsParams;
import com.pelverio.goCatch.services.EventCategory;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.ui.account.DriverAbortDialog;
import com.pelverio.goCatch.validation.PhoneNumberErrors;
import com.pelverio.goCatch.validation.ValidatorType;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Sign-up screen allowing a new passenger to create an account.
 * <p/>
 */
public class PassengerSignUpFragment extends Fragment
        implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, ApiClient.ResponseListener,
                DriverAbortDialog.PositiveClickListener{

    ApiClient signUpService;
    SignUpListener listener;
    TextInputLayout firstNameWrapper;
    TextInputEditText firstNameField;
    TextInputLayout emailWrapper;
    TextInputEditText emailField;
    TextInputLayout passwordWrapper;
    TextInputEditText passwordField;
    TextInputLayout passwordVerifyWrapper;
    TextInputEditText passwordVerifyField;
    TextInputLayout voucherWrapper;
    TextInputEditText voucherField;
    EditText mobilePhoneField;
    Button signUpButton;

    AppCompatSpinner countrySpinner;
    TextView countryCodeText;
    /**
     * Set by the failing check in validateInputs, or by isPhoneValid for phone failures, and then
     * shown in the failure dialog and sent with the failure analytics event.
     */
    String errorMessage;

    private ProgressDialog progressDialog;
    private String voucherCode;
    /**
     * Default region passed to libphonenumber when parsing the typed number. It is set in
     * setupCountrySpinner and replaced on every spinner selection.
     */
    private String countryRegion;
    private AsYouTypeFormatter phoneFormatter;
    /**
     * Written by isPhoneValid on each validation run and read when formatting the number as E.164
     * for the confirmation dialog and the request, so validation must run before that formatting.
     */
    Phonenumber.PhoneNumber phoneNumber;
    private ApiClient.LoginType signUpMethod;

    public PassengerSignUpFragment() {
        // Required empty public constructor
    }

    /**
     * The voucher is stored under "voucher_code" in the arguments so it survives fragment
     * recreation. onCreate reads it back, and onViewCreated prefills the field only when it is
     * non-empty.
     */
    public static PassengerSignUpFragment newInstance(String voucher) {
        Bundle args = new Bundle();
        args.putString("voucher_code", voucher);
        PassengerSignUpFragment fragment = new PassengerSignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SignUpListener, otherwise attaching fails with a
        // ClassCastException.
        if (context instanceof SignUpListener) {
            listener = (SignUpListener) context;
        } else {
            throw new ClassCastException(String.format(Locale.ENGLISH, "%s must implement interface",
                    context.toString()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("PassengerEmailSignUp");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client and its listener are registered here and removed only in onDestroy, so
        // responses can arrive after onDetach has nulled listener. That is why both callbacks
        // check listener.
        signUpService = new ApiClient();
        signUpService.addListener(this);
        if(getArguments() != null){
            voucherCode = getArguments().getString("voucher_code");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passenger_sign_up_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
            firstNameWrapper = (TextInputLayout) view.findViewById(R.id.first_name_wrapper);
            firstNameField = (TextInputEditText) view.findViewById(R.id.first_name_field);
            emailWrapper = (TextInputLayout) view.findViewById(R.id.email_wrapper);
            emailField = (TextInputEditText) view.findViewById(R.id.email_field);
            passwordWrapper = (TextInputLayout) view.findViewById(R.id.password_wrapper);
            passwordField = (TextInputEditText) view.findViewById(R.id.password_field);
            passwordVerifyWrapper = (TextInputLayout) view.findViewById(R.id.password_verify_wrapper);
            passwordVerifyField = (TextInputEditText) view.findViewById(R.id.password_verify_field);
            voucherWrapper = (TextInputLayout) view.findViewById(R.id.voucher_wrapper);
            voucherField = (TextInputEditText) view.findViewById(R.id.voucher_field);
            mobilePhoneField = (EditText) view.findViewById(R.id.mobile_phone_edit_text);
            signUpButton = (Button) view.findViewById(R.id.sign_up_button);
            countrySpinner = (AppCompatSpinner) view.findViewById(R.id.select_country_spinner);
            countryCodeText = (TextView) view.findViewById(R.id.country_code_text);

            // A non-cancelable, indeterminate dialog is shown by onPositiveClick and dismissed by
            // either API callback, so the user cannot act while a request is pending.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");

            countrySpinner.setOnItemSelectedListener(this);
            // When the region items already exist, the spinner is set up at once. Otherwise
            // CountryLoadTask loads them off the main thread and sets the spinner up when it
            // finishes.
            if (ThemedMobileEditCell.getRegionItems() != null) {
                setupCountrySpinner();
            } else {
                new CountryLoadTask(this).execute();
            }

            signUpButton.setOnClickListener(this);
            if (!TextUtils.isEmpty(voucherCode)) {
                voucherField.setText(voucherCode);
            }
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error
     * at a time. clearErrors must run first, or errors from an earlier attempt stay visible.
     */
    private boolean validateInputs() {
        if (!isFirstNameValid()) {
            errorMessage = "First name contains invalid characters";
            firstNameWrapper.setError("This field contains invalid characters");
            return false;
        }
        if (!isPhoneValid()) {
            mobilePhoneField.setError("This field has the wrong phone number format");
            return false;
        }
        if (!isEmailValid()) {
            errorMessage = "Please check the email field as it is incorrect.";
            emailWrapper.setError("Wrong email format");
            return false;
        }
        if (!isPasswordValid()) {
            errorMessage = "Please check password field as it is incorrect.";
            passwordWrapper.setError("Password must be at least 4 characters long");
            return false;
        }
        if (!passwordsMatch()) {
            errorMessage = "Please check the verify password field as it is incorrect.";
            passwordVerifyWrapper.setError("Passwords do not match");
            return false;
        }
        return true;
    }

    private void setupCountrySpinner() {
        CountryCodeAdapter adapter = new CountryCodeAdapter(
                getContext(), R.layout.select_country_item,
                R.id.country_icon, ThemedMobileEditCell.getRegionItems());

        countrySpinner.setAdapter(adapter);
        countrySpinner.setDropDownHorizontalOffset(0);
        // Until the user picks another country, numbers are parsed as "AU" numbers.
        countryRegion = "AU";
        countrySpinner.setSelection(ThemedMobileEditCell.indexOfRegion(countryRegion));
        phoneFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryRegion);
    }

    /**
     * Clears the errors set by validateInputs. The voucher field is left alone because validation
     * never puts an error on it.
     */
    private void clearErrors() {
        emailWrapper.setError(null);
        passwordWrapper.setError(null);
        passwordVerifyWrapper.setError(null);
        mobilePhoneField.setError(null);
        firstNameWrapper.setError(null);
    }

    private boolean isFirstNameValid() {
        return ValidatorType.getValidator(ValidatorType.FIRST_NAME).isValid(firstNameField.getText().toString());
    }

    private boolean isEmailValid() {
        // Whitespace is removed before checking, and the email/password request strips it the same
        // way, so the value checked and the value sent match.
        return ValidatorType.getValidator(ValidatorType.EMAIL).isValid(emailField.getText().toString().replaceAll("\\s", ""));
    }

    private boolean isPasswordValid() {
        return ValidatorType.getValidator(ValidatorType.PASSWORD).isValid(passwordField.getText().toString());
    }

    /**
     * A number without a leading plus sign takes its country from countryRegion. For example,
     * "0412 345 678" parsed with "AU" gives country code 61 and national number 412345678,
     * formatted in E.164 as +61412345678. A number starting with a plus sign carries its own
     * country code.
     */
    private boolean isPhoneValid() {
        try {
            phoneNumber = PhoneNumberUtil.getInstance().parse(mobilePhoneField.getText().toString(), countryRegion);
            // A null result means the parsed number passes; any other value is used as the error
            // text.
            String phoneError = PhoneNumberErrors.getErrorMessage(phoneNumber);
            boolean valid = (phoneError == null);
            if (!valid) {
                errorMessage = phoneError;
            }
            return valid;
        } catch (NumberParseException e) {
            errorMessage = "This field has the wrong phone number format";
            return false;
        }
    }

    /**
     * Reports a mismatch only once the password itself passes the validator, so an invalid
     * password is reported by isPasswordValid and not as a mismatch.
     */
    private boolean passwordsMatch() {
        if (ValidatorType.getValidator(ValidatorType.PASSWORD).isValid(passwordField.getText().toString())) {
            return passwordField.getText().toString().equals(passwordVerifyField.getText().toString());
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sign_up_button) {
            clearErrors();
            // Without a known location, an error dialog is shown and validation is skipped,
            // because the sign-up request sends the current location.
            if (LocationTracker.getInstance().getLocation() == null) {
                showSignUpError();
                return;
            }
            if (validateInputs()) {
                // The message and the subtitle both show the number in E.164 form, so the user
                // confirms exactly what will be sent. A positive click continues in
                // onPositiveClick.
                DriverAbortDialog driverAbortDialog = DriverAbortDialog.newInstance(
                        getString(R.string.passenger_signup_confirm_number_title),
                        getString(R.string.passenger_signup_confirm_number_message,
                                PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)),
                        R.string.confirm);
                // When the fragment has no fragment manager or activity, no dialog is shown and
                // nothing is sent.
                if (getFragmentManager() != null && getActivity() != null) {
                    driverAbortDialog.setSubtitle(PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
                    int positiveColor = ContextCompat.getColor(getActivity(), R.color.switch_active_color);
                    driverAbortDialog.setPositiveTextColor(positiveColor);
                    driverAbortDialog.setListener(this);
                    driverAbortDialog.show(getFragmentManager(), null);
                }
            } else {
                // Send analytics for signup failure
                if(EventLogger.getInstance().isEnabled()) {
                    EventLogger.logEvent(AnalyticsEvent.CompleteSignUp,
                            AnalyticsParams.categoryParams(EventCategory.Failure, errorMessage));
                }
                MessageDialogFragment.replaceInstance().showTitledMessage(
                        getActivity().getSupportFragmentManager(), 0, 0,
                        "Incorrect Details",
                        errorMessage,
                        getString(R.string.OK));
            }
        }
    }

    private void showSignUpError() {
        OneButtonDialogFragment signupErrorDialog = OneButtonDialogFragment.newInstance(
                "Signup Error",
                getString(R.string.location_undetermined_error_message));
        if (getFragmentManager() != null) {
            signupErrorDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        signUpService.removeListener(this);
    }

    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject response) {
        hideProgress();
        if (ApiClient.RequestType.signUpRequest.equals(requestType)) {
            Settings instance = Settings.getInstance();
            // User data and configuration are saved to Settings even when the fragment is
            // detached. Analytics and the host are only told while a listener is attached.
            if (!response.isNull("user")) {
                instance.updateUserData(response.optJSONObject("user"));
            }
            if (!response.isNull("config")) {
                instance.updateConfiguration(response.optJSONObject("config"));
            }
            if (listener != null) {
                // Send analytics for signup success
                if(EventLogger.getInstance().isEnabled()) {
                    EventLogger.logEvent(AnalyticsEvent.CompleteSignUp,
                            AnalyticsParams.categoryParams(EventCategory.Success));
                }
                listener.onSignUpSuccess();
            }
        }
    }

    @Override
    public void onError(ApiClient.ErrorCode errorCode, String errorDescription, ApiClient.RequestType requestType) {
        hideProgress();
        if (ApiClient.RequestType.signUpRequest.equals(requestType)) {
            if (listener != null) {
                // Send analytics for signup failure
                if(EventLogger.getInstance().isEnabled()) {
                    EventLogger.logEvent(AnalyticsEvent.CompleteSignUp,
                            AnalyticsParams.categoryParams(EventCategory.Failure, errorDescription));
                }
                listener.onSignUpError(errorDescription);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // show country code when new country is selected

        int code = ThemedMobileEditCell.getDialingCode(i);
        countryRegion = ThemedMobileEditCell.getRegionCode(i);
        phoneFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryRegion);

        if( code != -1 ){
            Phonenumber.PhoneNumber phoneNum = PhoneNumberUtil.getInstance().getExampleNumberForType(countryRegion, PhoneNumberUtil.PhoneNumberType.MOBILE);
            String nationalFormat = PhoneNumberUtil.getInstance().format(phoneNum, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            mobilePhoneField.setHint(nationalFormat);
            countryCodeText.setText(String.format(Locale.ENGLISH, "+%d", code));
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * The task is static and holds the fragment weakly, so a running load does not keep a
     * destroyed fragment in memory.
     */
    private static class CountryLoadTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<PassengerSignUpFragment> activityRef;

        public CountryLoadTask(PassengerSignUpFragment fragment) {
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ThemedMobileEditCell.loadRegions();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PassengerSignUpFragment fragment = activityRef.get();
            // setupCountrySpinner uses the bound views and getContext, so it runs only if the
            // fragment is still added and still has its view.
            if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                fragment.setupCountrySpinner();
            }
        }
    }

    /**
     * The guard avoids showing the dialog twice, and it does nothing before onViewCreated has
     * created the dialog.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPositiveClick(int action) {
        showProgress();
        if(validateInputs() && ApiClient.LoginType.FACEBOOK.equals(signUpMethod)) {
            // The Facebook request sends the current Facebook access token in place of the
            // password, and sends the email as typed, without stripping whitespace.
            signUpService.socialSignUp(AppUtils.getDeviceInfo(), ApiClient.LoginType.FACEBOOK, AccessToken.getCurrentAccessToken().getToken(), emailField.getText().toString(),
                    firstNameField.getText().toString(), PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164), LocationTracker.getInstance().getLocation(), voucherField.getText().toString());
        }else {
            signUpService.signUp(AppUtils.getDeviceInfo(), emailField.getText().toString().replaceAll("\\s", ""), passwordField.getText().toString(), firstNameField.getText().toString(),
                    PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164), LocationTracker.getInstance().getLocation(), voucherField.getText().toString());
        }
    }

    /**
     * Callback interface for sign-up results.
     */
    public interface SignUpListener {
        void onSignUpSuccess();
        void onSignUpError(String message);
    }
}
