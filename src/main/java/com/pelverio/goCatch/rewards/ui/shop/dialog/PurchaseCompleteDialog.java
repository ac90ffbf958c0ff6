/*
 * Reports the outcome of a purchase in a bottom sheet. newInstance stores a Balance, the item
 * title and, in one overload, an error string in the arguments, and onCreate reads them back. The
 * item title is always shown. A null error selects showComplete, which fills in the old balance,
 * the deduction and the new balance. A non-null error selects showError, which hides the
 * new-balance row, turns the done button red and shows the error text. The done button only
 * dismisses the sheet.
 */
package com.pelverio.goCatch.rewards.ui.shop.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.rewards.model.Balance;
import com.pelverio.goCatch.util.NumberFormatter;

import java.util.Locale;

public class PurchaseCompleteDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    TextView priceCompleteText;

    TextView emailText;

    Button doneButton;

    private TextView userGoCoinText;

    private TextView newGoCoinBalanceText;

    private TextView deductionText;

    private TextView errorMessageText;

    private ImageView statusImage;

    private TextView statusText;

    private Group deductionGroup;

    private Group balanceGroup;

    private Group newBalanceGroup;

    private static final String TRANSACTION_DETAIL = "transaction_detail";
    private static final String ITEM_TITLE = "item_title";
    private static final String ERROR = "error";

    private Balance transactionDetail;
    private String itemTitle;
    private String error;

    public PurchaseCompleteDialog() {
    }

    /**
     * ERROR is never put here, so onCreate reads it as null and the sheet shows the completion
     * layout.
     */
    public static PurchaseCompleteDialog newInstance(Balance transactionResult, String itemTitle) {
        PurchaseCompleteDialog dialog = new PurchaseCompleteDialog();
        Bundle args = new Bundle();
        args.putParcelable(TRANSACTION_DETAIL, transactionResult);
        args.putString(ITEM_TITLE, itemTitle);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Only a non-null error selects the error layout. Passing null here behaves like the
     * two-argument overload.
     */
    public static PurchaseCompleteDialog newInstance(Balance transactionResult, String itemTitle,
                                                     String error){
        Bundle args = new Bundle();
        args.putParcelable(TRANSACTION_DETAIL, transactionResult);
        args.putString(ITEM_TITLE, itemTitle);
        args.putString(ERROR, error);
        PurchaseCompleteDialog dialog = new PurchaseCompleteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transactionDetail = getArguments().getParcelable(TRANSACTION_DETAIL);
            itemTitle = getArguments().getString(ITEM_TITLE);
            // Bundle.getString returns null for a key that was never put, which is what the null
            // check in onViewCreated relies on.
            error = getArguments().getString(ERROR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.purchase_reward_redeem_complete, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        priceCompleteText = view.findViewById(R.id.rewardPriceCompleteTextView);
        emailText = view.findViewById(R.id.emailGiftTextView);
        doneButton = view.findViewById(R.id.purchaseRedeemCompleteBtn);
        userGoCoinText = view.findViewById(R.id.userGoCoinTextView);
        newGoCoinBalanceText = view.findViewById(R.id.newGoCoinBalanceTextView);
        deductionText = view.findViewById(R.id.purchaseDeductionTextView);
        errorMessageText = view.findViewById(R.id.error_message_text);
        statusImage = view.findViewById(R.id.imageView9);
        statusText = view.findViewById(R.id.textView4);
        deductionGroup = view.findViewById(R.id.purchase_deduction_group);
        balanceGroup = view.findViewById(R.id.gocoin_balance_group);
        newBalanceGroup = view.findViewById(R.id.new_gocoin_balance_group);

        priceCompleteText.setText(itemTitle);

        // The error string alone picks the layout; what the Balance holds plays no part in the
        // choice.
        if (error == null) {
            showComplete();
        }
        else{
            showError();
        }

        doneButton.setOnClickListener(this);
    }

    private void showError(){
        // INVISIBLE hides the new-balance row but keeps its space, so the rest of the layout does
        // not shift.
        newBalanceGroup.setVisibility(View.INVISIBLE);
        doneButton.setBackgroundResource(R.drawable.material_red_button);

        // The error message is set and made visible only when a Balance is present. With a null
        // Balance, the balance and error views keep their layout content.
        if(transactionDetail != null){
            userGoCoinText.setText(String.format(Locale.ENGLISH, "%s GoCoins",
                    NumberFormatter.formatCount(transactionDetail.getBalance())));
            // The deduction is shown with a leading minus. For example, a formatted deduction of
            // "200" becomes "-200 GoCoins".
            deductionText.setText(String.format(Locale.ENGLISH, "-%s GoCoins",
                    NumberFormatter.formatCount(transactionDetail.getDeduction())));
            errorMessageText.setText(error);
            errorMessageText.setVisibility(View.VISIBLE);
        }

        statusImage.setImageResource(R.drawable.ic_no);
        // This status text is fixed and does not depend on the error string. The error string
        // appears only in errorMessageText.
        emailText.setText("Purchase was not completed. There were insufficient funds in your GoCoin balance.");
        statusText.setText("Purchase Error");
    }

    private void showComplete(){
        // With a null Balance, the three amount views keep their layout content, but the status
        // icon and texts are still set.
        if(transactionDetail != null){
            userGoCoinText.setText(String.format(Locale.ENGLISH, "%s GoCoins",
                    NumberFormatter.formatCount(transactionDetail.getBalance())));
            deductionText.setText(String.format(Locale.ENGLISH, "-%s GoCoins",
                    NumberFormatter.formatCount(transactionDetail.getDeduction())));
            newGoCoinBalanceText.setText(String.format(Locale.ENGLISH, "%s GoCoins",
                    NumberFormatter.formatCount(transactionDetail.getNewBalance())));
        }

        // The deduction row is shown only on success; on error its visibility is left as the
        // layout defines it.
        deductionGroup.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_yes);
        emailText.setText("A confirmation email will be sent to you shortly.");
        statusText.setText("Purchase Complete");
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
        if(view.getId() == R.id.purchaseRedeemCompleteBtn){
            dismiss();
        }
    }

}
