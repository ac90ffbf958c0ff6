/*
 * Shows the details of one membership benefit and lets the user contact its support service.
 * newInstance packs a Benefit and a BenefitType into the arguments, and onCreate reads them back.
 * onViewCreated binds the views, and applyType then fills in the image, the button label and the
 * phone, mobile and email contacts for that type. The action button opens a three-button dialog
 * whose callbacks dial, text or email those contacts. The terms link opens a web page from a
 * string resource.
 */
package com.pelverio.goCatch.rewards.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.dialog.ThreeButtonDialog;
import com.pelverio.goCatch.rewards.enums.BenefitType;
import com.pelverio.goCatch.rewards.model.Benefit;

public class BenefitDetailFragment extends Fragment implements
        View.OnClickListener,
        ThreeButtonDialog.ThreeButtonCallback{


    //Instance variables
    private BenefitType type;
    /**
     * Both fields are read from the arguments in onCreate; if either is null, onViewCreated skips
     * applyType and the screen keeps the layout's defaults.
     */
    private Benefit benefit;

    //View items
    private ImageView image;
    private TextView description;
    private ConstraintLayout detailContainer;
    private ConstraintLayout buttonContainer;
    private TextView termsText;
    private View divider;
    private Button actionButton;

    //Contact details
    private String phoneNumber;
    /**
     * All three contact fields are set only by applyType, and only for the three handled types;
     * for any other type they stay null.
     */
    private String mobileNumber;
    private String email;

    //Empty constructor
    public BenefitDetailFragment(){
    }

    /**
     * Creates a new instance
     * @param benefit The benefit item to be deep viewed
     * @param type Type of detail item
     * @return A BenefitDetailFragment instance
     */
    public static BenefitDetailFragment newInstance(Benefit benefit, BenefitType type){
        // These keys must match the ones read in onCreate. Keeping the values in the arguments
        // lets them survive when the system re-creates the fragment.
        Bundle args = new Bundle();
        args.putParcelable("benefit_detail_object", benefit);
        args.putSerializable("benefit_detail_type", type);

        BenefitDetailFragment fragment = new BenefitDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There are no arguments when the fragment is built with the empty constructor instead of
        // newInstance; benefit and type then stay null.
        if(getArguments()!=null){
            benefit = getArguments().getParcelable("benefit_detail_object");
            type = (BenefitType) getArguments().getSerializable("benefit_detail_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.benefit_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        description = view.findViewById(R.id.benefit_description);
        image = view.findViewById(R.id.benefit_image_placeholder);
        actionButton = view.findViewById(R.id.membership_benefit_button);
        termsText = view.findViewById(R.id.terms_and_condition_detail);
        divider = view.findViewById(R.id.benefit_detail_divider);
        detailContainer = view.findViewById(R.id.benefit_detail_fragment_container);
        buttonContainer = view.findViewById(R.id.button_container);

        //Add listeners
        termsText.setOnClickListener(this);
        // Both clickable views share onClick, which tells them apart by view id.
        actionButton.setOnClickListener(this);

        //Add underline
        termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Without this guard, applyType would dereference a null benefit when the arguments are
        // missing.
        if(benefit!=null && type!=null){
            applyType(type);
        }
    }

    /**
     * Apply values depending on type
     * @param type Type of detail item layout to populate
     */
    private void applyType(BenefitType type){
        // The description is set before the switch, so every type gets it, including ones that
        // reach the default branch.
        description.setText(benefit.getDescription());
        switch (type){
            case vipAirport:
                image.setImageResource(R.drawable.vip_airport_transfer);
                actionButton.setText("Contact Concierge Services");
                // Only this case makes the terms link and divider visible; every other type leaves
                // them as the layout declares them.
                termsText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);

                //Contact details
                phoneNumber = "+61355500100";
                mobileNumber = "+61491570100";
                email = "concierge@rewards.example";

                break;
            case conciergeServices:
                image.setImageResource(R.drawable.concierge_services);
                actionButton.setText("Contact Concierge Services");

                //Contact details
                phoneNumber = "+61355500100";
                mobileNumber = "+61491570100";
                email = "concierge@rewards.example";

                break;
            case priorityCustomerCare:
                image.setImageResource(R.drawable.customer_care);
                actionButton.setText("Contact Priority Customer Care");

                //Contact details
                phoneNumber = "+61855500200";
                mobileNumber = "+61491570200";
                email = "care@rewards.example";

                break;
            // For unhandled types the image and button text keep their layout values and no
            // contacts are set, so SMS shows the no-mobile toast.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The casts below require the host to be a RewardsActivity. The title is reapplied on
        // every resume, so it returns when the user comes back to this screen.
        super.onResume();
        //Set the title on screen
        if(getActivity()!=null && benefit!=null){
            ((RewardsActivity)getActivity()).setTitle(benefit.getTitle());
            ((RewardsActivity)getActivity()).setToolbarWhite();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.membership_benefit_button:
                // The dialog title reuses the button label set by applyType, for example "Contact
                // Priority Customer Care" for the priorityCustomerCare type.
                Button button = (Button) view;
                String title = button.getText().toString();
                showContactDialog(title);
                break;
            case R.id.terms_and_condition_detail:
                // The link always opens the VIP airport terms URL resource; applyType makes it
                // visible only for the vipAirport type.
                Intent tAndCIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.vip_airport_t_n_c)));
                startActivity(tAndCIntent);
                break;
        }
    }

    //Show contact dialog
    private void showContactDialog(String title){
        // The dialog needs both a fragment manager and a context, which are unavailable once the
        // fragment is detached, so the click is ignored.
        if(getFragmentManager()==null || getContext()==null){
            return;
        }
        ThreeButtonDialog dialog = ThreeButtonDialog.newInstance(title);
        dialog.setCallback(this);
        // The three callback methods below map the dialog's buttons to calling, texting and
        // emailing the contacts chosen in applyType.
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onPositive() {
        dialPhone();
    }

    @Override
    public void onNeutral() {
        sendSms();
    }

    @Override
    public void onNegative() {
        sendEmail();
    }

    /**
     * Open default messaging application
     */
    private void sendSms(){
        // TextUtils.isEmpty is true for both null and "", so an unset mobile number shows the
        // toast instead of launching SMS.
        if(!TextUtils.isEmpty(mobileNumber)){
            String s = "smsto:" + mobileNumber;
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(s));
            // An empty body opens the messaging app with a blank draft addressed to the number.
            intent.putExtra("sms_body", "");
            startActivity(intent);
        }else{
            Toast.makeText(getActivity(), getString(R.string.no_mobile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Open dialer with pre-filled number
     */
    private void dialPhone(){
        // On a device whose phone type is PHONE_TYPE_NONE, this returns silently without any
        // message to the user.
        if(getContext()==null || !hasTelephony()){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is needed.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * Checks if device has a telephony stack using the TelephonyManager API
     * @return boolean value denoting success telephony stack is present
     */
    private boolean hasTelephony(){
        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager is treated the same as having no telephony.
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Opens a chooser to send an email
     */
    private void sendEmail(){
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in a
        // one-element array.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{this.email});
        // The chooser lets the user pick an app every time, instead of reusing a default email
        // handler.
        startActivity(Intent.createChooser(email, "Email:"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lookup needs the activity, so when the fragment is already detached it is not passed
        // to the watcher.
        if(getActivity()!=null){
            PelveRio.refWatcherFor(getActivity()).watch(this);
        }
    }
}
