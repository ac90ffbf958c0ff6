/*
 * Landing screen for reward history. It shows a points total and a coins total from a Payment
 * passed in the arguments, plus a link to purchases, and forwards each tap to the host. onAttach
 * requires the host context to implement RewardsHistoryCallback and keeps it until onDetach. In
 * the Payment, getTimestamp supplies the points value and getAmount the coins value. A value of -1
 * in either hides that card and restyles the other as a standalone card, and a null Payment hides
 * both cards and wires no clicks.
 */
package com.pelverio.goCatch.rewards.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.model.Payment;
import com.pelverio.goCatch.rewards.enums.CurrencyType;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.util.NumberFormatter;

public class RewardsHistoryFragment extends Fragment implements View.OnClickListener {

    private Payment reward;

    private TextView pointsView;
    private TextView coinsView;
    private TextView purchasesView;
    private ConstraintLayout pointsContainer;
    private ConstraintLayout coinsContainer;

    private RewardsHistoryCallback callback;

    public static RewardsHistoryFragment newInstance(Payment reward) {

        final Bundle args = new Bundle();
        args.putParcelable("transaction_rewards", reward);
        RewardsHistoryFragment fragment = new RewardsHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time with ClassCastException, not later at
        // a tap.
        if (context instanceof RewardsHistoryCallback) {
            callback = (RewardsHistoryCallback) context;
        } else {
            throw new ClassCastException("Need to implement RewardTransactionCallback");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments reward stays null, and onViewCreated then hides both cards.
            reward = getArguments().getParcelable("transaction_rewards");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rewards_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pointsContainer = view.findViewById(R.id.rewards_history_landing_points_container);
        coinsContainer = view.findViewById(R.id.rewards_history_landing_coins_container);
        pointsView = view.findViewById(R.id.points_value);
        coinsView = view.findViewById(R.id.coins_value);
        purchasesView = view.findViewById(R.id.purchasesTextView);


        // Returning early also skips the click wiring, so neither card nor the purchases link
        // reacts to taps.
        if (reward == null) {
            pointsContainer.setVisibility(View.GONE);
            coinsContainer.setVisibility(View.GONE);
            return;
        }

        // With both values present, the coin card gets the grey-edged bottom background.
        if (reward.getTimestamp() != -1 && reward.getAmount() != -1) {
            coinsContainer.setBackgroundResource(R.drawable.rectangle_bottom_new_grey_edge);
        }
        // Example: timestamp 120 and amount -1 give a points card showing formatCount(120) on
        // white with 5 dp elevation, and no coin card. When both are -1, both cards are hidden.
        if (reward.getTimestamp() == -1) {
            pointsContainer.setVisibility(View.GONE);
            coinsContainer.setBackgroundResource(R.drawable.white_rectangle);
            ViewCompat.setElevation(coinsContainer, AppUtils.dpToPx(5.0F));
        } else {
            pointsView.setText(NumberFormatter.formatCount(reward.getTimestamp()));
        }
        if (reward.getAmount() == -1) {
            coinsContainer.setVisibility(View.GONE);
            pointsContainer.setBackgroundResource(R.drawable.white_rectangle);
            ViewCompat.setElevation(pointsContainer, AppUtils.dpToPx(5.0F));
        } else {
            coinsView.setText(NumberFormatter.formatCount(reward.getAmount()));
        }
        // Listeners are set only for a non-null reward, so onClick can read reward without a null
        // check.
        pointsContainer.setOnClickListener(this);
        coinsContainer.setOnClickListener(this);
        purchasesView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        
        super.onResume();
        if (getActivity() != null) {
            ((RewardsActivity)getActivity()).setTitle("Rewards History");
            ((RewardsActivity)getActivity()).setToolbarElevation(0.0F);
            ((RewardsActivity)getActivity()).setToolbarGrey();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rewards_history_landing_points_container:
                if (callback != null) {
                    // Passes the same value shown on the card, so the next screen opens with that
                    // balance.
                    callback.onPointsClicked(CurrencyType.goPoint,reward.getTimestamp());
                }
                break;
            case R.id.rewards_history_landing_coins_container:
                if (callback != null) {
                    callback.onCoinsClicked(CurrencyType.goCoin, reward.getAmount());
                }
                break;
            case R.id.purchasesTextView:
                if(callback != null) {
                    callback.onPurchasesClicked();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no click reaches the activity after detach; onClick checks for null.
        callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // The watcher is looked up through the activity, so the fragment is handed over only
            // while an activity is still attached.
            PelveRio.refWatcherFor(getActivity()).watch(this);
        }
    }

    /**
     * Implemented by the host activity. Each card's currency type and value come with the call,
     * and the purchases link passes nothing.
     */
    public interface RewardsHistoryCallback {
        void onPointsClicked(CurrencyType rewardType, Long pointsAmount);

        void onCoinsClicked(CurrencyType rewardType, Double coinAmount);

        void onPurchasesClicked();
    }
}
