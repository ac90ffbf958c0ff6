/*
 * Shows the user's voucher balance and links to redeeming a voucher and to a help page. The
 * balance is fetched from the shared BalanceManager each time the screen resumes, with a wait view
 * covering the content. The manager's callbacks either show the formatted balance or an error. A
 * skip_to_redeem extra sends the user straight on to RedeemVoucherActivity and passes along any
 * voucher code.
 */
package com.pelverio.goCatch.voucher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.goCatch.GoCatchFragmentActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.WebViewActivity;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.balance.BalanceManager;
import com.pelverio.goCatch.segmented.ThemedImageCell;
import com.pelverio.goCatch.segmented.WaitView;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.voucher.model.Voucher;

/**
 * this class creates a Vouchers Activity View
 */
public class VouchersActivity extends GoCatchFragmentActivity implements View.OnClickListener, BalanceManager.Listener {

  private ThemedImageCell redeemCell;
  private TextView balanceView;
  private WaitView waitView;
  private BalanceManager voucherService;
  private TextView infoLink;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vouchers);

    getSupportActionBar().setTitle((CharSequence) null);

    voucherService = BalanceManager.getInstance();
    initViews();
    // Forwarding happens only on first creation, so a recreated screen does not open the redeem
    // screen a second time; the voucher_code extra is passed on as is, even when it is absent.
    if (savedInstanceState == null && getIntent() != null && getIntent().getBooleanExtra("skip_to_redeem", false)) {
      Intent redeemIntent = new Intent(this, RedeemVoucherActivity.class);
      redeemIntent.putExtra("voucher_code", getIntent().getStringExtra("voucher_code"));
      startActivity(redeemIntent);
    }

    if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setNavigationBarColor(Color.BLACK);
    }
  }

  private void initViews() {
    redeemCell = (ThemedImageCell)findViewById(R.id.redeemVoucherCell);
    balanceView = (TextView)findViewById(R.id.voucherBalance);
    infoLink = (TextView)findViewById(R.id.voucher_info);
    infoLink.setOnClickListener(this);
    // The currency symbol followed by a dash is shown until the first balance arrives.
    balanceView.setText(getString(R.string.local_currency_symbol) + "-");

    redeemCell.getLeftTextView().setText(getString(R.string.voucher_redeem_button));
    redeemCell.getRightImageView().setImageDrawable(getResources().getDrawable(R.drawable.chevron));
    redeemCell.setClickable(true);
    redeemCell.setOnClickListener(this);

    waitView = new WaitView(this);
    // The wait view covers the whole content so it can show loading or an error over it.
    addContentView(waitView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.redeemVoucherCell:
        Intent redeemIntent = new Intent(this, RedeemVoucherActivity.class);
        startActivity(redeemIntent);
        break;
      case R.id.voucher_info:
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra("url", getString(R.string.voucher_how_to_use));
        startActivity(webViewIntent);
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.trackScreen("Vouchers");
    // The listener is added on each resume and removed on pause, so results update this screen
    // only while it is in the foreground; each resume also starts a new refresh.
    voucherService.addListener(this);
    waitView.showLoading();
    voucherService.refreshBalance();
  }

  @Override
  public void onPause() {
    super.onPause();
    voucherService.removeListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    voucherService.removeListener(this);
  }

  @Override
  public void onRequestError(String errorMessage, ApiClient.RequestType requestType) {
    // Any request error, whatever its type, replaces the loading state with the balance failure
    // message.
    waitView.showError(getString(R.string.voucher_balance_failed));
  }

  @Override
  public void onBalanceChanged(int balance) {
    // The balance is in hundredths: for example, -250 is shown with a minus sign as 2 and 50.
    balanceView.setText(getString(R.string.signed_fare_label, balance < 0 ? "-" : "", getString(R.string.local_currency_symbol), Math.abs(balance) / 100, Math.abs(balance) % 100));
    waitView.hide();
  }

  @Override
  public void onVoucherRedeemed(Voucher redeemedVoucher) {

  }
}
