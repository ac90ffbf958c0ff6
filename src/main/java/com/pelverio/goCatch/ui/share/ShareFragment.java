/*
 * Share screen that offers a rate-the-app button, a share-with-friends button and, when referrals
 * are enabled, the user's referral code and deal text. Sharing sends a text message through a
 * system chooser built from the referral code and a credit amount. Rating opens the store listing
 * for a result; when it returns, the whole back stack is popped, which the back key also does.
 */
package com.pelverio.goCatch.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.ui.ActionBarFragment;

public class ShareFragment extends ActionBarFragment implements View.OnClickListener, View.OnKeyListener {

    private Intent shareIntent;
    private String referralCredit;

    private boolean hasReferral;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_fragment, container, false);
        hasReferral = isReferralEnabled();
        // The credit is divided by 100 before being appended after the local currency symbol, so a
        // credit of 500 becomes an amount of 5.
        referralCredit = getString(R.string.local_currency_symbol) + Settings.getInstance().viralCredit() / 100;
        // A zero credit gives an empty string, so the share message carries no amount.
        if(Settings.getInstance().viralCredit() == 0){
            referralCredit = "";
        }
        bindViews(view);

        view.findViewById(R.id.rate_the_app).setOnClickListener(this);
        return view;
    }

    private boolean isReferralEnabled() {
        // Referral views are shown only when the feature flag is on and the referral code is
        // non-empty.
        return Settings.getInstance().viralReferralEnabled() && 
                !TextUtils.isEmpty(Settings.getInstance().viralReferral());
    }

    public void bindViews(View view) {
        TextView codeTV = view.findViewById(R.id.referral_code);
        TextView dealText = view.findViewById(R.id.deal_text);

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // The code and deal texts are filled only when a referral exists; otherwise all four
        // referral views are hidden below.
        if (hasReferral) {
            codeTV.setText(Settings.getInstance().viralReferral());
            dealText.setText(Settings.getInstance().viralReward());
        }

        int visibility = hasReferral? View.VISIBLE : View.GONE;

        codeTV.setVisibility(visibility);
        dealText.setVisibility(visibility);
        view.findViewById(R.id.your_referral_code).setVisibility(visibility);
        view.findViewById(R.id.share_your_code).setVisibility(visibility);
        // The share button is wired up whether or not the referral views are visible.
        view.findViewById(R.id.share_with_friends).setOnClickListener(this);
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        // The screen is reported every time the action bar mode is requested.
        openScreen("Share");
        return ActionBarMode.Up;
    }

    @Override
    protected String getScreenName() {
        return "Share";
    }

    @Override
    public int[] getMapPadding() {
        return new int[] { 0, 0, 0, 0 };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_the_app:
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // Request code 543 is what onActivityResult matches to close this screen after
                    // the store returns.
                    startActivityForResult(goToMarket, 543);
                } catch (ActivityNotFoundException e) {
                    // No app on the device can open the store link.
                }
                break;
            case R.id.share_with_friends:
                shareText(getString(R.string.share_message_referral, Settings.getInstance().viralReferral(), referralCredit));
                break;
        }
    }

    private void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // The chooser lists every app that accepts plain-text sends.
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    @Override
    public boolean handleEvent(JobStatus jobStatus) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes for any result code, including a cancelled store visit.
        if (requestCode == 543) {
            closeFragment();
        }
    }

    private void closeFragment() {
        // A null name combined with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack,
        // not just this fragment.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the back key is consumed; every other key returns false. The key action is not
        // checked, so the down and up events each trigger a close.
        if (i == KeyEvent.KEYCODE_BACK) {
            closeFragment();
            return true;
        }

        return false;
    }
}
