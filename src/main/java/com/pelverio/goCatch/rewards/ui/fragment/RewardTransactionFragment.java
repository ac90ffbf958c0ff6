/*
 * Shows one reward balance, either coins or points, and the history of entries for it. newInstance
 * stores the currency type and the balance in the arguments. onCreate reads them, builds the
 * adapter for that type and registers with the shared PointsHistoryManager. onViewCreated shows
 * the balance and asks the manager for the matching history. The manager answers through
 * onPointsHistoryLoaded, onCoinsHistoryLoaded or onError, and the listener is cleared in
 * onDestroy.
 */
package com.pelverio.goCatch.rewards.ui.fragment;

import android.os.Bundle;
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
import com.pelverio.goCatch.rewards.enums.CurrencyType;
import com.pelverio.goCatch.rewards.model.DoubleEntry;
import com.pelverio.goCatch.rewards.model.LongEntry;
import com.pelverio.goCatch.rewards.request.PointsHistoryManager;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.adapter.RewardTransactionAdapter;
import com.pelverio.goCatch.rewards.ui.dialog.OneButtonDialog;
import com.pelverio.goCatch.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RewardTransactionFragment extends Fragment implements PointsHistoryManager.PointsHistoryListener {

    private RecyclerView transactionsList;
    private RewardTransactionAdapter adapter;
    private CurrencyType rewardType;
    private long pointAmount;
    private double coinAmount;

    /**
     * Coin balances are doubles. They go under the same key as the long overload and end up in
     * coinAmount.
     */
    public static RewardTransactionFragment newInstance(CurrencyType type, double amount) {

        Bundle args = new Bundle();
        args.putSerializable("reward_type", type);
        args.putDouble("reward_value", amount);
        RewardTransactionFragment fragment = new RewardTransactionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Point balances are longs and end up in pointAmount.
     */
    public static RewardTransactionFragment newInstance(CurrencyType type, long amount) {

        Bundle args = new Bundle();
        args.putSerializable("reward_type", type);
        args.putLong("reward_value", amount);
        RewardTransactionFragment fragment = new RewardTransactionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        PointsHistoryManager.getInstance().setListener(this);
        if (getArguments() != null) {
            rewardType = (CurrencyType) getArguments().getSerializable("reward_type");
            // "reward_value" holds either a long or a double; the other read falls back to 0
            pointAmount = getArguments().getLong("reward_value",0L);
            // Example: newInstance(CurrencyType.goCoin, 12.5) gives coinAmount 12.5 and
            // pointAmount 0, and only the coin value is shown later.
            coinAmount = getArguments().getDouble("reward_value", 0.0);
            // Without a type no adapter is built, and onViewCreated then leaves the list without
            // one.
            if (rewardType != null) {
                adapter = new RewardTransactionAdapter(new ArrayList<>(),
                        rewardType);
            }
        }
    }

    private ImageView iconView;
    private TextView valueView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reward_transaction_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        iconView = view.findViewById(R.id.transaction_reward_image);
        valueView = view.findViewById(R.id.transaction_reward_value);

        transactionsList = view.findViewById(R.id.reward_transactions_list);
        // The layout manager and divider are attached only together with the adapter, so a missing
        // type leaves the list bare.
        if (adapter != null && getContext() != null) {
            transactionsList.setAdapter(adapter);
            transactionsList.setLayoutManager(new LinearLayoutManager(getContext()));
            transactionsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        // Equality is checked on the constant side, so a null type matches neither branch, and no
        // balance is shown or history fetched.
        if(CurrencyType.goCoin.equals(rewardType)) {
            showCoinBalance();
            PointsHistoryManager.getInstance().fetchCoinsHistory();

        } else if(CurrencyType.goPoint.equals(rewardType)) {
            showPointBalance();
            PointsHistoryManager.getInstance().fetchPointsHistory();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Every type other than goCoin, including null, gets the points title. The host must
            // be a RewardsActivity for the cast.
            if(CurrencyType.goCoin.equals(rewardType)) {
                ((RewardsActivity)getActivity()).setTitle("GoCoin Balance");
            }else {
                ((RewardsActivity)getActivity()).setTitle("GoPoints Balance");
            }
        }
    }

    private void showCoinBalance() {
        iconView.setImageResource(R.drawable.rewards_ic_gocoins);
        // Locale.ENGLISH fixes the surrounding format; the number text itself comes from
        // NumberFormatter.formatCount.
        valueView.setText(String.format(Locale.ENGLISH,"%s GoCoins", NumberFormatter.formatCount(coinAmount)));
    }

    private void showPointBalance() {
        iconView.setImageResource(R.drawable.rewards_ic_gopoints);
        valueView.setText(String.format(Locale.ENGLISH,"%s GoPoints",  NumberFormatter.formatCount(pointAmount)));
    }

    @Override
    public void onPointsHistoryLoaded(List<LongEntry> pointsHistory) {
        // Point entries go through updateItems and coin entries through updateTransactions, and
        // both rely on the adapter built in onCreate.
        adapter.updateItems(pointsHistory);
    }

    @Override
    public void onCoinsHistoryLoaded(List<DoubleEntry> coinsHistory) {
        adapter.updateTransactions(coinsHistory);
    }

    @Override
    public void onError(String error) {
        showError(error);
    }

    private void showError(String error) {
        // Skipped when the fragment has no fragment manager. The ic_no image marks the sheet as a
        // failure, and the error text becomes its subtitle.
        if (getFragmentManager() != null) {
            final OneButtonDialog dialog = OneButtonDialog.newInstance("Error Encountered",
                    error);
            dialog.setDialogImage(R.drawable.ic_no);
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the setListener from onCreate.
        PointsHistoryManager.getInstance().clearListener();
        if (getActivity() != null) {
            PelveRio.refWatcherFor(getActivity()).watch(this);
        }
    }
}
