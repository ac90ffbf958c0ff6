/*
 * Collects and confirms a mobile number during sign-up. The country spinner sets the region code
 * used for parsing and shows a sample number as a hint. Next requires a known location and a valid
 * number, then asks for confirmation in a DriverAbortDialog. On confirmation, a fragment holding a
 * token calls socialSignUp with the Facebook login type, stores the returned user and config data
 * on success, and passes the E.164 number to the listener. Without a token it passes the number
 * straight on and shows a logout menu item. The country list loads in the background when it is
 * not already cached.
 */
package com.pelverio.goCatch.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.DialogsManager;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.country.CountryCodeAdapter;
import com.pelverio.goCatch.ui.dialog.fragment.OneButtonDialogFragment;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.segmented.ThemedMobileEditCell;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.validation.PhoneNumberErrors;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public class PhoneEntryFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener, ApiClient.ResponseListener, DriverAbortDialog.PositiveClickListener {
    public interface PhoneNumberListener {
        void onPhoneNumberReady(String phoneNumberE164);
    }

    private PhoneNumberListener listener;
    private ApiClient apiClient;
    EditText phoneEditText;
    AppCompatSpinner countrySpinner;
    TextView countryCodeText;
    private Button nextButton;
    private String name;
    private String email;
    private String token;
    private String formattedNumber;
    /**
     * Written by parsePhoneNumber and read by onClick, onPositiveClick and onSuccess, which all
     * assume a successful parse has already happened.
     */
    Phonenumber.PhoneNumber phoneNumber;
    private boolean updateMode;
    /**
     * Set by onItemSelected; while it is null, libphonenumber can only parse input that starts
     * with a leading +.
     */
    private String regionCode;

    private ProgressDialog progressDialog;

    /**
     * Throws ClassCastException unless the hosting context implements PhoneNumberListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PhoneNumberListener) {
            listener = (PhoneNumberListener)context;
        }else {
            throw new ClassCastException(String.format("%s must implement interface", context.toString()));
        }
    }

    /**
     * Any of the three values may be null. A null token selects the path without sign-up and with
     * a logout menu.
     */
    public static PhoneEntryFragment newInstance(String email, String name, String token) {
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("name", name);
        args.putString("token", token);

        PhoneEntryFragment fragment = new PhoneEntryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("EnterMobile");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each argument becomes null when its key is absent, and updateMode is true only when an
     * "update" flag is present and true.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            name =getArguments().containsKey("name") ? getArguments().getString("name"):null;
            email =getArguments().containsKey("email") ? getArguments().getString("email"):null;
            token =getArguments().containsKey("token") ? getArguments().getString("token"):null;
            updateMode =getArguments().containsKey("update") && getArguments().getBoolean("update");
        }

        apiClient = new ApiClient();
        // The listener registered here is removed again in onDestroy.
        apiClient.addListener(this);

        if (token == null) {
            setHasOptionsMenu(true);
        }

        progressDialog = new ProgressDialog(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled; it stays until onSuccess, onError or onDestroy hides it.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Repeats the token check from onCreate, so the logout item appears only on the path
        // without a token.
        if (token == null) {
            inflater.inflate(R.menu.logout_action_item, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enter_mobile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            phoneEditText = view.findViewById(R.id.mobile_phone_edit_text);
            countrySpinner = view.findViewById(R.id.select_country_spinner);
            countryCodeText = view.findViewById(R.id.country_code_text);
            countrySpinner.setOnItemSelectedListener(this);

            // Region items are held statically, so a second visit reuses them; otherwise
            // LoadCountriesTask fills them and then calls populateCountries.
            if (ThemedMobileEditCell.getRegionItems() != null) {
                populateCountries();
            }
            else {
                new LoadCountriesTask(this).execute();
            }

            nextButton = view.findViewById(R.id.next_button);
            nextButton.setOnClickListener(this);
        }
    }

    /**
     * Selecting Australia by default makes the spinner report that position to onItemSelected,
     * which sets regionCode and the hint before any input.
     */
    private void populateCountries() {
        CountryCodeAdapter adapter = new CountryCodeAdapter(getContext(),
                R.layout.select_country_item, R.id.country_icon, ThemedMobileEditCell.getRegionItems());

        countrySpinner.setAdapter(adapter);
        countrySpinner.setDropDownHorizontalOffset(0);
        countrySpinner.setSelection(ThemedMobileEditCell.indexOfRegion("AU"));
    }

    private void showProgress() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Returns true only when the number parses and PhoneNumberErrors reports no error. On a
     * reported error, formattedNumber receives that error text, which showInvalidNumberDialog
     * displays. A parse exception returns false and sets formattedNumber to the exception message.
     */
    private boolean parsePhoneNumber() {
        try {
            phoneNumber = PhoneNumberUtil.getInstance()
                    .parse(phoneEditText.getText().toString(), regionCode);

            String errorMessage = PhoneNumberErrors.getErrorMessage(phoneNumber);

            if (errorMessage == null) {
                return true;
            }else {
                formattedNumber = errorMessage;
                return false;
            }
        }
        catch (NumberParseException e) {
            formattedNumber = e.getMessage();
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.logout) {
            showLogoutDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.apiClient.removeListener(this);
        hideProgress();
    }

    /**
     * On failure it marks the field with an error, while the detailed reason stays in
     * formattedNumber for showInvalidNumberDialog.
     */
    public boolean isPhoneValid() {
        if (parsePhoneNumber()) {
            return true;
        }

        phoneEditText.setError("This field has the wrong phone number format");
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                // Location is checked first because the sign-up request sends it.
                if (LocationTracker.getInstance().getLocation() == null) {
                    showLocationError();
                    break;
                }

                if (isPhoneValid()) {
                    // The confirmation shows the number in E.164 form; for example, "0412 345 678"
                    // entered with region AU becomes "+61412345678".
                    DriverAbortDialog dialog = DriverAbortDialog.newInstance(getString(R.string.passenger_signup_confirm_number_title), getString(R.string.passenger_signup_confirm_number_message, PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)), R.string.confirm);
                    // If there is no FragmentManager or activity, the dialog is never shown and
                    // the click has no effect.
                    if (getFragmentManager() != null && getActivity() != null) {
                        dialog.setSubtitle(PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
                        dialog.setPositiveTextColor(ContextCompat.getColor(getActivity(), R.color.switch_active_color));
                        dialog.setListener(this);
                        dialog.show(getFragmentManager(), null);
                    }
                }else {
                    showInvalidNumberDialog();
                }
                break;
        }
    }

    private void showLocationError() {
        OneButtonDialogFragment dialog = OneButtonDialogFragment.newInstance("Enter Mobile Error", getString(R.string.location_undetermined_error_message));

        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), null);
        }
    }

    private void showLogoutDialog() {
        DialogsManager.replaceInstance().showDialog(getActivity().getSupportFragmentManager(), 1, 24, getString(R.string.logout_confirmation_title), getString(R.string.logout_confirmation_message), getString(R.string.menu_Logout), getString(R.string.cancel));
    }

    private void showInvalidNumberDialog() {
        DialogsManager.replaceInstance().showTitledMessage(getActivity().getSupportFragmentManager(), 0, 0,"Incorrect Details", formattedNumber, getString(R.string.OK));
    }

    /**
     * Only the sign-up response is handled. If the listener is already detached, nothing is saved
     * and the pending flag is left as it was.
     */
    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject data) {
        hideProgress();

        switch (requestType) {
            case socialSignUpRequest:
                if (listener != null) {
                    Settings.getInstance().setPendingFb(false);
                    saveUserData(data);
                    listener.onPhoneNumberReady(PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
                }
                break;
        }
    }

    /**
     * The server's error message is shown as-is for a failed sign-up; other request types only
     * lose the progress dialog.
     */
    @Override
    public void onError(ApiClient.ErrorCode errorCode, String errorMessage, ApiClient.RequestType requestType) {
        hideProgress();

        switch (requestType) {
            case socialSignUpRequest:
                DialogsManager.replaceInstance().showMessageWithPosition(getActivity().getSupportFragmentManager(), 0, 0, errorMessage, getString(R.string.OK));
                break;
        }
    }

    /**
     * optJSONObject returns null when a key is missing or is not an object, so Settings receives
     * null in that case.
     */
    private void saveUserData(JSONObject responseJson) {
        Settings settings = Settings.getInstance();
        settings.updateUserData(responseJson.optJSONObject("user"));
        settings.updateConfiguration(responseJson.optJSONObject("config"));
    }

    /**
     * Back never leaves this screen directly; it always raises the logout confirmation and
     * consumes the key.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLogoutDialog();
            return true;
        }

        return false;
    }

    /**
     * A dialing code of -1 leaves the hint and code label unchanged, but regionCode is still
     * updated; AU, for example, shows "+61" and a national-format sample mobile number.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int dialingCode = ThemedMobileEditCell.getDialingCode(position);
        regionCode = ThemedMobileEditCell.getRegionCode(position);

        if (dialingCode != -1) {
            Phonenumber.PhoneNumber exampleNumber = PhoneNumberUtil.getInstance().getExampleNumberForType(regionCode, PhoneNumberUtil.PhoneNumberType.MOBILE);
            String sampleNumber = PhoneNumberUtil.getInstance().format(exampleNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

            phoneEditText.setHint(sampleNumber);
            countryCodeText.setText(String.format(Locale.ENGLISH, "+%d", dialingCode));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The request code is ignored. On the token path, sign-up runs only when name, email and
     * location are all present; otherwise the confirmation does nothing.
     */
    @Override
    public void onPositiveClick(int requestCode) {
        if (token != null) {
            if (name != null && email != null) {
                if (LocationTracker.getInstance().getLocation() != null) {
                    showProgress();
                    apiClient.socialSignUp(AppUtils.getDeviceInfo(), ApiClient.LoginType.FACEBOOK, token, email, name, PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164), LocationTracker.getInstance().getLocation(), null);
                }
            }
        }else {
            if (listener != null) {
                listener.onPhoneNumberReady(PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference so the task does not keep a destroyed fragment
     * alive.
     */
    private static class LoadCountriesTask extends AsyncTask<Void, String, Void> {
        private final WeakReference<PhoneEntryFragment> activityRef;

        public LoadCountriesTask(PhoneEntryFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Loads the region list off the main thread into ThemedMobileEditCell's static store.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            ThemedMobileEditCell.loadRegions();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCountriesLoaded(aVoid);
        }

        /**
         * Runs on the main thread via onPostExecute. The spinner is populated only if the fragment
         * is still referenced, added and showing its view.
         */
        protected void onCountriesLoaded(Void aVoid) {
            super.onPostExecute(aVoid);

            PhoneEntryFragment fragment = activityRef.get();
            if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                fragment.populateCountries();
            }
        }
    }
}
