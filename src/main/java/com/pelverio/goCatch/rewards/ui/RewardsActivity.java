/*
 * Hosts every rewards page in a single container beneath a custom toolbar, starting from the
 * landing page. Child fragments report user choices through the listener interfaces this activity
 * implements. Each handler builds the next page with that fragment's factory and pushes it with
 * showFragment, which always records a back-stack entry, so the back arrow and system back return
 * to the previous page. Pages restyle the shared toolbar through the public title, theme and
 * elevation setters, which need onCreate to have run first. When the activity is destroyed, the
 * ShopManager singleton is reset.
 */
package com.pelverio.goCatch.rewards.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.GoCatchFragmentActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.model.Payment;
import com.pelverio.goCatch.types.MembershipLevel;
import com.pelverio.goCatch.rewards.enums.BenefitType;
import com.pelverio.goCatch.rewards.enums.CurrencyType;
import com.pelverio.goCatch.rewards.model.Benefit;
import com.pelverio.goCatch.rewards.model.ShopItem;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.rewards.request.ShopManager;
import com.pelverio.goCatch.rewards.ui.fragment.PurchaseHistoryFragment;
import com.pelverio.goCatch.rewards.ui.fragment.RewardTransactionFragment;
import com.pelverio.goCatch.rewards.ui.fragment.RewardsHistoryFragment;
import com.pelverio.goCatch.rewards.ui.shop.ShopRedeemFragment;
import com.pelverio.goCatch.rewards.ui.fragments.BenefitDetailFragment;
import com.pelverio.goCatch.rewards.ui.fragments.BenefitsListFragment;
import com.pelverio.goCatch.rewards.ui.fragments.CancelMembershipFragment;
import com.pelverio.goCatch.rewards.ui.fragments.MembershipBenefitsFragment;
import com.pelverio.goCatch.rewards.ui.fragments.MembershipChoiceFragment;
import com.pelverio.goCatch.rewards.ui.fragments.MembershipSignupFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Container activity for the rewards pages.
 * The landing page is shown first and links to the membership, points and shop pages.
 */
public class RewardsActivity extends GoCatchFragmentActivity implements View.OnClickListener,
  RewardsLandingFragment.LandingCallback, RewardsHistoryFragment.RewardsHistoryCallback,
  CancelMembershipFragment.CancelListener, MembershipChoiceFragment.SelectionListener,
  MembershipBenefitsFragment.BenefitsListener, MembershipSignupFragment.SignupListener {

  /**
   * Looked up in onCreate; every toolbar setter below dereferences these, so calling one before
   * onCreate throws NullPointerException.
   */
  TextView titleText;
  ImageView backArrow;
  Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.qantas_settings_activity);

    // The custom toolbar views replace the support action bar, which would otherwise show a second
    // title bar.
    getSupportActionBar().hide();

    // setNavigationBarColor only exists from Lollipop (API 21), so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWindow() != null) {
      getWindow().setNavigationBarColor(Color.BLACK);
    }

    toolbar = (Toolbar) findViewById(R.id.rewards_toolbar);
    titleText = (TextView) findViewById(R.id.rewards_toolbar_title);
    backArrow = (ImageView) findViewById(R.id.rewards_back_arrow);
    backArrow.setOnClickListener(this);

    // After recreation the fragment manager restores the previous pages itself; replacing here
    // again would swap out the restored page for a fresh landing page.
    if (savedInstanceState == null) {
      // Default Page to land on
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      Fragment landingFragment = new RewardsLandingFragment();
      ft.replace(R.id.rewards_pages_container, landingFragment);
      // The landing page is not added to the back stack, so it is the root: popping everything
      // returns here, and back from here leaves the activity.
      ft.commit();
      setTitle("Rewards");
    }
  }

  @Override
  public void onMembershipSelected(Membership membership) {
    showFragment(MembershipBenefitsFragment.newInstance(membership), true);
  }

  @Override
  public void setupHomeClick() {
    showFragment(new MembershipChoiceFragment(), true);
  }

  @Override
  public void onPointsSelected(Payment points) {
    showFragment(RewardsHistoryFragment.newInstance(points), true);
  }

  @Override
  public void onMembershipSelected(MembershipLevel membershipLevel, List<Benefit> benefits, String frequently) {
    // The cast requires the caller to pass an ArrayList; any other List implementation throws
    // ClassCastException here.
    showFragment(MembershipSignupFragment.newInstance(membershipLevel, (ArrayList<Benefit>) benefits, frequently),
      true);
  }

  @Override
  public void onCancelMembership(org.threeten.bp.LocalDateTime date, MembershipLevel membershipLevel) {
    showFragment(CancelMembershipFragment.newInstance(date, membershipLevel), true);
  }


  @Override
  public void onBenefitSelected(Benefit benefit, BenefitType type) {
    showFragment(BenefitDetailFragment.newInstance(benefit, type), true);
  }

  @Override
  public void onBenefitsUpdated(List<Benefit> benefits) {
    // Same ArrayList requirement as the signup page above.
    showFragment(BenefitsListFragment.newInstance((ArrayList<Benefit>) benefits), true);
  }

  @Override
  public void onPointsClicked(CurrencyType currencyType, Long points) {
    // Unboxing a null Long throws NullPointerException, so callers must supply a value.
    showFragment(RewardTransactionFragment.newInstance(currencyType, points.longValue()), true);
  }

  @Override
  public void onCoinsClicked(CurrencyType currencyType, Double coins) {
    showFragment(RewardTransactionFragment.newInstance(currencyType, coins.doubleValue()), true);

  }

  @Override
  public void onDialogCancelled() {
    // Pop everything off the back stack
    if (getSupportFragmentManager() != null) {
      // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only the unstacked
      // landing page.
      getSupportFragmentManager().popBackStackImmediate(null,
        FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  /**
   * Replaces the current page with the given fragment.
   *
   * @param f            the fragment instance
   * @param addToHistory true if the transaction should be added to the back stack
   */
  private void showFragment(Fragment f, boolean addToHistory) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // The first two animations slide a new page in from the right; the last two play on pop and
    // reverse the motion.
    ft.setCustomAnimations(R.anim.slideinright, R.anim.slideoutleft, R.anim.slideinleft, R.anim.slideoutright);
    ft.replace(R.id.rewards_pages_container, f, null);

    // Every caller in this class passes true, so each page shown here can be popped with back.
    if (addToHistory) {
      ft.addToBackStack(null);
    }
    ft.commit();
  }

  /**
   * Sets the text of the toolbar title.
   */
  public void setTitle(String title) {
    titleText.setText(title);
  }

  /**
   * Alias of setTitle for pages that call it by this name.
   */
  public void setToolbarTitle(String title) {
    setTitle(title);
  }

  public void showBackButton() {
    backArrow.setVisibility(View.VISIBLE);
  }

  public void useDarkToolbar() {
    applyDarkTheme();
  }

  public void useLightToolbar() {
    applyLightTheme();
  }

  /**
   * White arrow and title on a black bar; applyLightTheme is its opposite.
   */
  public void applyDarkTheme() {
    toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
    backArrow.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
    titleText.setTextColor(0xffffffff);
  }

  public void applyLightTheme() {
    toolbar.setBackgroundResource(R.drawable.rectangle_bottom_new_grey_edge);
    backArrow.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
    // The alpha byte 0xDE (222 of 255) gives a slightly translucent black title.
    int Color = android.graphics.Color.parseColor("#DE000000");
    titleText.setTextColor(Color);
  }

  /**
   * Gives the toolbar a plain white background.
   */
  public void setToolbarWhite() {
    toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
  }

  @Override
  public void onCancelled() {
    // Unlike onDialogCancelled, this pops only the top entry, returning to the page just below.
    if (getSupportFragmentManager() != null){
         getSupportFragmentManager().popBackStackImmediate();
    }
  }

  /**
   * Gives the toolbar the background with the grey bottom edge.
   */
  public void setToolbarGrey() {
    toolbar.setBackgroundResource(R.drawable.rectangle_bottom_new_grey_edge);
  }

  public void setToolbarElevation(float dp) {
    // ViewCompat.setElevation takes pixels, so the dp value is converted first.
    ViewCompat.setElevation(toolbar, (float) AppUtils.dpToPx(dp));
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.rewards_back_arrow) {
      // Delegating to onBackPressed makes the arrow act like system back: it pops the top page, or
      // leaves the activity at the landing page.
      onBackPressed();
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle restoreState) {
    super.onRestoreInstanceState(restoreState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // ShopManager is a process-wide singleton, so its reset is tied to the end of this activity
    // rather than to any single page.
    ShopManager.getInstance().reset();
    PelveRio.refWatcherFor(this).watch(this);

  }

    @Override
    public void onRewardSelected(ShopItem reward) {
      // Reached from a tap on a shop item in the landing page's grid.
      showFragment(ShopRedeemFragment.newInstance(reward), true);
    }

  @Override
  public void onPurchasesClicked() {
    showFragment(new PurchaseHistoryFragment(), true);
  }
}
