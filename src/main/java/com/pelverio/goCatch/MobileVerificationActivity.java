/*
 * Verifies a mobile number by SMS. On opening it requests a code for the shown number, then sends
 * the five-digit code the user types, together with the number, to the ApiClient. Results come
 * back through onSuccess and onError, and dialog answers through onDialogConfirmed, whose action
 * ids tie the flows together: 42 resends after the number is confirmed, 23 finishes with SMS
 * turned off, and 24 logs out. On success the number is stored for the current mode and the
 * activity finishes with RESULT_OK. When the caller passes cancelable false, back asks to log out
 * instead of leaving.
 */
package com.pelverio.goCatch;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.segmented.ThemedMobileEditCell;

import org.json.JSONObject;

public class MobileVerificationActivity extends com.pelverio.goCatch.GoCatchFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener, com.pelverio.goCatch.MessageDialogFragment.DialogActionListener,  com.pelverio.goCatch.data.ApiClient.ResponseListener {
	private com.pelverio.goCatch.data.ApiClient verifier;
	private EditText codeField;
	private TextView resendButton;
	private ThemedMobileEditCell mobileCell;
	private com.pelverio.goCatch.segmented.WaitView waitView;
	/**
	 * Comes from the cancelable extra, default true. False blanks the title, turns back into a
	 * logout prompt and keeps the signup progress view for passengers.
	 */
	private boolean cancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mobile_verification);
		cancelable = getIntent().getBooleanExtra("cancelable", true);
		
		if(!cancelable) {
			getSupportActionBar().setTitle("");
		}
		
		verifier = new com.pelverio.goCatch.data.ApiClient();
		verifier.addListener(this);
		this.setupViews();
		
		// This simulated tap runs the resend path, so a code is requested as soon as the screen
		// opens; with an empty number nothing is sent.
		resendButton.performClick();
	}
	
	private void setupViews() {
		// The signup progress view stays visible only in a non-cancelable passenger flow.
		if(cancelable || Settings.getInstance().getMode() == Settings.Mode.driverMode)
			findViewById(R.id.signup_progress).setVisibility(View.GONE);
		resendButton = (TextView)findViewById(R.id.resend_button);
		findViewById(R.id.verify_button).setOnClickListener(this);
		resendButton.setText(Html.fromHtml(getString(R.string.resend_button_text)));
		resendButton.setOnClickListener(this);
		findViewById(R.id.code_cell).setOnClickListener(this);
		codeField = (EditText)findViewById(R.id.code_field);
		codeField.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		codeField.setOnEditorActionListener(this);

		mobileCell = (ThemedMobileEditCell)findViewById(R.id.mobile_cell);
		mobileCell.getLeftTextView().setTextColor(getResources().getColor(R.color.secondary_text));
		// A mobile extra wins. Otherwise the stored number for the current mode is shown, and any
		// mode other than driverMode uses the passenger number.
		String mobileNumber = (getIntent().hasExtra("mobile")) ? getIntent().getStringExtra("mobile") : Settings.Mode.driverMode == Settings.getInstance().getMode() ? Settings.getInstance().driverMobileNumber() : Settings.getInstance().passengerMobileNumber();
		mobileCell.setPhoneNumber(mobileNumber);
		
		waitView = new com.pelverio.goCatch.segmented.WaitView(this);
		// The wait view covers the whole content and starts hidden; showLoading and hide bracket
		// each request.
		addContentView(waitView, new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
		waitView.hide();
	}
	
	/**
	 * Nothing is sent unless the code is valid and the number cell is non-empty. An invalid code
	 * shows an error on the field, while an empty number is ignored silently.
	 */
	private void submitVerification() {
		boolean valid = isCodeValid();
		
		
		if(valid && mobileCell.isNotEmpty()) {
			waitView.showLoading();
			verifier.verifyMobileNumber(mobileCell.getInternationalFormat(), codeField.getText().toString());
		}
	}
	
	private boolean isCodeValid() {
		// The code must be exactly five digits: 12345 passes, while 1234, 123456 or 12a45 fail.
		if(!codeField.getText().toString().matches("\\d{5}")) {
			codeField.setError(getString(R.string.invalid_verification_code));
			codeField.requestFocus();
			return false;
		}
		codeField.setError(null);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// When not cancelable, back opens the logout confirmation with action 24 rather than
		// leaving.
		if(!cancelable) confirmLogout(true);
		else super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addListener call made in onCreate.
		verifier.removeListener(this);
	}
	
	@Override
	public void onClick(View target) {
		// Every click hides the soft keyboard first, even the code-cell click, which then shows it
		// again for the code field.
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeField.getWindowToken(), 0);
		switch(target.getId()) {
			case R.id.code_cell:
				codeField.requestFocus();
				com.pelverio.goCatch.AppUtils.showKeyboard(codeField);
				break;
			case R.id.resend_button:
				if(mobileCell.isNotEmpty()) {
					// A non-empty but invalid number asks for confirmation with action 42, and
					// confirming sends the code anyway. An empty number does nothing.
					if(mobileCell.isValidNumber()) requestNewCode();
					else com.pelverio.goCatch.MessageDialogFragment.replaceInstance().showDialog(getSupportFragmentManager(), 1, 42, this.getString(R.string.confirm), this.getString(R.string.confirm_your_mobile), this.getString(R.string.confirm), this.getString(R.string.cancel));
				}
				break;
			case R.id.verify_button:
				submitVerification();
				break;
		}
	}
	
	private void requestNewCode() {
		verifier.sendVerificationCode(mobileCell.getInternationalFormat());
		waitView.showLoading();
	}
	
	@Override
	public void onSuccess(com.pelverio.goCatch.data.ApiClient.RequestType requestType, JSONObject data) {
		switch(requestType) {
			case sendVerificationCodeRequest:
				// Once the code is sent, the user is told and the wait view is hidden. After
				// verification the wait view is left up because the activity finishes.
				MessageDialogFragment.replaceInstance().showTitledMessage(getSupportFragmentManager(), 0, 0, getString(R.string.mobile_verification_code_sent_title), getString(R.string.mobile_verification_code_sent_message), getString(R.string.OK));
				waitView.hide();
				break;
			case verifyMobileNumberRequest:
				// The verified number is stored in international format under the current mode;
				// any non-driver mode stores it as the passenger number.
				if(com.pelverio.goCatch.data.Settings.Mode.driverMode == com.pelverio.goCatch.data.Settings.getInstance().getMode()) com.pelverio.goCatch.data.Settings.getInstance().setDriverMobileNumber(mobileCell.getInternationalFormat());
				else com.pelverio.goCatch.data.Settings.getInstance().setPassengerMobileNumber(mobileCell.getInternationalFormat());
				com.pelverio.goCatch.data.Settings.getInstance().setSmsVerified(true);
				// -1 is Activity.RESULT_OK.
				this.setResult(-1);
				this.finish();
				break;
			default:
				break;	
		}
	}

	@Override
	public void onError(com.pelverio.goCatch.data.ApiClient.ErrorCode errorCode, String errorMessage, com.pelverio.goCatch.data.ApiClient.RequestType requestType) {
		switch(errorCode) {
			case errorSMSGatewayDown:
				// The gateway-down message uses action 23, which onDialogConfirmed handles by
				// disabling SMS and finishing with RESULT_OK.
				com.pelverio.goCatch.MessageDialogFragment.replaceInstance().showTitledMessage(getSupportFragmentManager(), 0, 23, "", errorMessage, getString(R.string.OK));
				break;
			case errorGenericFailure:
				com.pelverio.goCatch.MessageDialogFragment.replaceInstance().showTitledMessage(getSupportFragmentManager(), 0, 0, "", getString(R.string.generic_fail_error_message), getString(R.string.OK));
				break;
			case errorGenericFailureWithMessage:
			case errorMobileVerification:
				com.pelverio.goCatch.MessageDialogFragment.replaceInstance().showTitledMessage(getSupportFragmentManager(), 0, 0, "", errorMessage, getString(R.string.OK));
				break;
			default:
				break;
		}
		
		// The wait view is hidden for every error code, including those that show no dialog.
		waitView.hide();
	}
	
	@Override
	public void onDialogConfirmed(int action) {
		// These action ids match those passed to showDialog and showTitledMessage. Plain messages
		// use 0, which matches no case and has no effect.
		switch (action) {	
		case 42:
			requestNewCode();
		break;
		case 23:
			Settings.getInstance().setSmsEnabled(false);
			setResult(-1);
			this.finish();
			break;
		case 24:
			finishWithLogout();
			break;
		}
	}
	
	@Override
	public void onDialogCancelled(int action) {}

	@Override
	public void onDialogDismissed(int action) {}
	
	private void finishWithLogout() {
		// 70907 is a custom result code, distinct from RESULT_OK and RESULT_CANCELED, that the
		// caller receives on logout.
		setResult(70907);
		this.finish();
	}
	
	/**
	 * With askConfirmation false, the activity finishes with the logout result straight away.
	 */
	protected void confirmLogout(boolean askConfirmation) {
		if(askConfirmation) {
			MessageDialogFragment.replaceInstance().showDialog(getSupportFragmentManager(), 1, 24, getString(R.string.logout_confirmation_title), getString(R.string.logout_confirmation_message), getString(R.string.menu_Logout), getString(R.string.cancel));
		}
		else this.finishWithLogout();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Go action submits; other editor actions return false and are handled normally.
		if(actionId == EditorInfo.IME_ACTION_GO) {		
			AppUtils.hideKeyboard(this);
			submitVerification();
			return true;
		}
		return false;
	}
	
}
