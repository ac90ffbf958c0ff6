/*
 * Keeps a list of status banners in sync with app-wide state. Each refresh method reads one
 * singleton (location tracker, settings, network status or job state) and adds or removes its
 * banner from the adapter behind the list. The five banners are built once in initView, which
 * every constructor calls, so it runs before any refresh or click. Tapping the location banner
 * opens the system location settings, and tapping the blocked banner starts a feedback email. The
 * click listener is dropped while the panel is detached and set again on attach.
 */
package com.pelverio.goCatch.segmented;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.MessageBanner;
import com.pelverio.goCatch.data.MessageBanner.BannerStyle;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.data.Settings.Mode;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.SimpleMessageAdapter;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.NetworkStatus;
import com.pelverio.goCatch.services.StateNotifier;

/**
 * Widget that shows a list of status messages.
 */
public class SimpleMessagePanel extends LinearLayout implements OnItemClickListener{

	private Context context;
	private SimpleMessageAdapter adapter;
	/**
	 * Each banner is one fixed instance that is added to and removed from the adapter; onItemClick
	 * tells them apart with ==, so replacing one would stop its tap handling.
	 */
	private MessageBanner blockedMessage;
	private MessageBanner locationMessage;
	private MessageBanner applicationPendingMessage;
	private MessageBanner networkFailureMessage;
	private MessageBanner noInternetMessage;
	private ListView listView;

	public SimpleMessagePanel(Context context) {
		super(context);
		initView(context);
	}

	public SimpleMessagePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SimpleMessagePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * loads the display items 
	 * @param context
	 */
	private void initView(Context context){
		// Kept for the later getString and startActivity calls made outside the constructors.
		this.context = context;
		// Inflating into this panel attaches the layout's views, so findViewById below can reach
		// the list.
		LayoutInflater.from(this.context).inflate(R.layout.simple_message_panel, this);
		adapter = new SimpleMessageAdapter(this.context);

		listView = ((ListView) findViewById(R.id.messagePanel));
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		blockedMessage = new MessageBanner(this.context.getString(R.string.blocked_message_title), this.context.getString(R.string.new_blocked_message_subtitle), BannerStyle.redMessage);
		blockedMessage.setVisible(true);

		locationMessage = new MessageBanner(this.context.getString(R.string.location_message_title), this.context.getString(R.string.location_message_subtitle), BannerStyle.blueMessage);
		locationMessage.setVisible(false);
		
		networkFailureMessage = new MessageBanner(this.context.getString(R.string.network_Failure_Title), "", BannerStyle.redMessage);
		networkFailureMessage.setVisible(false);
		
		noInternetMessage = new MessageBanner("No Internet Connection", "Please check network settings", BannerStyle.redMessage);
		noInternetMessage.setVisible(false);
		
		applicationPendingMessage = new MessageBanner(this.context.getString(R.string.application_pending_title), this.context.getString(R.string.application_pending_subtitle), BannerStyle.blueMessage);
		applicationPendingMessage.setVisible(false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Comparing identity against the stored banners picks the action; taps on any other banner
		// do nothing.
		MessageBanner message = ((MessageBanner)(adapterView).getAdapter().getItem(position));
		if(message == locationMessage){
			context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		else if (message == blockedMessage) {
		    AppUtils.sendFeedbackEmail(context, null);
		}
	}
	
	/**
	 * Removes or add the location message accordingly to the location settings.
	 */
	public void refreshLocationMessage(){
		// There are three cases: with both providers on the banner is removed, with both off it
		// shows in red with the disabled text, and with only one on it shows in blue.
		if(!LocationTracker.getInstance().isBothEnabled()){
			// The banner is removed before its style and text change and is added back below with
			// the new values.
			adapter.removeItem(locationMessage);

			if (LocationTracker.getInstance().isBothDisabled()) {
				locationMessage.setStyle(BannerStyle.redMessage);
				locationMessage.setMessage(context.getString(R.string.location_disabled_message_title));
				locationMessage.setTitle(context.getString(R.string.location_disabled_message_subtitle));
			} else {
				locationMessage.setStyle(BannerStyle.blueMessage);
				locationMessage.setMessage(context.getString(R.string.location_message_title));
				locationMessage.setTitle(context.getString(R.string.location_message_subtitle));
			}

			adapter.addItem(locationMessage);
		}else{
			adapter.removeItem(locationMessage);
		}
	}
	
	/**
	 * Removes or add the account blocked message accordingly to the Setting information.
	 */
	public void refreshBlockedMessage(){
		if(Settings.getInstance().isBlocked()){
			adapter.addItem(blockedMessage);
		}else{
			adapter.removeItem(blockedMessage);
		}
	}
	
	/**
	 * Removes or add the network messages accordingly to the connection and job state.
	 */
	public void refreshNetworkMessage(){
		// While offline only the no-internet banner is added; the network-failure banner keeps
		// whatever state the last connected refresh gave it.
		if(!NetworkStatus.getInstance().isConnected()){
			adapter.addItem(noInternetMessage);
		} else {
			adapter.removeItem(noInternetMessage);
			// The failure banner needs both driver mode and an ERROR job state; for example,
			// passenger mode with ERROR removes it.
			if (Mode.driverMode.equals(Settings.getInstance().getMode()) && JobStatus.ERROR.equals(StateNotifier.currentState)) {
				adapter.addItem(networkFailureMessage);
			} else {
				adapter.removeItem(networkFailureMessage);
			}
		}
	}

	/**
	 * Shows the pending application message to drivers of this vehicle class that are not validated yet.
	 */
	public void refreshPendingMessage() {
        // The banner shows only when all three hold: not passenger mode, a driver vehicle class
        // accepted by isGoCar, and not validated. Any one failing removes it.
        if ((Mode.passengerMode.equals(Settings.getInstance().getMode()) || !ApiClient.VehicleClass.isGoCar(Settings.getInstance().driverVehicleClass())) || Settings.getInstance().isValidated()) {
            adapter.removeItem(applicationPendingMessage);
        } else {
            adapter.addItem(applicationPendingMessage);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listView != null) {
            // Lets taps on the list reach this panel again when it returns to the window.
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listView != null) {
            // Clearing the listener on detach drops the list's reference to this panel until
            // onAttachedToWindow sets it again.
            listView.setOnItemClickListener(null);
        }
    }

    /**
	 * refresh all the messages that can occur while using the app
	 */
	public void refreshAllMessages() {
		// Runs the four independent refreshes in turn, so one call brings the whole panel up to
		// current state.
		refreshLocationMessage();
		refreshBlockedMessage();
		refreshPendingMessage();
		refreshNetworkMessage();
	}
}
