/*
 * Checks a mobile number by having an SMS code sent to it and then submitting the code the user
 * types. The number comes in through the arguments set by newInstance, and a code is requested as
 * soon as the view is built. Clicks on verify or resend show a blocking progress dialog and call
 * the shared ApiClient. The client's replies arrive in onSuccess or onError, which hide the
 * progress dialog. A successful verification saves the number to Settings for the current mode,
 * marks SMS as verified and notifies the host. Failures are logged when the event logger is
 * enabled, and are shown in dialogs.
 */
package com.pelverio.goCatch.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.EventLogger;
import com.pelverio.goCatch.services.AnalyticsEvent;
import com.pelverio.goCatch.services.AnalyticsParams;
import com.pelverio.goCatch.services.EventCategory;

import java.util.Locale;

import org.json.JSONObject;

/**
 * this class creates a new mobile verification to update your user settings
 */
public class VerifyMobileFragment extends Fragment implements View.OnClickListener, MessageDialogFragment.DialogActionListener, ApiClient.ResponseListener {

  TextInputLayout codeWrapper;
  TextInputEditText codeField;
  TextView messageView;
  Button verifyButton;
  TextView resendLink;
  MobileVerifiedListener listener;
  /**
   * The number being verified, read from the arguments in onCreate and used for sending, checking
   * and saving.
   */
  String mobileNumber;
  private ApiClient accountService;
  /**
   * A blocking spinner built in onViewCreated; it is null before then, and showProgress and
   * hideProgress both allow for that.
   */
  private ProgressDialog progressDialog;

  /**
   * Use this factory rather than the constructor, because onCreate reads mobileNumber from these
   * arguments.
   */
  public static VerifyMobileFragment newInstance(String mobileNumber) {
    Bundle args = new Bundle();
    args.putString("mobileNumber", mobileNumber);
    VerifyMobileFragment fragment = new VerifyMobileFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    Analytics.trackScreen("verifyMobile");
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement MobileVerifiedListener; any other context fails with a
    // ClassCastException that names it.
    if (context instanceof MobileVerifiedListener) {
      listener = (MobileVerifiedListener)context;
    } else {
      throw new ClassCastException(String.format(Locale.ENGLISH, "%s must implement interface", context.toString()));
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mobileNumber = getArguments().getString("mobileNumber");


    accountService = new ApiClient();
    accountService.addListener(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.verify_mobile_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    if (view != null) {
      codeWrapper = (TextInputLayout)view.findViewById(R.id.verification_code_wrapper);
      codeField = (TextInputEditText)view.findViewById(R.id.verification_code_field);
      verifyButton = (Button)view.findViewById(R.id.verify_button);
      resendLink = (TextView)view.findViewById(R.id.resend_code);
      messageView = (TextView)view.findViewById(R.id.verify_mobile_text);

      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.setMessage("Please wait...");

      messageView.setText(getString(R.string.verify_mobile_text, mobileNumber));
      verifyButton.setOnClickListener(this);
      resendLink.setOnClickListener(this);

      // A code is requested every time the view is created, without any click, and no progress
      // dialog is shown for this first request.
      accountService.sendVerificationCode(mobileNumber);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (listener != null) {
      listener = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering stops replies from reaching a destroyed fragment, and any open progress dialog
    // is dismissed with it.
    accountService.removeListener(this);
    hideProgress();
  }

  @Override
  public void onClick(View v) {
    // Progress is shown before the switch, so each click on either registered view blocks input
    // until onSuccess or onError hides it.
    showProgress();
    switch (v.getId()) {
      case R.id.resend_code:
        accountService.sendVerificationCode(mobileNumber);
        break;
      case R.id.verify_button:
        // The code is sent exactly as typed; nothing here checks its length or content.
        accountService.verifyMobileNumber(mobileNumber, codeField.getText().toString());
        break;
    }
  }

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
  public void onSuccess(ApiClient.RequestType requestType, JSONObject result) {
    hideProgress();
    switch (requestType) {
      case sendVerificationCodeRequest:
        // Tells the user the SMS was sent; the fragment stays open so the code can be typed.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setTargetFragment(VerifyMobileFragment.this, 300);
        dialog.showDialog(getFragmentManager(),
                0,
                0,
                getString(R.string.mobile_verification_code_sent_title),
                getString(R.string.mobile_verification_code_sent_message),
                getString(R.string.OK));
        break;
      case verifyMobileNumberRequest:
        if (EventLogger.getInstance().isEnabled()) {
          EventLogger.logEvent(AnalyticsEvent.CompleteMobileVerification, AnalyticsParams.categoryParams(EventCategory.Success));
        }
        // The number is saved and the keyboard hidden before the host is told, so Settings already
        // holds the verified number when onMobileVerified runs.
        saveMobileNumber();
        AppUtils.hideKeyboard(getActivity());
        if (listener != null) {
          listener.onMobileVerified();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onError(ApiClient.ErrorCode error, String errorMessage, ApiClient.RequestType requestType) {
    hideProgress();

    // errorMobileVerification and errorGenericFailureWithMessage keep the server's text, and
    // errorGenericFailure swaps in a generic string; all three then go on to the failure log and
    // dialog below. errorSMSGatewayDown shows its own dialog and returns without logging, and any
    // other code returns without showing anything.
    switch (error) {
      case errorMobileVerification:
      case errorGenericFailureWithMessage:
        break;
      case errorGenericFailure:
        errorMessage = getString(R.string.generic_fail_error_message);
        break;
      case errorSMSGatewayDown:
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setTargetFragment(VerifyMobileFragment.this, 400);
        dialog.showDialog(getFragmentManager(),
                0,
                23,
                "", //Force title to have nothing
                errorMessage,
                getString(R.string.OK));
        return;
      default:
        return;
    }
    if (EventLogger.getInstance().isEnabled()) {
      EventLogger.logEvent(AnalyticsEvent.CompleteMobileVerification, AnalyticsParams.categoryParams(EventCategory.Failure, errorMessage));
    }
    AlertDialogFragment dialog = AlertDialogFragment.newInstance();
    dialog.setTargetFragment(VerifyMobileFragment.this, 400);
    dialog.showDialog(getFragmentManager(),
            0,
            0,
            "",
            errorMessage,
            getString(R.string.OK));
  }

  private void saveMobileNumber() {
    // The number goes into the driver slot only in driver mode and into the passenger slot in
    // every other mode; the verified flag is set either way.
    if (Settings.Mode.driverMode == Settings.getInstance().getMode()) {
      Settings.getInstance().setDriverMobileNumber(mobileNumber);
    } else {
      Settings.getInstance().setPassengerMobileNumber(mobileNumber);
    }
    Settings.getInstance().setSmsVerified(true);
  }

  @Override
  public void onDialogConfirmed(int transactionCode) {
    switch (transactionCode) {
      // Confirming a dialog with transaction code 42 asks for a new code; all other codes are
      // ignored.
      case 42:
        resendCode();
        break;
    }
  }

  private void resendCode() {
    accountService.sendVerificationCode(mobileNumber);
  }

  @Override
  public void onDialogCancelled(int transactionCode) {
  }

  @Override
  public void onDialogDismissed(int requestCode) {
    //Do nothing
  }

  public interface MobileVerifiedListener {
    void onMobileVerified();
  }
}
