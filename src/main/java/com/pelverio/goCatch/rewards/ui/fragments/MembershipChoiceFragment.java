/*
 * Fetches the available membership types and shows them as selectable cards. The first resume
 * registers with the MembershipManager singleton, requests the types and shows progress.
 * onMembershipTypes turns the result into cards, but only for member and vipMember levels, and
 * narrows the stored membership list to match. A tapped card's position picks the Membership,
 * whose level, benefits and title go to the host activity. The host must implement
 * SelectionListener, otherwise attaching fails.
 */
package com.pelverio.goCatch.rewards.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.listener.OnItemClickListener;
import com.pelverio.goCatch.rewards.request.MembershipManager;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.dialog.OneButtonDialog;
import com.pelverio.goCatch.rewards.ui.adapter.MembershipTypeAdapter;
import com.pelverio.goCatch.rewards.ui.adapter.MembershipTypeAdapter.MembershipType;
import com.pelverio.goCatch.rewards.model.Account;
import com.pelverio.goCatch.rewards.model.Benefit;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.types.MembershipLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MembershipChoiceFragment extends Fragment implements
        OnItemClickListener,
        MembershipManager.MembershipListener{

    //Instance variables and models
    List<MembershipType> items;
    /**
     * After buildItems, this holds only the memberships that produced cards, in card order, so the
     * two lists line up by index.
     */
    List<Membership> memberships;
    SelectionListener listener;

    //Views
    MembershipTypeAdapter adapter;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;

    //Empty constructor
    public MembershipChoiceFragment(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because items starts empty, the first onResume sends the fetch request.
        items = new ArrayList<>();
        //Configure progress dialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here surfaces a host that doesn't implement SelectionListener as soon as the
        // fragment is attached.
        if(!(context instanceof SelectionListener)){
            throw new ClassCastException(String.format(Locale.ENGLISH, "%s must implement interface", context.toString()));
        }
        listener = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choose_membership_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.membership_types_list);
        // The adapter starts with the current, possibly empty, list; buildItems later replaces its
        // contents through updateItems.
        adapter = new MembershipTypeAdapter(items, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    //Show the progress indicator
    private void showProgress(){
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
    public void onResume() {
        super.onResume();

        //Make a request for membership types if list is empty
        if(items.isEmpty()){
            //Observe manager
            MembershipManager.getInstance().setListener(this);
            //Fetch membership types
            MembershipManager.getInstance().fetchMembershipTypes();
            // Once items has entries, later resumes neither register the listener nor fetch again.
            showProgress();
        }

        //Update title
        if(getActivity()!=null){
            ((RewardsActivity)getActivity()).setTitle("Membership");
            ((RewardsActivity)getActivity()).applyLightTheme();
            ((RewardsActivity)getActivity()).setToolbarWhite();
            ((RewardsActivity)getActivity()).setToolbarElevation(4f);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Clear listeners on pause
        MembershipManager.getInstance().clearListener();
    }

    @Override
    public void onMembershipDetails(Account account) {

    }

    @Override
    public void onMembershipTypes(List<Membership> types) {
        // The list is kept because clicks look up memberships by position; buildItems narrows it
        // to the memberships that produced items.
        this.memberships = types;
        buildItems(types);
        hideProgress();
    }

    @Override
    public void onError(String error) {
        hideProgress();
        showError(error);
    }

    @Override
    public void onRequestCompleted(MembershipManager.MembershipRequest type) {

    }

    //Show an error dialog
    private void showError(String message){
        if(getFragmentManager()!=null){
            OneButtonDialog dialog = OneButtonDialog.newInstance("Error Encountered", message);
            dialog.setDialogImage(R.drawable.ic_no);
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Builds membership items from sent Membership items
     * @param memberships A list of memberships
     */
    private void buildItems(List<Membership> memberships){
        // Building fresh lists on each call means a repeated delivery replaces the cards instead
        // of adding duplicates.
        items = new ArrayList<>();
        List<Membership> shown = new ArrayList<>();

        MembershipLevel level = MembershipLevel.nonMember;
        for(Membership m:memberships){
            // A membership with no level is treated as nonMember, and no card is built for it.
            if(m.getLevel()!=null){
                level = m.getLevel().getType();
            }else{
                level = MembershipLevel.nonMember;
            }
            // For example, types [vip, nonMember, member] give two cards, and memberships becomes
            // [vip, member], so tapping position 1 selects the member entry.
            if(MembershipLevel.vipMember.equals(level)){
                items.add(new MembershipType(R.drawable.card_vip_member,
                        m.getLevel().getTitle(),
                        getString(R.string.vip_member_text)));
                shown.add(m);
            }else if(MembershipLevel.member.equals(level)){
                items.add(new MembershipType(R.drawable.card_member,
                        m.getLevel().getTitle(),
                        getString(R.string.member_text)));
                shown.add(m);
            }
        }
        // Overwrites the unfiltered list stored by onMembershipTypes, keeping the index alignment
        // that onItemClick depends on.
        this.memberships = shown;

        //Update adapter
        adapter.updateItems(items);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This screen releases the manager instance when destroyed, while CancelMembershipFragment
        // only clears its listener.
        MembershipManager.releaseInstance();
        hideProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onItemClick checks for null, so taps after detaching are ignored.
        listener = null;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The adapter position indexes memberships directly. buildItems keeps only the memberships
        // that produced items, in the same order.
        Membership membership = memberships.get(position);
        // The listener is null after onDetach.
        if(listener!=null){
            listener.onMembershipSelected(membership.getLevel().getType(), membership.getBenefits(),
                    membership.getLevel().getTitle());
        }
    }

    /**
     * Implemented by the host activity; onAttach enforces this.
     */
    public interface SelectionListener{
        void onMembershipSelected(MembershipLevel level, List<Benefit> benefits, String title);
    }
}
