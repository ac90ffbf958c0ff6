/*
 * Base activity for the app's screens. It picks a passenger or driver theme and action-bar style
 * from the mode in Settings, makes the action-bar title act as a back control, and reports the
 * lifecycle to the activity tracker and analytics. onCreate applies the theme, requests the window
 * features, styles the bar and then wires the title click. Subclasses call it first and set their
 * own content afterwards. Both the title click and the Up button end in onOptionsItemSelected,
 * which calls onBackPressed, so a subclass that overrides onBackPressed controls both.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.ActivityTracker;
import com.pelverio.goCatch.services.Analytics;

public class GoCatchFragmentActivity extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen from the current mode each time an activity is created, so a mode
        // change only affects activities created after it.
        setTheme(getThemeResource());

        // Window features must be requested before any content is set, and subclasses only call
        // setContentView after this onCreate returns.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // The bar is used below without a null check, so these settings require the theme to
        // supply an action bar.
        ActionBar actionBar = this.getSupportActionBar();        
        
        styleActionBar();

        // Custom display has to be on for the centred logo view that styleActionBar installs in
        // driver mode to appear. The home icon and logo are hidden while the Up arrow and title
        // stay.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        // This hides the progress indicator
        this.setSupportProgressBarIndeterminateVisibility(false);
        
        setupHomeClick();
    }
    
    /**
     * Any mode other than passengerMode, including a null mode, falls back to the driver theme,
     * because equals is called on the constant.
     */
    protected int getThemeResource() {
    	if(Settings.Mode.passengerMode.equals(Settings.getInstance().getMode())){
    		return AppUtils.passengerTheme;
    	} else {
    		return AppUtils.driverTheme;
    	}
    }

	/**
	 * Passenger mode gets a plain coloured bar and a black navigation bar on Lollipop and later.
	 * Every other mode gets a centred logo view, a status-bar colour and the driver bar colour.
	 * Nothing happens when there is no action bar or no inflater.
	 */
	protected void styleActionBar() {
		ActionBar actionBar = this.getSupportActionBar();

		if(null != actionBar) {
			if(Settings.Mode.passengerMode.equals(Settings.getInstance().getMode())){
				if( (null != getWindow() ) && ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) ) getWindow().setNavigationBarColor(Color.BLACK);
				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.nav_bar_background)));
			} else {
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        
				if(null != inflater) {
					View customView = inflater.inflate(R.layout.passenger_action_bar, null);
		            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		            ImageView navBarImage = (ImageView)customView.findViewById(R.id.navBarImage);
		            navBarImage.setImageResource(R.drawable.driver_app_logo);
		
		            actionBar.setCustomView(customView, layout);

			        AppUtils.setStatusBarColor(this, R.color.status_bar_color);
					actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.driver_action_bar_color)));
				}
			}
		}
	}
	
    private void setupHomeClick() {
    	// The title view comes from AppUtils; when it can't be found the title simply stays
    	// unclickable.
    	View title = AppUtils.getActionBarTitle(this.getWindow());
    	if(null != title) title.setOnClickListener(

    			new View.OnClickListener()
    			{
					@Override
					public void onClick(View v) {
		            	//fake menuItem Parameter - Not nice but only used to check against home item.
						MenuItem menuItem = new android.support.v7.view.menu.ActionMenuItem(GoCatchFragmentActivity.this, 0, android.R.id.home, 0, 0, null);
		                // Going through onOptionsItemSelected rather than calling onBackPressed
		                // directly lets subclasses that override the menu handler treat title taps
		                // exactly like the Up button.
		                GoCatchFragmentActivity.this.onOptionsItemSelected(menuItem);
					}
    			}    			
    	);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home, whether from Up or a title tap, goes back through onBackPressed and consumes the
        // event. Any other id goes to the superclass, and its return value is used.
        if (itemId == android.R.id.home) this.onBackPressed();
        else return super.onOptionsItemSelected(item);
        
        return true;
    }
    
    /**
     * Both helpers do nothing when the activity has no action bar.
     */
    protected void hideUpButton() {
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
    
    protected void setActionBarTitle(String title) {
        if(getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

	@Override
	protected void onResume() {
	   super.onResume();

	   // Facebook app activation uses the app-id string resource that Analytics supplies.
	   AppEventsLogger.activateApp(this, getString(Analytics.getFacebookAppIdRes()));
	   // Marks this activity as current, and onPause sets it back to null. Because the next
	   // activity resumes after this one pauses, the tracker ends up holding whichever screen is
	   // in front.
	   ActivityTracker.getInstance().setCurrentActivity(this);
       Analytics.onResume(this);
	}
    
	@Override
	public void onPause() {
	   super.onPause();
	   ActivityTracker.getInstance().setCurrentActivity(null);
       Analytics.onPause(this);
	}
	
	@Override
	protected void onStart() {
	   super.onStart();
	}
	
	@Override
	protected void onStop() {
	   super.onStop();
	}
}
