/*
 * Lists a set of benefits as summaries in a vertical RecyclerView. newInstance stores Benefit
 * objects in the arguments, and onCreate turns each one into a MembershipBenefit built from its
 * summary. onViewCreated attaches the adapter only when that list has entries. onResume sets the
 * host activity's title and toolbar style.
 */
package com.pelverio.goCatch.rewards.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.adapter.MembershipBenefitAdapter;
import com.pelverio.goCatch.rewards.ui.adapter.MembershipBenefitAdapter.MembershipBenefit;
import com.pelverio.goCatch.rewards.model.Benefit;
import com.pelverio.goCatch.types.MembershipLevel;

import java.util.ArrayList;
import java.util.List;

public class BenefitsListFragment extends Fragment {

    //Local data store
    private List<MembershipBenefit> benefits= new ArrayList<>();

    //Views
    RecyclerView recyclerView;

    //Adapter
    MembershipBenefitAdapter adapter;

    //Empty constructor
    public BenefitsListFragment() {
        // Required empty public constructor
    }

    public static BenefitsListFragment newInstance(ArrayList<Benefit> benefits) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("benefits_list", benefits);

        BenefitsListFragment fragment = new BenefitsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle or benefits list leaves the list empty, and no adapter is
        // attached later.
        if(getArguments()!=null){
            List<Benefit> benefitList = getArguments().getParcelableArrayList("benefits_list");
            if(benefitList!=null){
                for(Benefit b:benefitList){
                    // Only the summary is carried into the list; the other Benefit fields are not
                    // used on this screen.
                    MembershipBenefit t = new MembershipBenefit(b.getSummary());
                    benefits.add(t);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.single_list_view,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.page_recycler_view);
        // When the list is empty, no adapter or layout manager is set, so the RecyclerView shows
        // nothing.
        if(benefits!=null && !benefits.isEmpty()){
           if(getContext()==null)return;
           // The adapter is always given MembershipLevel.member, whatever level the benefits came
           // from.
           adapter = new MembershipBenefitAdapter(benefits, MembershipLevel.member);
           recyclerView.setAdapter(adapter);
           recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The casts require the host to be a RewardsActivity; an elevation of 5 separates the
        // white toolbar from the list.
        if(getActivity()!=null){
            ((RewardsActivity)getActivity()).setTitle("All Benefits");
            ((RewardsActivity)getActivity()).setToolbarWhite();
            ((RewardsActivity)getActivity()).setToolbarElevation(5f);
        }
    }
}
