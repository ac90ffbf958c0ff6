/*
 * Lets a user enter a voucher code and redeem it through the shared BalanceManager. The input can
 * be pre-filled from a voucher_code extra, and the screen first sends the user to mobile
 * verification if SMS is not yet verified. Submitting, from the keyboard's Done action or the
 * Apply menu item, locks the input and shows a progress bar. The manager's callbacks then replace
 * the progress bar with either a failure view or a success view. The success view shows the
 * previous balance, the voucher amount and the new balance.
 */
package com.pelverio.goCatch.voucher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelverio.goCatch.GoCatchFragmentActivity;
import com.pelverio.goCatch.MobileVerificationActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.WebViewActivity;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.balance.BalanceManager;
import com.pelverio.goCatch.segmented.ThemedEditCell;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.AnalyticsEvent;
import com.pelverio.goCatch.voucher.model.Voucher;

import java.util.HashMap;
import java.util.Map;

/**
 * this class creates a Redeem Voucher Activity View
 */
public class RedeemVoucherActivity extends GoCatchFragmentActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener, BalanceManager.Listener {

  private ThemedEditCell voucherCell;
  /**
   * Holds exactly one result view at a time: the progress bar, a failure view or a success view.
   */
  private ViewGroup responseHolder;
  private EditText voucherInput;
  private ProgressBar progressBar;
  private MenuItem applyMenuItem;
  private BalanceManager voucherService;
  private TextView voucherInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.redeem_voucher);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("Redeem Voucher");
    }
    initViews();
    voucherService = BalanceManager.getInstance();
    voucherService.addListener(this);

    // Verification is launched only on first creation and only while the SMS flag is unset, so a
    // restored activity does not launch it again; cancelling it closes this screen in
    // onActivityResult.
    if (savedInstanceState == null && !Settings.getInstance().isSMSVerified()) {
      startActivityForResult(new Intent(this, MobileVerificationActivity.class), 8173);
    }

    String couponCode = getIntent() != null ? getIntent().getStringExtra("voucher_code") : null;
    // A voucher_code extra only fills in the input; it is not submitted automatically.
    if (!TextUtils.isEmpty(couponCode)) {
      voucherCell.getRightEditText().setText(getIntent().getStringExtra("voucher_code"));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.trackScreen("RedeemVoucher");
  }

  private void initViews() {
    voucherCell = (ThemedEditCell)findViewById(R.id.enterVoucherCell);
    responseHolder = (ViewGroup)findViewById(R.id.redeemResponseHolder);
    voucherInfo = (TextView)findViewById(R.id.voucher_info);
    voucherInfo.setOnClickListener(this);

    voucherCell.getLeftTextView().setText(getString(R.string.redeem_cell_label));
    voucherInput = voucherCell.getRightEditText();
    voucherInput.setHint(getString(R.string.redeem_cell_hint));
    voucherInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    voucherInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    voucherInput.setSingleLine();
    voucherInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done submits the code; returning false leaves the editor's default action handling in
        // place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submitVoucher();
        }
        return false;
      }
    });

    // A single progress bar is built here and reused for every submission.
    progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
    progressBar.setLayoutParams(params);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    voucherService.removeListener(this);
  }

  private void showResponseView(View view) {
    // Clearing first keeps one child at most, and frees the reused progress bar so it can be added
    // again without addView rejecting a view that already has a parent.
    responseHolder.removeAllViews();
    responseHolder.addView(view);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    applyMenuItem = menu.add(Menu.NONE, 0, 10, R.string.apply_caps);
    MenuItemCompat.setShowAsAction(applyMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    applyMenuItem.setOnMenuItemClickListener(this);
    return true;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case 0:
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(voucherInput.getWindowToken(), 0);
        submitVoucher();
        break;
    }
    return false;
  }

  /**
   * The input and Apply are disabled while the request runs; only onRequestError turns them back
   * on, so after a success they stay disabled.
   */
  private void submitVoucher() {
    voucherInput.setEnabled(false);
    applyMenuItem.setEnabled(false);
    showResponseView(progressBar);
    voucherService.redeemVoucher(voucherInput.getText().toString());
  }

  private View buildFailureView(String reason) {
    View failureView = LayoutInflater.from(this).inflate(R.layout.redeem_voucher_fail, null);
    ((TextView)failureView.findViewById(R.id.redeem_fail_reason)).setText(reason);
    return failureView;
  }

  @Override
  public void onRequestError(String errorMessage, ApiClient.RequestType requestType) {
    // Balance refresh failures come through the same listener and are ignored here, so they leave
    // the screen unchanged.
    if (ApiClient.RequestType.getLedgerBalanceRequest.equals(requestType)) {
      return;
    }
    showResponseView(buildFailureView(errorMessage));
    if (voucherInput != null) {
      voucherInput.setEnabled(true);
    }
    if (applyMenuItem != null) {
      applyMenuItem.setEnabled(true);
    }
  }

  @Override
  public void onVoucherRedeemed(Voucher redeemedVoucher) {
    Map<String, String> map = new HashMap<>();
    map.put("voucher_code", redeemedVoucher.getCode());
    Analytics.trackEvent(AnalyticsEvent.VoucherRedemption, map);
    View successView = LayoutInflater.from(this).inflate(R.layout.redeem_voucher_success, null);
    ((TextView)successView.findViewById(R.id.coupon_code)).setText(redeemedVoucher.getCode());

    TextView prevBalanceView = (TextView)successView.findViewById(R.id.previous_balance);
    TextView couponAmountView = (TextView)successView.findViewById(R.id.applied_voucher);
    TextView newBalanceView = (TextView)successView.findViewById(R.id.new_balance);

    int voucherAmount = redeemedVoucher.getAmount();
    int newBalance = redeemedVoucher.getNewBalance();
    // Amounts are in hundredths. For example, newBalance 1500 and amount 500 give prevBalance
    // 1000, which is passed to signed_fare_label as 10 and 0.
    int prevBalance = newBalance - voucherAmount;
    // A negative value is split into a sign and its absolute value. For example, newBalance 200
    // with amount 500 gives prevBalance -300, which is shown with a minus sign as 3 and 0.
    prevBalanceView.setText(getString(R.string.signed_fare_label, prevBalance < 0 ? "-" : "", getString(R.string.local_currency_symbol), Math.abs(prevBalance) / 100, Math.abs(prevBalance) % 100));
    // The voucher amount is shown without a sign, as whole units and hundredths.
    couponAmountView.setText(String.format(getString(R.string.fare_Label), getString(R.string.local_currency_symbol), voucherAmount / 100, voucherAmount % 100));
    newBalanceView.setText(getString(R.string.signed_fare_label, newBalance < 0 ? "-" : "", getString(R.string.local_currency_symbol), Math.abs(newBalance) / 100, Math.abs(newBalance) % 100));

    showResponseView(successView);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 8173 matches the verification launch in onCreate; if that screen is cancelled, voucher
    // redemption closes as well.
    if (requestCode == 8173 && resultCode == RESULT_CANCELED) {
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.voucher_info:
        Intent launchWebView = new Intent(this, WebViewActivity.class);
        launchWebView.putExtra("url", getString(R.string.voucher_how_to_use));
        startActivity(launchWebView);
        break;
    }
  }

  @Override
  public void onBalanceChanged(int balance) {

  }
}
