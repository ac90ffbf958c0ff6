/*
 * Drives the rewards landing page: the membership card, the points and coins row, and a bottom
 * sheet that holds the shop grid. On each resume it registers as listener on the MembershipManager
 * and ShopManager singletons, requests membership details and shows a blocking progress dialog.
 * onMembershipDetails fills the card and the counts, then either requests the shop list or, if one
 * is already held, sizes the sheet and hides the dialog. onShopItemsLoaded puts a header string
 * before the items and hands the list to ShopAdapter. Taps are forwarded to the host through
 * LandingCallback, which onAttach requires the host to implement.
 */
package com.pelverio.goCatch.rewards.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.listener.OnItemClickListener;
import com.pelverio.goCatch.model.Payment;
import com.pelverio.goCatch.recyclerview.decoration.SpacingDecoration;
import com.pelverio.goCatch.rewards.model.Account;
import com.pelverio.goCatch.rewards.model.ShopItem;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.rewards.request.MembershipManager;
import com.pelverio.goCatch.rewards.request.ShopManager;
import com.pelverio.goCatch.rewards.ui.dialog.OneButtonDialog;
import com.pelverio.goCatch.types.MembershipLevel;
import com.pelverio.goCatch.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Landing page of the rewards section.
 * <p>
 * Links either to the membership choice page or to the current membership, depending on any existing membership,
 * shows the points and coins and holds the shop in a bottom sheet.
 */
public class RewardsLandingFragment extends Fragment implements
    View.OnClickListener,
    OnItemClickListener,
    MembershipManager.MembershipListener,
    ShopManager.ShopListener {
  TextView welcomeText;
  TextView becomeMemberLabel;
  TextView learnMoreLabel;
  TextView goPointText;
  TextView goCoinText;
  ConstraintLayout pointsContainer;
  ConstraintLayout coinsContainer;
  ConstraintLayout becomeMemberContainer;
  ConstraintLayout memberContainer;
  CoordinatorLayout landingContainer;
  ImageView rewardsImage;
  ConstraintLayout pointsCoinsContainer;
  RecyclerView shopRecyclerView;
  ConstraintLayout bottomSheetView;

  StaggeredGridLayoutManager layoutManager;

  Membership membership;
  MembershipLevel membershipLevel;

  /**
   * Host activity, set in onAttach; every navigation from this page goes through it.
   */
  LandingCallback callback;
  /**
   * Mixed list handed to ShopAdapter as the same instance: index 0 holds the "Shop" header string
   * and later entries hold ShopItems.
   */
  List<Object> shopItems;
  /**
   * Built non-cancellable in onCreate, so it blocks the page until a response path hides it.
   */
  ProgressDialog progressDialog;
  ShopAdapter shopAdapter;
  /**
   * Last points-and-coins record received; it stays null until membership details arrive, so a tap
   * before then passes null to the host.
   */
  Payment payment;

  BottomSheetBehavior bottomSheetBehavior;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Failing at attach exposes a host that lacks the callback immediately, instead of on the
    // first tap.
    if (context instanceof LandingCallback) {
      callback = (LandingCallback) context;
    } else {
      throw new ClassCastException("Delegate need to implement Rewards landing page callback");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    shopItems = new ArrayList<>();
    progressDialog = new ProgressDialog(getContext());
    progressDialog.setCancelable(false);
    progressDialog.setMessage("Please wait...");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rewards_landing_page_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    welcomeText = (TextView) view.findViewById(R.id.rewards_welcome_message);
    rewardsImage = (ImageView) view.findViewById(R.id.rewards_image);
    learnMoreLabel = (TextView) view.findViewById(R.id.learn_more_label);
    becomeMemberLabel = (TextView) view.findViewById(R.id.become_member_label);
    goPointText = (TextView) view.findViewById(R.id.gopoint_text);
    goCoinText = (TextView) view.findViewById(R.id.gocoin_text);
    pointsCoinsContainer = (ConstraintLayout) view.findViewById(R.id.points_coins_container);
    pointsContainer = (ConstraintLayout) view.findViewById(R.id.points_container);
    coinsContainer = (ConstraintLayout) view.findViewById(R.id.coins_container);
    becomeMemberContainer = (ConstraintLayout) view.findViewById(R.id.become_member_container);
    shopRecyclerView = (RecyclerView) view.findViewById(R.id.shopRecyclerView);
    bottomSheetView = (ConstraintLayout) view.findViewById(R.id.bottomSheetView);
    memberContainer = (ConstraintLayout) view.findViewById(R.id.member_container);
    landingContainer = (CoordinatorLayout) view.findViewById(R.id.rewards_landing_container);
    setupRecyclerView(shopRecyclerView);

    becomeMemberContainer.setOnClickListener(this);
    pointsCoinsContainer.setOnClickListener(this);
    rewardsImage.setOnClickListener(this);
    // Locale.ENGLISH keeps the greeting format independent of the device locale.
    welcomeText.setText(String.format(Locale.ENGLISH, "Hi %s", Settings.getInstance().firstName()));

    setupBottomSheet(view);
  }

  private void setupBottomSheet(View view){
    bottomSheetBehavior= BottomSheetBehavior.from(bottomSheetView);

    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(View view, int i) {
        // Expanded removes the sheet's shadow and shows the "Shop" title, collapsed restores
        // "Rewards", and dragging lifts the sheet by 25dp so it casts a shadow while it moves.
        switch (i){
          case BottomSheetBehavior.STATE_EXPANDED:
            ViewCompat.setElevation(view,0.0f) ;
            // getActivity is null once the fragment is detached; the cast assumes RewardsActivity
            // is the host.
            if (getActivity() != null) {
              ((RewardsActivity) getActivity()).setTitle("Shop");
            }
            break;
          case BottomSheetBehavior.STATE_COLLAPSED:
            if(getActivity()!=null){
              ((RewardsActivity)getActivity()).setTitle("Rewards");
            }
            break;
          case BottomSheetBehavior.STATE_DRAGGING:
            ViewCompat.setElevation(view,(float) AppUtils.dpToPx(25.0f));
            break;
          case BottomSheetBehavior.STATE_SETTLING:
            break;
        }
      }

      @Override
      public void onSlide(View view, float v) {

      }
    });

    view.post(new Runnable() {
      @Override
      public void run() {

      }
    });


  }

  @Override
  public void onResume() {
    super.onResume();
    // Registering here and clearing in onPause means responses that arrive while the page is
    // paused are not delivered to it.
    ShopManager.getInstance().setListener(this);
    MembershipManager.getInstance().setListener(this);
    MembershipManager.getInstance().fetchMembershipDetails();
    // Hidden again by onShopItemsLoaded, onShopError, the branches in onMembershipDetails and
    // onError that find the shop list already loaded, or onDestroy.
    showProgress();
    if (getActivity() != null) {
      ((RewardsActivity) getActivity()).setTitle("Rewards");
      ((RewardsActivity) getActivity()).applyLightTheme();
      ((RewardsActivity) getActivity()).setToolbarElevation(0f);
    }
  }

  private void showProgress() {
    // The isShowing check prevents a second show when onResume runs again while the dialog is
    // still up.
    if (progressDialog != null && !progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  private void hideProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }


  private void setupRecyclerView(RecyclerView recyclerView) {
    // Two vertical columns; the adapter gives the header full-span layout params so that it covers
    // both.
    layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    shopRecyclerView.setLayoutManager(layoutManager);
    shopAdapter = new ShopAdapter(getActivity(), shopItems, this);
    shopRecyclerView.addItemDecoration(new SpacingDecoration(16));
    shopRecyclerView.setAdapter(shopAdapter);

  }


  @Override
  public void onPause() {
    super.onPause();
    // Paired with the registrations in onResume.
    MembershipManager.getInstance().clearListener();
    ShopManager.getInstance().clearListener();
  }

  @Override
  public void onClick(View view) {
    //redirect users based on their current membership (if any)
    switch (view.getId()) {
      case R.id.become_member_container:
        if (callback != null) {
          // With no details loaded yet, membershipLevel is null, so the equals check fails and
          // membership is also null, which makes the tap do nothing. A nonMember level opens the
          // choice page; any other level opens the current membership.
          if (MembershipLevel.nonMember.equals(membershipLevel)) {
            callback.setupHomeClick();
          } else {
            if (membership != null) {
              callback.onMembershipSelected(membership);
            }
          }
        }

        break;
      case R.id.points_coins_container:
        if (callback != null) {
          // payment may still be null here if details have not arrived.
          callback.onPointsSelected(payment);
        }
        break;
      // The card image behaves exactly like the become-member container above.
      case R.id.rewards_image:
        if (callback != null) {
          if (MembershipLevel.nonMember.equals(membershipLevel)) {
            callback.setupHomeClick();
          } else {
            if (membership != null) {
              callback.onMembershipSelected(membership);
            }
          }
        }
        break;
    }
  }

  /**
   * Callbacks from the landing page to its host activity
   */
  public interface LandingCallback {
    /**
     * opens the membership choice page for users without a membership
     */
    void setupHomeClick();

    void onPointsSelected(Payment points);

    void onMembershipSelected(Membership membership);

    void onRewardSelected(ShopItem reward);



  }

  /**
   * Always kill off the progress spinner if appropriate
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    MembershipManager.getInstance().clearListener();
    // Dismissing here keeps the dialog from staying on screen after the page that owns it is gone.
    hideProgress();
    if (getActivity() != null){
      PelveRio.refWatcherFor(getActivity()).watch(this);
    }

  }

  @Override
  public void onRequestCompleted(MembershipManager.MembershipRequest request) {
    //Do nothing
  }

  @Override
  public void onMembershipTypes(List<Membership> memberships) {
    //Do nothing
  }

  @Override
  public void onMembershipDetails(Account account) {
    // Grab the status label & update it accordingly
    if (account.getMembership() != null && account.getMembership().getLevel() != null
        && account.getMembership().getLevel().getType() != null) {

      membership = account.getMembership();

      membershipLevel = account.getMembership().getLevel().getType();
      updateMembershipCard(membership);
    }

    if (account.getGoPoints() != null){
      payment = account.getGoPoints();
      updatePointsAndCoins(account.getGoPoints());
    }

    //Load the shop items unless they are loaded already
    if (!ShopManager.getInstance().hasShopItems()){
      ShopManager.getInstance().fetchShopList();
    } else {
      resizeBottomSheet();
      hideProgress();
    }


  }

  private void updatePointsAndCoins(Payment payment) {

    // -1 marks a value as absent: both absent hides the whole row, and one absent hides only its
    // half. For example, points 1200 and coins -1 show "1,200 GoPoints"-style text with the coins
    // half hidden, though the exact text depends on NumberFormatter.formatCount.
    if (payment.getTimestamp() == -1 && payment.getAmount() == -1){
      pointsCoinsContainer.setVisibility(View.GONE);
    } else {
      pointsCoinsContainer.setVisibility(View.VISIBLE);
    }

    // The point count is read from getTimestamp.
    if (payment.getTimestamp() == -1){
      pointsContainer.setVisibility(View.GONE);
    } else {
      if (payment.getTimestamp() == 1){
        goPointText.setText("1 GoPoint");
      } else {
        goPointText.setText(String.format(Locale.ENGLISH,"%s GoPoints",
                NumberFormatter.formatCount(payment.getTimestamp())));
      }
      pointsContainer.setVisibility(View.VISIBLE);

    }

    if (payment.getAmount() == -1){
      coinsContainer.setVisibility(View.GONE);
    } else {
      if (payment.getAmount() == 1){
        goCoinText.setText("1 GoCoin");
      } else if (payment.getAmount() > 1 || payment.getAmount() < 1){
        goCoinText.setText(String.format(Locale.ENGLISH,"%s GoCoins",
                NumberFormatter.formatCount(payment.getAmount())));
      }
      coinsContainer.setVisibility(View.VISIBLE);
    }

  }

  private void updateMembershipCard(Membership membership) {

    // Only the member and vipMember levels show a status card; any other level shows the sign-up
    // prompt.
    MembershipLevel level = membership.getLevel().getType();
    if (MembershipLevel.member.equals(level)) {
      becomeMemberLabel.setText("You're a Cabora Member");
      learnMoreLabel.setText("View Status");
      rewardsImage.setImageResource(R.drawable.card_member);

    } else if(MembershipLevel.vipMember.equals(level)) {
        becomeMemberLabel.setText("You're a Cabora VIP Member");
        learnMoreLabel.setText("View Status");
        rewardsImage.setImageResource(R.drawable.card_vip_member);
    } else {
        becomeMemberLabel.setText("Become a Cabora Member today!");
        learnMoreLabel.setText("Learn More");
        rewardsImage.setImageResource(R.drawable.card_vip_member);
    }


  }

  @Override
  public void onError(String error) {

    // Even when the details request fails, the shop is still loaded or the sheet sized, and only
    // then is the error dialog shown.
    if (!ShopManager.getInstance().hasShopItems()){
      ShopManager.getInstance().fetchShopList();
    } else {
      resizeBottomSheet();
      hideProgress();
    }

    showError(error);

  }

  private void showError(String error) {
    // getFragmentManager is null when the fragment is not attached; the dialog is then skipped.
    if (getFragmentManager() != null){
      OneButtonDialog dialog = OneButtonDialog.newInstance("Error encountered",error);
      dialog.setDialogImage(R.drawable.ic_no);
      dialog.show(getFragmentManager(), null);
    }


  }

  @Override
  public void onItemClick(View view, int position) {
    // getItem returns null for position 0 (the header) and for any out-of-range position,
    // including -1, so those taps are ignored.
    if (shopAdapter.getItem(position) != null){
      if (callback != null){
        Object reward = shopAdapter.getItem(position);
        if (reward != null && reward instanceof ShopItem){
          callback.onRewardSelected((ShopItem) reward);
        }
      }
    }
  }

  @Override
  public void onShopItemsLoaded(List<ShopItem> shopItems) {
    // The header string goes first so that index 0 matches the header view type that ShopAdapter
    // assigns to position 0.
    this.shopItems.clear();
    this.shopItems.add("Shop");
    this.shopItems.addAll(shopItems);
    if (shopAdapter!=null) {
      // The same list instance is passed back, so the adapter's list and this one stay identical.
      shopAdapter.updateItems(this.shopItems);
    }
    hideProgress();
    resizeBottomSheet();
  }

  
  @Override
  public void onShopError() {
    hideProgress();
  }

  public void resizeBottomSheet(){
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();
    // The sheet fills the landing container below the points row; for example, a container 1800px
    // high with a 200px row gives a sheet 1600px high. Both heights are 0 before layout, which is
    // why this runs only after data arrives.
    int paramsHeight = landingContainer.getHeight() - pointsCoinsContainer.getHeight();
    //Sets the bottom sheet layout to be extended
    params.height = paramsHeight;
    // Animates the size change on the next layout pass instead of jumping.
    TransitionManager.beginDelayedTransition(bottomSheetView);
    // The collapsed sheet starts just below the member card; for example, 1800 - 600 = 1200px peek
    // for a 600px card.
    int initialSize = landingContainer.getHeight() - memberContainer.getHeight();
    bottomSheetBehavior.setPeekHeight(initialSize);

    // Matches the expanded-state rule in the sheet callback, so a resize does not bring back the
    // shadow.
    if (BottomSheetBehavior.STATE_EXPANDED == bottomSheetBehavior.getState()){
      ViewCompat.setElevation(bottomSheetView,0.0f) ;
    }

  }

}
