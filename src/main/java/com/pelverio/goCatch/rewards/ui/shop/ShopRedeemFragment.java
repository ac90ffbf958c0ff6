/*
 * Shows one shop item's details and runs the purchase of that item. The item arrives as a
 * parcelable argument, or from saved state after recreation, and bindItem copies it into the
 * views. Tapping redeem opens ConfirmRedeemDialog with this fragment as its listener. Confirming
 * reaches onChosen, which shows the wait overlay and asks the PurchaseManager singleton to buy the
 * item by id. The fragment registers itself as that manager's listener in onResume and clears it
 * in onPause. Each of the three result callbacks hides the overlay, then reports the result in
 * PurchaseCompleteDialog or in a one-button error dialog.
 */
package com.pelverio.goCatch.rewards.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.ui.dialog.listener.ChoiceListener;
import com.pelverio.goCatch.ui.dialog.fragment.OneButtonDialogFragment;
import com.pelverio.goCatch.rewards.model.Balance;
import com.pelverio.goCatch.rewards.model.ShopItem;
import com.pelverio.goCatch.rewards.model.Failure;
import com.pelverio.goCatch.rewards.request.PurchaseManager;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.shop.dialog.ConfirmRedeemDialog;
import com.pelverio.goCatch.rewards.ui.shop.dialog.PurchaseCompleteDialog;
import com.pelverio.goCatch.util.NumberFormatter;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ShopRedeemFragment extends Fragment implements View.OnClickListener, ChoiceListener,
        PurchaseManager.PurchaseListener{

    TextView titleText;

    TextView descriptionText;

    TextView mainDescriptionText;

    TextView goCoinText;

    Button redeemButton;

    ImageView rewardImage;

    ConstraintLayout waitView;

    ProgressBar progressBar;

    TextView termsText;

    private static final String SHOP_ITEM = "shop_item";

    private ShopItem shopItem;

    public ShopRedeemFragment() {
        // Required empty public constructor
    }

    /**
     * Keeping the item in the arguments bundle lets the system rebuild the fragment with the same
     * item, because arguments are kept across fragment recreation.
     */
    public static ShopRedeemFragment newInstance(ShopItem shopItem) {
        ShopRedeemFragment fragment = new ShopRedeemFragment();
        Bundle args = new Bundle();
        args.putParcelable(SHOP_ITEM, shopItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built through the empty constructor has no arguments, so shopItem stays null;
        // every later use checks for that.
        if (getArguments() != null) {
            shopItem = getArguments().getParcelable(SHOP_ITEM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the host is a RewardsActivity. The null check skips the toolbar setup
        // when the fragment is not attached.
        if(getActivity() != null){
            ((RewardsActivity) getActivity()).setToolbarTitle("Shop");
            ((RewardsActivity) getActivity()).showBackButton();
            ((RewardsActivity) getActivity()).setToolbarElevation(0.f);
        }

        // This registration pairs with clearListener in onPause, so purchase callbacks are routed
        // here only while the fragment is resumed.
        PurchaseManager.getInstance().setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PurchaseManager.getInstance().clearListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shop_reward_item_redeem, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleText = view.findViewById(R.id.rewardRedeemTitle);
        descriptionText = view.findViewById(R.id.rewardRedeemDescription);
        mainDescriptionText = view.findViewById(R.id.rewardRedeemMainDescription);
        goCoinText = view.findViewById(R.id.rewardRedeemGoCoin);
        redeemButton = view.findViewById(R.id.redeemRewardBtn);
        rewardImage = view.findViewById(R.id.rewardRedeemImage);
        waitView = view.findViewById(R.id.wait_view);
        progressBar = view.findViewById(R.id.wait_view_progress);
        termsText = view.findViewById(R.id.terms_and_conditions);

        // The spinner is tinted before the overlay can be shown, so it never appears with its
        // default color.
        tintProgressBar();

        // Giving the overlay a click listener makes it consume taps. onClick has no branch for its
        // id, so while a purchase runs, taps on the overlay do nothing.
        waitView.setOnClickListener(this);
        redeemButton.setOnClickListener(this);

        bindItem();
    }

    private void bindItem() {
        // When there is no item, every view keeps the content it has in the layout.
        if(shopItem != null){
            // The terms link is shown and clickable only when the item has a terms URL. Otherwise
            // GONE removes it from the layout entirely.
            if(shopItem.getTermsUrl() != null){
                termsText.setText(Html.fromHtml(getString(R.string.terms_and_conditions_rewards)));
                termsText.setOnClickListener(this);
            }
            else{
                termsText.setVisibility(View.GONE);
            }

            // StringUtils.isEmpty is true for both null and "", so Picasso is not asked to load a
            // missing URL and the image keeps its layout content.
            if(!StringUtils.isEmpty((CharSequence) shopItem.getImageUrl())){
                Picasso.with(getContext()).load(Uri.parse(shopItem.getImageUrl())).into(rewardImage);
            }

            mainDescriptionText.setText(shopItem.getMainDescription());
            titleText.setText(shopItem.getTitle());
            descriptionText.setText(shopItem.getDescription());
            goCoinText.setText(String.format(Locale.ENGLISH,"%s GoCoins",
                    NumberFormatter.formatCount(shopItem.getGoCoinPrice())));
        }
    }

    /**
     * Tints the overlay's indeterminate spinner white. Below Lollipop the drawable is wrapped with
     * DrawableCompat, because the plain drawable cannot take a tint there.
     */
    private void tintProgressBar(){
        // Pre-Lollipop devices need the drawable wrapped to be tinted
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(),android.R.color.white));
            progressBar.setIndeterminateDrawable(drawable);
        }
        else{
            // SRC_IN keeps the drawable's alpha shape and replaces its color with white.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),
                    android.R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View view) {
        // The confirm sheet gets the item title and the formatted price. Because this fragment is
        // set as its listener, a confirm tap comes back through onChosen.
        if(view.getId() == R.id.redeemRewardBtn){
            if(shopItem != null){
                ConfirmRedeemDialog redeemDialog = ConfirmRedeemDialog
                        .newInstance(shopItem.getTitle(),NumberFormatter
                                .formatCount(shopItem.getGoCoinPrice()));
                redeemDialog.setListener(this);
                redeemDialog.show(getActivity().getSupportFragmentManager(), null);
            }
        }
        else if (view.getId() == R.id.terms_and_conditions){
            if(shopItem != null){
                // This branch can only fire when bindItem found a terms URL, since that is the
                // only case where it attaches the listener.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shopItem.getTermsUrl())));
            }
        }
    }

    @Override
    public void onTransactionError(Balance balanceError) {
        // The overlay is hidden before the null check, so it is cleared even when no dialog
        // follows. The two-argument newInstance sets no error, so the dialog shows its completion
        // layout with this Balance.
        waitView.setVisibility(View.GONE);
        if(shopItem != null) {
            PurchaseCompleteDialog.newInstance(balanceError, shopItem.getTitle())
                    .show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onTransactionResult(Failure failure) {
        waitView.setVisibility(View.GONE);
        // Hiding the overlay comes first so it is cleared even when a guard returns early. The
        // result dialog needs an attached activity, an item and a non-null failure.
        if(getActivity() == null || getActivity().getSupportFragmentManager() == null || shopItem == null || failure == null){
            return;
        }

        PurchaseCompleteDialog.newInstance(failure.getBalance(), shopItem.getTitle(), failure.getError())
                .show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onPurchaseFailed() {
        waitView.setVisibility(View.GONE);
        // getFragmentManager is null when the fragment is not attached. In that case only the
        // overlay is hidden.
        if(getFragmentManager() != null){
            OneButtonDialogFragment.newInstance("Error","There was a problem with your request." +
                    " Please try again later.")
                    .show(getFragmentManager(), null);
        }
    }

    @Override
    public void onChosen(int itemId) {
        if (shopItem != null) {
            waitView.setVisibility(View.VISIBLE);
            PurchaseManager.getInstance().purchaseItem(shopItem.getId());
        }
    }

    private static final String SAVED_SHOP_ITEM = "saved_shop_item";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current item, which may be null, so onActivityCreated can restore it.
        outState.putParcelable(SAVED_SHOP_ITEM, shopItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // onActivityCreated runs after onViewCreated, so the views already exist and bindItem
        // rebinds them with the saved item.
        if(savedInstance != null){
            shopItem = savedInstance.getParcelable(SAVED_SHOP_ITEM);
            bindItem();
        }
    }
}
