/*
 * Turns the argument benefits into description rows and styles the screen for the member level, or
 * for the VIP level on any other value. It then drives the purchase: the sign-up button opens a
 * confirm dialog, and its positive choice shows a non-cancelable progress dialog and asks
 * MembershipManager to sign up for the stored level. The manager answers through
 * onRequestCompleted, which swaps the progress for an application dialog, or through onError,
 * which shows an error dialog. The fragment sets itself as the manager's listener in onResume and
 * clears it in onPause, and the host must implement SignupListener.
 */
package com.pelverio.goCatch.rewards.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.WebViewActivity;
import com.pelverio.goCatch.ui.dialog.listener.ChoiceListener;
import com.pelverio.goCatch.rewards.model.Account;
import com.pelverio.goCatch.rewards.model.Benefit;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.rewards.request.MembershipManager;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.adapter.MembershipBenefitAdapter;
import com.pelverio.goCatch.rewards.ui.dialog.OneButtonDialog;
import com.pelverio.goCatch.rewards.ui.dialog.TwoButtonDialog;
import com.pelverio.goCatch.types.MembershipLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up screen for one membership level. The level, the benefits and the price come from the
 * arguments. The purchase runs through the MembershipManager singleton, and its result returns
 * through the MembershipListener callbacks.
 */
public class MembershipSignupFragment extends Fragment implements View.OnClickListener, ChoiceListener,
	MembershipManager.MembershipListener, TwoButtonDialog.TwoButtonCallback {

	Button					signupButton;
	RecyclerView			benefitsContainer;
	ConstraintLayout		purchaseDetails;
	TextView				purchaseLabel;
	TextView				termsText;
	TextView				becomeMemberLabel;
	ConstraintLayout		memberDetails;

	//	Benefits
	private MembershipBenefitAdapter									benefitsAdapter;
	/**
	 * Filled in onCreate before the adapter is built in onViewCreated; each row carries only the
	 * benefit description.
	 */
	private List<MembershipBenefitAdapter.MembershipBenefit>			benefits = new ArrayList<>();
	private String														price;

	private SignupListener												listener;
	/**
	 * Null when no arguments were given; every member check then fails, so the screen takes the
	 * VIP styling and wording.
	 */
	MembershipLevel														status;

	private ProgressDialog progressDialog;


	public static MembershipSignupFragment newInstance(MembershipLevel status, ArrayList<Benefit> benefits, String price) {
		Bundle args = new Bundle();
		args.putSerializable("membership_status", status);
		args.putParcelableArrayList("membership_benefits", benefits);
		args.putString("membership_price", price);
		MembershipSignupFragment fragment = new MembershipSignupFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof SignupListener) {
			this.listener = (SignupListener) context;
		}
		else {
			throw new ClassCastException("Problem casting");
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			status = (MembershipLevel) getArguments().getSerializable("membership_status");
			List<Benefit> list = getArguments().getParcelableArrayList("membership_benefits");
			if (list != null) {
				for (Benefit benefit : list) {
					benefits.add(new MembershipBenefitAdapter.MembershipBenefit(benefit.getDescription()));
				}
			}
			price = getArguments().getString("membership_price");
		}
		// Built with the attach context in onCreate; not cancelable, so the user cannot dismiss it
		// while the sign-up request runs.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait...");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.membership_signup_fragment, container, false);
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		this.signupButton = v.findViewById(R.id.membership_signup_button);
		this.benefitsContainer = v.findViewById(R.id.membership_benefits_container);
		this.purchaseDetails = v.findViewById(R.id.purchase_details_container);
		this.purchaseLabel = v.findViewById(R.id.purchase_membership_label);
		this.termsText = v.findViewById(R.id.terms_and_condition);
		this.becomeMemberLabel = v.findViewById(R.id.become_member_label);
		this.memberDetails = v.findViewById(R.id.member_details_content);

		this.benefitsAdapter = new MembershipBenefitAdapter(this.benefits, this.status);
		this.benefitsContainer.setLayoutManager(new LinearLayoutManager(getContext()));
		this.benefitsContainer.setAdapter(this.benefitsAdapter);

		this.signupButton.setOnClickListener(this);
		this.termsText.setOnClickListener(this);

		// Only the member level gets the member style and text; every other value, including null,
		// falls to the VIP branch. The terms text is the same string in both branches, formatted
		// with the price and then parsed as HTML.
		if (MembershipLevel.member.equals(status)) {
			applyMemberStyle(v);
			this.purchaseLabel.setText(getString(R.string.member_purchase_text, price));
			this.termsText.setText(Html.fromHtml(getString(R.string.membership_signup_recurring_explanation, price)));
		}
		else {
			applyVipStyle(v);
			this.purchaseLabel.setText(getString(R.string.vip_member_purchase_text, price));
			this.termsText.setText(Html.fromHtml(getString(R.string.membership_signup_recurring_explanation, price)));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The manager's listener points at this fragment only between this call and the
		// clearListener call in onPause.
		MembershipManager.getInstance().setListener(this);
		if (getActivity() != null) {
			((RewardsActivity) getActivity()).setToolbarElevation(0);
			// VIP gets a dark toolbar and member a light one; a null or other level changes only
			// the elevation.
			if (MembershipLevel.vipMember.equals(status)) {
				((RewardsActivity) getActivity()).setTitle("VIP Member");
				((RewardsActivity) getActivity()).useDarkToolbar();
			}
			else if (MembershipLevel.member.equals(status)) {
				((RewardsActivity) getActivity()).setTitle("Member");
				((RewardsActivity) getActivity()).useLightToolbar();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MembershipManager.getInstance().clearListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.membership_signup_button:
				showConfirmDialog();
				break;
			case R.id.terms_and_condition:
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// The terms page address comes from a string resource and is passed under the key
				// url.
				intent.putExtra("url", getString(R.string.membership_sign_up_t_n_c));
				startActivity(intent);
		}
	}

	private void showProgress() {
		// Guarded so that repeated calls neither show the dialog twice nor dismiss one that is not
		// showing.
		if (this.progressDialog != null && !this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
	}

	private void hideProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	private void showConfirmDialog() {
		TwoButtonDialog dialog = new TwoButtonDialog();
		// The dialog object is built first but is only configured and shown when both a fragment
		// manager and a context are available; otherwise the click does nothing.
		if (getFragmentManager() != null && getContext() != null) {
			dialog.setTitle("Confirm Purchase");
			dialog.setSubtitle(getDialogSubtitle());
			dialog.setBody(getString(R.string.membership_dialog_body));
			// For example, a price of 9.99 shows as 9.99/year.
			dialog.setSideText(price + "/year");
			dialog.setNegativeDrawable(R.drawable.white_rectangle_navy_border);
			dialog.setNegativeColor(ContextCompat.getColor(getContext(), R.color.navy_color));
			dialog.setCallback(this);
			dialog.show(getFragmentManager(), null);
		}
	}

	private String getDialogSubtitle() {
		if (status != null) {
			if (MembershipLevel.member.equals(status)) {
				return getString(R.string.membership_dialog_subtitle);
			}
			else if (MembershipLevel.vipMember.equals(status)) {
				return getString(R.string.vip_membership_dialog_subtitle);
			}
		}
		// Returns an empty subtitle for a null status or a level other than member and VIP.
		return "";
	}

	private void showApplicationDialog() {
		if (getFragmentManager() != null) {
			// Member status picks the membership wording; any other status, including null, picks
			// the VIP wording.
			OneButtonDialog dialog = OneButtonDialog.newInstance("Application Requested",
				MembershipLevel.member.equals(status) ? "Ridely Membership" : "Ridely VIP Membership");
			// Unlike the error dialog, this dialog has the fragment set as its callback.
			dialog.setCallback(this);
			dialog.show(getFragmentManager(), null);
		}
	}

	private void applyMemberStyle(View v) {
		becomeMemberLabel.setText("Become a Ridely\nMember and get exclusive\naccess to offers and rewards");
		v.setBackgroundColor(Color.WHITE);
	}

	private void applyVipStyle(View v) {
		if (getContext() != null) {
			v.setBackgroundColor(Color.parseColor("#404040"));
			memberDetails.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.vip_membership_color_card));
			benefitsContainer.setBackgroundColor(ContextCompat
				.getColor(getContext(), R.color.vip_membership_color_card));
			purchaseDetails.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.vip_membership_color));
			purchaseLabel.setTextColor(Color.WHITE);
			becomeMemberLabel.setTextColor(Color.WHITE);
			becomeMemberLabel.setText("Become a Ridely\nVIP Member and discover a\nworld of possibilities");
			termsText.setTextColor(ContextCompat.getColor(getContext(), R.color.vip_terms_and_conditions_color));
		}
	}

	@Override
	public void onPositive() {
		// Progress goes up before the request so it covers the whole call; onRequestCompleted or
		// onError takes it down.
		showProgress();
		MembershipManager.getInstance().signUpForMembership(status);
	}

	@Override
	public void onNegative() {}

	@Override
	public void onChosen(int which) {
		// The choice index is ignored: any choice is reported to the host as a cancellation, and
		// nothing is reported once the fragment is detached.
		if (listener != null) {
			listener.onDialogCancelled();
		}
	}

	@Override
	public void onMembershipTypes(List<Membership> memberships) {
		// Not used here
	}

	@Override
	public void onRequestCompleted(MembershipManager.MembershipRequest request) {
		// The request argument is not read; any completed request leads to the application dialog.
		hideProgress();
		showApplicationDialog();
	}

	@Override
	public void onMembershipDetails(Account account) {
		// Not used here
	}

	@Override
	public void onError(String error) {
		// The error text becomes the dialog body, and the progress dialog is then taken down so
		// the user can act on the error.
		showErrorDialog(error);
		hideProgress();
	}

	private void showErrorDialog(String error) {
		if (this.getFragmentManager() != null) {
			OneButtonDialog dialog = OneButtonDialog.newInstance("Error Encountered", error);
			dialog.setDialogImage(R.drawable.ic_no);
			dialog.show(getFragmentManager(), null);
		}
	}

	public interface SignupListener {
		void onDialogCancelled();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the host reference turns a later onChosen into a no-op.
		listener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a still-showing progress dialog so it does not outlive the fragment, then
		// registers the fragment with the activity's reference watcher.
		hideProgress();
		if (getActivity() != null) {
			PelveRio.refWatcherFor(getActivity()).watch(this);
		}
	}
}
