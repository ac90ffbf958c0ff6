/*
 * Runs the screen where a user asks for a password reset email. The host activity is stored in
 * onAttach, the request client is set up in onCreate, and the views are wired in onViewCreated. A
 * click checks the typed address and, if it is valid, sends it through the client. The client's
 * reply comes back through onSuccess or onError, and each one shows a dialog. After a successful
 * send, the host is also told through PasswordResetListener.
 */
package com.pelverio.goCatch.ui.account;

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

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.ui.dialog.fragment.OneButtonDialogFragment;

import org.json.JSONObject;

/**
 * this class creates a Password Reset View
 */
public class ResetPasswordFragment extends Fragment implements View.OnClickListener, ApiClient.ResponseListener {
  private TextInputLayout passwordWrapper;
  private TextInputEditText passwordField;
  private Button resetButton;
  /**
   * Created in onCreate and registered as a listener until onDestroy, so replies to requests made
   * here arrive in onSuccess and onError.
   */
  private ApiClient accountService;
  /**
   * Holds the host activity, set in onAttach and cleared in onDetach, so a reply that arrives
   * after detach notifies nobody.
   */
  private PasswordResetListener listener;
  private OneButtonDialogFragment messageDialog;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement PasswordResetListener; attaching to any other context fails at once
    // with ClassCastException.
    if (context instanceof PasswordResetListener) {
      listener = (PasswordResetListener)context;
    } else {
      throw new ClassCastException("Should implement this interface");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    accountService = new ApiClient();
    accountService.addListener(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.reset_password_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    if (view != null) {
      passwordWrapper = (TextInputLayout)view.findViewById(R.id.reset_password_wrapper);
      passwordField = (TextInputEditText)view.findViewById(R.id.reset_password_field);
      resetButton = (Button)view.findViewById(R.id.reset_id);
      resetButton.setOnClickListener(this);

      //additional inits
      String email = "Email";
      // The hint labels the field as an email address, which is the value isEmailValid checks and
      // onClick sends.
      passwordWrapper.setHint(email);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (accountService != null) {
      accountService.removeListener(this);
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
  public void onClick(View v) {
    if (v.getId() == R.id.reset_id) {
      // Only text that AppUtils.isValidEmail accepts is sent; anything else shows the invalid
      // email dialog and makes no request.
      if (isEmailValid()) {
        accountService.requestPasswordReset(passwordField.getText().toString());
      } else {
        MessageDialogFragment.replaceInstance().showMessageWithPosition(getActivity().getSupportFragmentManager(),
                0,
                0,
                getString(R.string.invalid_email_message),
                getString(R.string.okay));
      }
    }
  }

  private boolean isEmailValid() {
    return AppUtils.isValidEmail(passwordField.getText().toString());
  }

  @Override
  public void onSuccess(ApiClient.RequestType requestType, JSONObject result) {
    switch (requestType) {
      // Only the reset request is handled here: the confirmation dialog is shown first, then the
      // host is told through onPasswordResetSent.
      case passwordResetRequest:
        String passwdResetMessage = "Follow the directions in the email to reset your password";
        String passwdResetTitle = "Password Reset Email Sent";
        showMessage(passwdResetTitle, passwdResetMessage);
        if (listener != null) {
          listener.onPasswordResetSent();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onError(ApiClient.ErrorCode error, String errorMessage, ApiClient.RequestType requestType) {
    // The same fixed message is shown whatever the error code, server message or request type.
    String title = "Password Reset Email Error";
    String text = "Something went wrong with resetting the password. Please try again later.";
    showMessage(title, text);
  }

  private void showMessage(String title, String text) {
    // No dialog is shown when getFragmentManager() returns null. The dialog is added with
    // commitAllowingStateLoss so a response arriving after state is saved can still be shown.
    if (getFragmentManager() != null) {
      messageDialog = OneButtonDialogFragment.newInstance(title, text);
      getFragmentManager().beginTransaction().add(messageDialog, null).commitAllowingStateLoss();
    }
  }

  public interface PasswordResetListener {
    void onPasswordResetSent();
  }
}
