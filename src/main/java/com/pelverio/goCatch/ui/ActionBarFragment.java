/*
 * Base class for the screens hosted inside GoCatchMapActivity. Each subclass reports an
 * ActionBarMode, and that mode decides both how the support action bar looks and what the home
 * button does. On every resume the fragment logs itself, reports its screen name to Analytics,
 * passes its mode to the activity and then sets the bar's flags directly. The helpers below route
 * screen changes, map padding and dialogs through the host activity. They also show a pending
 * TripContext action as an in-app dialog and turn the progress indicator off once a dialog is
 * handled.
 */
package com.pelverio.goCatch.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.NotificationMessage;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.media.AudioRouter;
import com.pelverio.goCatch.segmented.GenericDialog;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.Analytics;

import org.json.JSONObject;

public abstract class ActionBarFragment extends Fragment {
    /**
     * Called with false by showInAppMessage and showErrorDialog, so subclasses should treat it as
     * the way to clear any loading state.
     */
    public abstract void setProgressVisible(boolean visible);

    public abstract boolean handleEvent(JobStatus state);

    protected abstract String getScreenName();

    /**
     * Read on every resume and on every home-button press, so the returned value controls both the
     * bar's appearance and the home button's behavior.
     */
    protected abstract ActionBarMode getActionBarMode();

    /**
     * applyMapPadding reads indexes 0 to 3 as left, top, right and bottom, so the array needs at
     * least four entries.
     */
    public abstract int[] getMapPadding();

    /**
     * Several modes share a setup: Up, Cancel, SettingsWithCancel and Drawer set identical bar
     * flags, and DrawerWithoutActionBar matches HideActionBarWithoutAnimate.
     */
    public enum ActionBarMode {
        None, Up, Cancel, Drawer, HideActionBar, HideActionBarWithoutAnimate, Settings, SettingsWithCancel, NoAvailability, DrawerWithoutActionBar
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; any other item returns false so the activity falls back
        // to its own handling.
        if (item.getItemId() == android.R.id.home) {
            // Settings, NoAvailability and the hide modes have no case here and fall through to
            // return false.
            switch (getActionBarMode()) {
                case None:
                    // None consumes the press without doing anything, so the activity never sees
                    // it.
                    return true;
                case Up:
                case Cancel:
                case SettingsWithCancel:
                    // This goes through GoCatchMapActivity.onBackPressed, which ignores the press
                    // unless the activity is resumed and hands it to an OnKeyListener fragment if
                    // one is active.
                    getActivity().onBackPressed();
                    return true;
                // Returning false leaves the press to the activity's super.onOptionsItemSelected.
                case Drawer:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.getInstance().logInfo("setCurrentFragment " + this);
        // onPause clears the tracked screen with null, so only the fragment that is currently
        // resumed counts as the current screen.
        Analytics.trackScreen(getScreenName());
        // The activity's setActionBarMode runs first and applyActionBarMode then sets the bar's
        // flags directly, so these direct settings are the last ones applied on resume.
        updateActionBar();
        applyActionBarMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.trackScreen(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard when the fragment is destroyed, so it does not stay open over the
        // next screen.
        AppUtils.hideKeyboard(getActivity());
    }

    /**
     * Casts without checking, so this must only be called while the host is a GoCatchMapActivity.
     */
    public void updateActionBar() {
        ((GoCatchMapActivity) getActivity()).setActionBarMode(getActionBarMode());
    }

    public void applyActionBarMode() {
        FragmentActivity activity = getActivity();
        // instanceof is also false for a null activity, so a detached fragment returns here
        // instead of failing.
        if (!(activity instanceof GoCatchMapActivity))
            return;
        switch (getActionBarMode()) {
            // Shows the bar without a home arrow, with the custom view enabled and the title
            // cleared.
            case None:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayShowCustomEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setTitle((CharSequence) null);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().show();
                break;
            // Hidden with no animation, exactly like HideActionBarWithoutAnimate.
            case DrawerWithoutActionBar:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().setTitle((CharSequence) null);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().hide();
                break;
            case Up:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayShowCustomEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().show();
                break;
            // Same flags as None; only the order of the calls differs.
            case NoAvailability:
                ((GoCatchMapActivity) activity).getSupportActionBar().setTitle((CharSequence) null);
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayShowCustomEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().show();
                break;
            case Cancel:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayShowCustomEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().show();
                break;
            case SettingsWithCancel:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayShowCustomEnabled(true);

                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);

                ((GoCatchMapActivity) activity).getSupportActionBar().show();
                break;
            case Drawer:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayShowCustomEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().show();
                break;
            // This is the only mode that turns on show/hide animation, so the bar slides away
            // instead of vanishing.
            case HideActionBar:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().setTitle((CharSequence) null);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().hide();
                break;
            case HideActionBarWithoutAnimate:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().setTitle((CharSequence) null);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().hide();
                break;
            // Like None but keeps the current title instead of clearing it.
            case Settings:
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().setDisplayShowCustomEnabled(true);
                ((GoCatchMapActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(false);
                ((GoCatchMapActivity) activity).getSupportActionBar().show();
                break;
        }
    }

    public void openScreen(String screen) {
        // Does nothing when the fragment is detached or hosted by some other activity.
        if (getActivity() == null || !(getActivity() instanceof GoCatchMapActivity))
            return;
        ((GoCatchMapActivity) getActivity()).showScreen(screen);
    }

    public void showInAppMessage() {
        if (TripContext.getInstance().hasPendingAction()) {
            // The action is fetched with takePendingAction before any parsing, so a parse failure
            // below still leaves it taken.
            NotificationMessage grand = TripContext.getInstance().takePendingAction();
            try {
                JSONObject grandmaster = grand.getData().getJson();
                String title = grandmaster.optString("title");
                String message = grandmaster.optString("message");
                // The isNull check is needed because optString returns the text "null" for a JSON
                // null, which would otherwise pass the empty check.
                String sound = grandmaster.isNull("sound") ? null : grandmaster.optString("sound");
                if (!TextUtils.isEmpty(sound)) {
                    // Plays a sound only when the name contains exactly one dot. For example,
                    // "alert.mp3" plays "alert", while "alert" or "a.b.mp3" plays nothing.
                    String[] parts = sound.split("\\.");
                    if (parts.length == 2) {
                        AudioRouter.getInstance().playSound(parts[0]);
                    }
                }
                // A missing severity is passed to parse as an empty string.
                GenericDialog.Severity severity = GenericDialog.Severity.parse(grandmaster.optString("severity", ""));
                // Builds a dialog with icon 0, a single OK button and no second button.
                AppUtils.createGenericDialog(getActivity(), title, message, 0, severity, getString(R.string.OK), null).show();
            } catch (Exception e) {
                AppLogger.getInstance().logError("Unable to display INAPP_MESSAGE :: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        // Runs whether or not there was a pending action, and after a failure too.
        setProgressVisible(false);
    }

    public void showErrorDialog(String details) {
        // The progress indicator is hidden even when details is null or empty and no dialog
        // appears.
        setProgressVisible(false);
        if (!TextUtils.isEmpty(details)) {
            MessageDialogFragment.replaceInstance().showTitledMessage(getFragmentManager(), 0, 0, "", details, getString(R.string.okay));
        }
    }

    public void applyMapPadding() {
        // Casts without an instanceof check; only the null case is guarded, which covers a
        // detached fragment.
        GoCatchMapActivity activity = (GoCatchMapActivity) getActivity();
        if (activity != null) {
            int[] padding = getMapPadding();
            activity.setMapPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }
}
