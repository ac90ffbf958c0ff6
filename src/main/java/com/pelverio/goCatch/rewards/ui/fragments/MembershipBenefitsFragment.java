/*
 * Shows the current membership: a card image chosen by level, a valid-through date, and a list of
 * benefit names that ends with an "All Benefits" row. The Membership arrives as a parcelable
 * argument and is kept in saved state when the fragment is recreated. On restore, the rows are
 * rebuilt in onActivityCreated and pushed into the adapter that onViewCreated created. Taps on
 * rows and on the cancel text go to the host activity, which must implement BenefitsListener. The
 * host is also cast to RewardsActivity to set the toolbar title and style.
 */
package com.pelverio.goCatch.rewards.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.listener.OnItemClickListener;
import com.pelverio.goCatch.rewards.model.Benefit;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.rewards.enums.BenefitType;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.adapter.CurrentBenefitAdapter;
import com.pelverio.goCatch.types.MembershipLevel;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MembershipBenefitsFragment extends Fragment implements View.OnClickListener, OnItemClickListener {

	RecyclerView			benefitsList;
	TextView				cancelText;
	TextView				validThroughText;
	ImageView				cardImage;

	//	Adapter and list
	List<CurrentBenefitAdapter.CurrentBenefitItem>	rows;
	/**
	 * Holds only the benefits that made it into rows, in the same order, so a row position before
	 * the last row indexes straight into this list.
	 */
	List<Benefit>									benefits;
	CurrentBenefitAdapter							adapter;

	Membership				membership;
	BenefitsListener		listener;


	/**
	 * The membership is stored as a parcelable argument and read back in onCreate on a fresh
	 * start.
	 */
	public static MembershipBenefitsFragment newInstance(final Membership session) {
		Bundle args = new Bundle();
		args.putParcelable("membership_benefits_info", session);
		final MembershipBenefitsFragment fragment = new MembershipBenefitsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// Fails at attach time if the host cannot receive the benefit callbacks.
		if (context instanceof BenefitsListener) {
			this.listener = (BenefitsListener) context;
		}
		else {
			throw new ClassCastException("Need to implement membership benefits list callback");
		}
	}

	@Override
	public void onCreate(final Bundle sis) {
		super.onCreate(sis);
		// Starts empty so createAdapter always gets a list; on a restore it stays empty here and
		// is refilled in onActivityCreated.
		rows = new ArrayList<>();
		if (sis == null) {
			if (this.getArguments() != null) {
				this.membership = this.getArguments().getParcelable("membership_benefits_info");
				if (membership != null) {
					buildBenefitRows(this.membership);
				}
			}
		}
		else {
			// Only the membership is restored here; the rows are rebuilt later, once the adapter
			// exists.
			membership = sis.getParcelable("membership_benefits_save");
		}

	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.member_benefits_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View v, @Nullable final Bundle savedInstanceState) {

		this.benefitsList = v.findViewById(R.id.membership_benefits_list);
		this.cancelText = v.findViewById(R.id.cancel_membership_text);
		this.cardImage = v.findViewById(R.id.member_image);
		this.validThroughText = v.findViewById(R.id.membership_valid_through_date);

		this.cancelText.setOnClickListener(this);

		if (this.getContext() != null) {
			createAdapter();
			this.benefitsList.setAdapter(adapter);
			this.benefitsList.setLayoutManager(new LinearLayoutManager(getContext()));
			this.benefitsList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
		}

		if (this.membership != null) {
			bindMembership(this.membership);
		}

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under a different key from the argument, and read back both in onCreate and in
		// onActivityCreated.
		outState.putParcelable("membership_benefits_save", membership);
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			membership = savedInstanceState.getParcelable("membership_benefits_save");
			if (membership != null) {
				bindMembership(membership);
				// buildBenefitRows replaces rows with a new list, so the adapter, which was built
				// with the old empty list, must be handed the new one and refreshed.
				buildBenefitRows(membership);
				if (adapter != null) {
					adapter.updateItems(rows);
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// The title follows the level; any other level, or a missing one, leaves the title
			// unchanged while the toolbar styling below still applies.
			if (membership != null && membership.getLevel() != null) {
				if (MembershipLevel.vipMember.equals(membership.getLevel().getMembershipLevel())) {
					((RewardsActivity) getActivity()).setTitle("VIP Member");
				}
				else if (MembershipLevel.member.equals(membership.getLevel().getMembershipLevel())) {
					((RewardsActivity) getActivity()).setTitle("Member");
				}
			}
			((RewardsActivity) getActivity()).useLightToolbar();
			((RewardsActivity) getActivity()).setToolbarElevation(0);
		}
	}

	/**
	 * Shows membership details
	 * @param level membership level
	 */
	private void bindMembership(Membership level) {
		if (level.getLevel() != null) {
			showCardImage(level.getLevel().getMembershipLevel());
			if (level.getLevel().getEndDate() != null) {
				showValidThrough(level.getLevel().getEndDate());
			}
		}
	}

	/**
	 * Builds the benefit rows from the parameter object
	 * @param level membership level
	 */
	private void buildBenefitRows(Membership level) {
		// Both lists are replaced rather than cleared, and they are filled in step so that index i
		// in benefits matches row i.
		rows = new ArrayList<>();
		benefits = new ArrayList<>();
		if (level.getBenefits() != null) {
			for (Benefit benefit : level.getBenefits()) {
				// Benefits without details are left out of both lists but still reach the listener
				// through the All Benefits row. For example, three benefits with one lacking
				// details give two named rows plus All Benefits at position 2.
				if (benefit.getDetails() != null) {
					benefits.add(benefit);
					rows.add(new CurrentBenefitAdapter.CurrentBenefitItem(benefit.getName()));
				}
			}
			// The trailing row is added only when the membership has a benefits list, which is why
			// onItemClick treats the final position as All Benefits.
			rows.add(new CurrentBenefitAdapter.CurrentBenefitItem("All Benefits"));
		}
	}

	/**
	 * Creates an adapter for the list of current benefits
	 */
	private void createAdapter() {
		this.adapter = new CurrentBenefitAdapter(rows, this);
	}

	/**
	 * Shows the correct background image for the card according to the user's membership level
	 * @param level membership level
	 */
	private void showCardImage(MembershipLevel level) {
		if (level != null) {
			if (MembershipLevel.member.equals(level)) {
				cardImage.setImageResource(R.drawable.card_member);
			}
			else if (MembershipLevel.vipMember.equals(level)) {
				cardImage.setImageResource(R.drawable.card_vip_member);
			}
		}
	}

	/**
	 * Shows until when exactly the membership level is valid
	 * @param date date until which the membership is valid
	 */
	private void showValidThrough(LocalDateTime date) {
		if (date != null) {
			// Shows the end date as a two-digit day, a two-digit month and a four-digit year
			// separated by slashes; the time part is dropped.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			validThroughText.setText(String.format(Locale.ENGLISH, "Valid through %s.", formatter.format(date)));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_membership_text) {
			if (listener != null) {
				// Forwards the current level's end date and the level itself to the host.
				listener.onCancelMembership(membership.getLevel().getEndDate(), membership.getLevel().getMembershipLevel());
			}
		}
	}

	@Override
	public void onItemClick(View v, int position) {

		// The last row is the All Benefits row; it hands over the full benefit list, including
		// entries skipped for lacking details.
		if (position == rows.size() - 1) { // List all benefits
			if (listener != null) {
				listener.onBenefitsUpdated(membership.getBenefits());
			}
		}
		else if (listener != null) {
			Benefit benefit = benefits.get(position);
			// A benefit whose type code maps to no BenefitType produces no callback.
			BenefitType type = BenefitType
				.fromCode(benefit.getTypeCode());
			if (type != null) {
				listener.onBenefitSelected(benefit, type);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With the host reference cleared, later clicks become no-ops through the null checks.
		listener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			// Registers the destroyed fragment with the reference watcher obtained for the
			// activity.
			PelveRio.refWatcherFor(getActivity()).watch(this);
		}
	}

	public interface BenefitsListener {
		void onCancelMembership(LocalDateTime membershipEndDate, MembershipLevel membershipLevel);

		void onBenefitsUpdated(List<Benefit> benefits);

		void onBenefitSelected(Benefit benefit, BenefitType type);
	}
}
