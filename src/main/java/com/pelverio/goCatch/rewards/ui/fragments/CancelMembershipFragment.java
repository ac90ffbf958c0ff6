/*
 * Cancels the user's membership and offers to reactivate it. The membership level and
 * valid-through date arrive as arguments. The cancel button sends a cancel request through the
 * MembershipManager singleton and shows a blocking progress dialog. The manager reports back
 * through onRequestCompleted or onError, and this fragment is its listener only from onResume
 * until onPause. After a cancel completes, a two-button dialog offers reactivation: the positive
 * button sends a reactivate request, and its completion shows a confirmation. onChosen forwards to
 * the host's CancelListener, if the host implements one.
 */
package com.pelverio.goCatch.rewards.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.ui.dialog.listener.ChoiceListener;
import com.pelverio.goCatch.rewards.request.MembershipManager;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.dialog.OneButtonDialog;
import com.pelverio.goCatch.rewards.ui.dialog.TwoButtonDialog;
import com.pelverio.goCatch.rewards.model.Account;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.types.MembershipLevel;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.List;
import java.util.Locale;

public class CancelMembershipFragment extends Fragment implements
        View.OnClickListener, ChoiceListener,
        MembershipManager.MembershipListener,
        TwoButtonDialog.TwoButtonCallback{

    //Instance variables
    TextView bodyText;
    /**
     * If this is null, the body text keeps the layout's text and no reactivation confirmation is
     * shown.
     */
    LocalDateTime validDate;
    MembershipLevel membershipType;

    //Views
    ProgressDialog progressDialog;

    //Callback
    CancelListener listener;

    //Empty constructor
    public CancelMembershipFragment(){
    }

    /**
     * Create a new instance for this type
     * @param thru The valid through date
     * @param level Current membership class
     * @return A CancelMembershipFragment instance
     */
    public static CancelMembershipFragment newInstance(LocalDateTime thru, MembershipLevel level){
        Bundle args = new Bundle();
        args.putSerializable("membership_valid_date", thru);
        args.putSerializable("membership_type", level);

        CancelMembershipFragment fragment = new CancelMembershipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional here; if the host doesn't implement CancelListener, onChosen
        // does nothing.
        if(context instanceof CancelListener){
            listener = (CancelListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            validDate = (LocalDateTime) getArguments().getSerializable("membership_valid_date");
            membershipType = (MembershipLevel) getArguments().getSerializable("membership_type");
        }

        //Configure progress dialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
    }

    //Show the progress indicator
    private void showProgress(){
        // The isShowing checks make showProgress and hideProgress safe to call repeatedly in any
        // order.
        if(progressDialog!=null && !progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    //Hide the progress indicator
    private void hideProgress(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cancel_membership, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.cancel_membership_button).setOnClickListener(this);
        bodyText = view.findViewById(R.id.cancel_membership_body);

        if(validDate!=null){
            //Format for body text
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // The pattern gives a two-digit day and month and a four-digit year separated by
            // slashes, and the result fills the body string's format argument.
            String s = formatter.format(validDate);
            String text= getString(R.string.cancel_membership_body, s);
            bodyText.setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Add listener
        MembershipManager.getInstance().setListener(this);
        // The cast requires the host to be a RewardsActivity.
        if(getActivity()!=null){
            ((RewardsActivity)getActivity()).setTitle("Cancel Membership");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener here pairs with setListener in onResume, so this fragment isn't
        // the manager's listener while paused.
        MembershipManager.getInstance().clearListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared again and the progress dialog dismissed, so neither outlives the
        // fragment.
        MembershipManager.getInstance().clearListener();
        hideProgress();
        if(getActivity()!=null){
            PelveRio.refWatcherFor(getActivity()).watch(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener, so the view isn't checked.
        // Progress stays up until the manager calls onRequestCompleted or onError.
        MembershipManager.getInstance().cancelMembership(membershipType);
        showProgress();
    }

    //Show dialog once membership is cancelled
    private void showCancelDialog(){
        // The dialog is built before the guard; if the guard returns, it is discarded without
        // being shown.
        TwoButtonDialog dialog = new TwoButtonDialog();
        if(getContext()==null || getFragmentManager()==null){
            return;
        }
        dialog.setPositiveColor(ContextCompat.getColor(getContext(), R.color.navy_color));
        dialog.setPositiveDrawable(R.drawable.card_view_navy_color);
        dialog.setNegativeColor(ContextCompat.getColor(getContext(), R.color.navy_color));
        dialog.setNegativeDrawable(R.drawable.white_rectangle_navy_border);
        dialog.setTitle(getString(R.string.cancel_membership_dialog_title));
        dialog.setBody(getString(R.string.cancel_membership_dialog_body));
        dialog.setPositiveText(getString(R.string.cancel_membership_dialog_positive_button_text));
        // Its positive button triggers onPositive, which requests reactivation; onNegative does
        // nothing.
        dialog.setCallback(this);
        dialog.show(getFragmentManager(), null);
    }

    //Show reactivate dialog
    private void showReactivateDialog(){
        // Without a valid date there is no message to show, so a completed reactivation shows no
        // confirmation.
        if(validDate!=null){
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String s = formatter.format(validDate);
            // Locale.ENGLISH keeps the message format fixed regardless of the device locale.
            String message = String.format(Locale.ENGLISH, "Valid through %s", s);
            if(getFragmentManager()!=null){
                OneButtonDialog dialog = OneButtonDialog.newInstance("Membership Re-activated", message);
                // This fragment is passed as the callback, and its ChoiceListener method is
                // onChosen.
                dialog.setCallback(this);
                dialog.show(getFragmentManager(), null);
            }
        }
    }

    @Override
    public void onRequestCompleted(MembershipManager.MembershipRequest type) {
        hideProgress();
        // Only these two request kinds show a dialog; any other completion just hides the
        // progress.
        switch (type){
            case cancelMembership:
                showCancelDialog();
                break;
            case reactivateMembership:
                showReactivateDialog();
                break;
        }
    }

    @Override
    public void onError(String error) {
        hideProgress();
        showError(error);
    }

    @Override
    public void onPositive() {
        // Reactivation requests the same level that was cancelled; its result comes back through
        // onRequestCompleted.
        MembershipManager.getInstance().reactivateMembership(membershipType);
        showProgress();
    }

    /**
     * Declining sends no request, so the cancellation stands.
     */
    @Override
    public void onNegative() {

    }

    //Show an error dialog
    private void showError(String message){
        if(getFragmentManager()!=null){
            OneButtonDialog dialog = OneButtonDialog.newInstance("Error Encountered", message);
            // Unlike the reactivation dialog, the error dialog has no callback, so closing it
            // doesn't reach onChosen.
            dialog.setDialogImage(R.drawable.ic_no);
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * This screen only issues cancel and reactivate requests, so detail and type results are
     * ignored.
     */
    @Override
    public void onMembershipDetails(Account account) {

    }

    @Override
    public void onMembershipTypes(List<Membership> types) {

    }

    @Override
    public void onChosen(int choice) {
        // A null listener means the host doesn't implement CancelListener, so nothing is
        // forwarded.
        if(listener!=null){
            listener.onCancelled();
        }
    }

    /**
     * Implemented by the host activity to find out when the cancel flow ends through onChosen.
     */
    public interface CancelListener{
        void onCancelled();
    }
}
