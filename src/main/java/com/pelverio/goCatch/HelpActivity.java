/*
 * Help menu screen showing four localized options. They lead to an in-app support web page, a
 * feedback email, the about screen, or a dialog that chooses the audio stream for the app's
 * sounds. The action is picked from the tapped row's tag, matched against the HelpOption names,
 * not from the list position.
 */
package com.pelverio.goCatch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.pelverio.goCatch.services.Analytics;

public class HelpActivity extends com.pelverio.goCatch.GoCatchFragmentActivity implements android.widget.AdapterView.OnItemClickListener {
    private android.widget.ListView optionsList;

    /**
     * Row tags are upper-cased and matched to these names, so each row tag must spell one of them,
     * ignoring case.
     */
    public static enum HelpOption {
        SUPPORT,
        CONTACTUS,
        ABOUT,
        SELECTAUDIOOUTPUT
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help);
        // The Up arrow is hidden, yet tapping the title still goes back through the base-class
        // handler.
        this.hideUpButton();
        this.setActionBarTitle("Help");
        optionsList = (android.widget.ListView)this.findViewById(R.id.options);

        if( (null != getWindow() ) && ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) ) getWindow().setNavigationBarColor(Color.BLACK);
                
        // The order of these strings sets only the row order; selection does not depend on it.
        java.util.ArrayList<String> options = new java.util.ArrayList<String>();

        options.add(getString(R.string.support));
        options.add(getString(R.string.contact_Us));
        options.add(getString(R.string.about));
        options.add(getString(R.string.select_audio_output));
        
        com.pelverio.goCatch.ChevronListAdapter adapter = new com.pelverio.goCatch.ChevronListAdapter(options, this);
        optionsList.setOnItemClickListener(this);
        optionsList.setAdapter(adapter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("HelpAbout");
    }
    
    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View item, int position, long id) {
        // For example, tag "about" becomes ABOUT. An unknown tag makes valueOf throw
        // IllegalArgumentException, and a missing title view or tag throws NullPointerException.
        HelpOption option = HelpOption.valueOf(item.findViewById(R.id.helpListItemTitle).getTag().toString().toUpperCase());

        switch (option) {
            case SUPPORT:
                Intent supportIntent = new Intent(this, WebViewActivity.class);
                // Driver mode opens the driver support page; any other mode, including null, opens
                // the passenger page.
                supportIntent.putExtra("url", this.getString(com.pelverio.goCatch.data.Settings.getInstance().getMode() == com.pelverio.goCatch.data.Settings.Mode.driverMode ? R.string.inapp_driver_support : R.string.inapp_passenger_support));
                this.startActivity(supportIntent);
                break;
            case CONTACTUS:
                com.pelverio.goCatch.AppUtils.sendFeedbackEmail(this, null);
                break;
            case ABOUT:
                this.startActivity(new Intent(this, com.pelverio.goCatch.AboutActivity.class));
                break;
            case SELECTAUDIOOUTPUT:
                showAudioOutputDialog();
                break;
            default:
                break;
        }
    }
    
    private void showAudioOutputDialog() {
    	// The dialog checks the stored audio-output index, so positions 0 to 3 of these labels are
    	// the values Settings keeps.
    	CharSequence[] outputs = new CharSequence[]{"Ringtone audio", "Notification audio", "Music / Media audio", "Alarm audio"};
    	((new android.app.AlertDialog.Builder(this)).setTitle("Select which audio output to use for GoCatch sounds").
    			setSingleChoiceItems(outputs, com.pelverio.goCatch.data.Settings.getInstance().getAudioOutput(), new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog, int option) {
									// The tapped index is stored before AudioRouter is released
									// and initialized again. The dialog closes on the first
									// choice.
									com.pelverio.goCatch.data.Settings.getInstance().setAudioOutput(option);
									com.pelverio.goCatch.media.AudioRouter.release();
									com.pelverio.goCatch.media.AudioRouter.initialize();
									dialog.dismiss();
								}}
				)).show();
	}

}
