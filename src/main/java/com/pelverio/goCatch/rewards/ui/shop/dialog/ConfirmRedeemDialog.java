/*
 * Asks the user to confirm a redemption in a bottom sheet. newInstance stores two strings in the
 * arguments, and onViewCreated shows the first one as given and the second with " GoCoins"
 * appended. The dismiss button only closes the sheet. The confirm button passes its own view id to
 * the ChoiceListener and then closes the sheet. The listener is set after creation, is not kept in
 * the arguments, and is dropped in onDestroyView and onDestroy.
 */
package com.pelverio.goCatch.rewards.ui.shop.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.ui.dialog.listener.ChoiceListener;

public class ConfirmRedeemDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    Button dismissButton;

    Button confirmButton;

    TextView priceText;

    TextView goCoinText;

    private static final String PRICE = "reward_price";
    private static final String GO_COIN = "reward_gocoin";

    private String price;
    private String goCoin;

    ChoiceListener listener;

    public ConfirmRedeemDialog() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle, so they survive recreation, unlike the listener.
     */
    public static ConfirmRedeemDialog newInstance(String price,
                                                  String goCoin) {
        ConfirmRedeemDialog fragment = new ConfirmRedeemDialog();
        Bundle args = new Bundle();
        args.putString(PRICE, price);
        args.putString(GO_COIN, goCoin);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            price = getArguments().getString(PRICE);
            goCoin = getArguments().getString(GO_COIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.confirm_reward_bottomsheet, container, false);

        return rootView;
    }

    /**
     * Must be called before the confirm tap to have any effect. After the sheet is recreated the
     * listener is null, and confirming just dismisses.
     */
    public void setListener(ChoiceListener choiceListener){
        listener = choiceListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dismissButton = view.findViewById(R.id.dismissConfirmRewardBtn);
        confirmButton = view.findViewById(R.id.confirmRedeemBtn);
        priceText = view.findViewById(R.id.priceGiftCardTextView);
        goCoinText = view.findViewById(R.id.goCoinTextView);

        dismissButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        priceText.setText(price);
        // For example, a second argument of "500" is shown as "500 GoCoins".
        goCoinText.setText(goCoin + " GoCoins");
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
        if(view.getId() == R.id.dismissConfirmRewardBtn){
            dismiss();
        }
        else if(view.getId() == R.id.confirmRedeemBtn){
            // The listener is notified before dismiss(). Because dismiss() runs either way, a
            // missing listener means the confirmation is silently dropped.
            if(listener != null){
                listener.onChosen(R.id.confirmRedeemBtn);
            }
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference keeps the sheet from holding on to its listener after its views
        // or the sheet itself are gone.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}
