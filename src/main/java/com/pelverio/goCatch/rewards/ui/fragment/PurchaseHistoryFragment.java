/*
 * Lists the user's purchase transactions and lets a tap on one request its receipt by email. The
 * fragment registers itself as listener on the shared PurchaseHistoryManager in onCreate and
 * clears that in onDestroy. In between, it asks the manager for purchases once the view exists and
 * receives the list in onPurchasesLoaded. The tapped transaction is remembered so that onEmailSent
 * can show its confirmation message in a OneButtonDialog.
 */
package com.pelverio.goCatch.rewards.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.listener.OnItemClickListener;
import com.pelverio.goCatch.rewards.model.Transaction;
import com.pelverio.goCatch.rewards.request.PurchaseHistoryManager;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.adapter.PurchaseTransactionAdapter;
import com.pelverio.goCatch.rewards.ui.dialog.OneButtonDialog;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryFragment extends Fragment implements OnItemClickListener, PurchaseHistoryManager.PurchaseHistoryListener {

    List<Transaction> transactions;
    PurchaseTransactionAdapter adapter;
    RecyclerView recyclerView;
    private Transaction selectedReward = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transactions = new ArrayList<>();
        // Registration pairs with clearListener in onDestroy, so manager results are aimed at this
        // fragment only between those two calls.
        PurchaseHistoryManager.getInstance().setListener(this);

    }

    @Override
    public void onItemClick(View view, int position) {
        Transaction thisTransaction = adapter.getItem(position);
        if (thisTransaction != null) {
            // Kept so onEmailSent knows which message to show; a later tap replaces it.
            selectedReward = thisTransaction;
            PurchaseHistoryManager.getInstance().sendReceiptEmail(thisTransaction.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.purchase_transaction_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.purchase_history_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the fragment's current list and this fragment as click listener, so
        // taps come back to onItemClick with the row position.
        adapter = new PurchaseTransactionAdapter(getContext(), transactions, this);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Posting queues the fetch on the view's message queue, so it starts after onViewCreated
        // returns and the adapter is ready for the result.
        view.post(new Runnable() {
            @Override
            public void run() {
                PurchaseHistoryManager.getInstance().fetchPurchases();
            }
        });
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
    public void onResume() {
        super.onResume();

        // The host must be a RewardsActivity; any other activity makes these casts throw.
        if (getActivity() != null) {
            ((RewardsActivity) getActivity()).setTitle("Purchases");
            ((RewardsActivity) getActivity()).setToolbarElevation(5.0F);
            ((RewardsActivity) getActivity()).setToolbarWhite();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPurchasesLoaded(List<Transaction> transactions) {
        // The new list replaces the old one instead of being merged, and the adapter is handed the
        // same list.
        this.transactions = transactions;
        adapter.updateItems(this.transactions);
    }

    @Override
    public void onEmailSent() {
        // Skipped when the fragment has no fragment manager or no row has been tapped yet.
        if (getFragmentManager() != null && selectedReward != null) {
            final OneButtonDialog dialog = OneButtonDialog.newInstance(
                    "Email Sent",
                    selectedReward.getEmailSentMessage());
            dialog.setDialogImage(R.drawable.ic_yes);
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the setListener from onCreate.
        PurchaseHistoryManager.getInstance().clearListener();
    }

    @Override
    public void onPurchaseHistoryFailed() {

    }
}
