/*
 * Application class that sets up app-wide services and routes the user to the right first screen.
 * onCreate skips all setup in LeakCanary's analyzer process. Otherwise it installs leak watching,
 * runs initLibraries, records version upgrades made while logged in, and registers for activity
 * lifecycle events in driver mode. Activities added through registerActivity can be finished
 * together by initUserInterface, which then opens login or home. In driver mode, a count of
 * started activities stops BackgroundLocationService when the app comes forward and starts it when
 * the last activity stops.
 */
package com.pelverio.goCatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.login.ui.LoginActivity;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.segmented.ThemedMobileEditCell;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.BackgroundLocationService;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.StateNotifier;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class PelveRio extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Captured before the new handler is installed, so crashes are still passed on to the previous
     * handler after being logged.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Settings settings;
    private ArrayList<Activity> activities;

    private LocationTracker sessionStore;
    Analytics config;
    private RefWatcher refWatcher;
    /**
     * Counts activities that have started but not stopped; only the 0-to-1 and 1-to-0 transitions
     * touch the location service.
     */
    private int startedCount = 0;
    /**
     * Set from the last stopped activity, so a restart for rotation or another config change
     * neither stops nor starts the service.
     */
    private boolean changingConfigs = false;

    private void initLibraries() {

        AppUtils.setContext(this);
        com.jakewharton.threetenabp.AndroidThreeTen.init(this);

        //uncaught exception handler that logs the exception
        AppLogger.init(this);
        // AppLogger is initialised first so the handler installed below can log.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            public void uncaughtException(Thread t, Throwable e) {
                final Writer result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                String stackTrace = result.toString();
                printWriter.close();


                AppLogger.getInstance().logErrorFormatted("UNCAUGHT EXCEPTION - %s", stackTrace);
                defaultHandler.uncaughtException(t, e);
            }
        });

        settings = new Settings(getSharedPreferences("PelveRio", Context.MODE_PRIVATE));
        sessionStore = LocationTracker.getInstance();
        config = Analytics.getInstance();
        configureAdjust();

        AppLogger.getInstance().logInfoFormatted("pelveRio::initFramework %s", AppEnvironment.getFileMode());

        // Ad conversion and remarketing are reported only outside test mode.
        if (!AppEnvironment.isTestMode()) {
            AdWordsConversionReporter.reportWithConversionId(this, "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", "0", false);
            AdWordsRemarketingReporter.a(this, "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", "start");
        }


        // Region data for ThemedMobileEditCell loads on a background thread so app start is not
        // blocked; doInBackground only forwards to loadRegionsInBackground.
        new AsyncTask() {
            @Override protected Object doInBackground(Object... params) {

                return loadRegionsInBackground((Void[]) params);

            }

            protected Void loadRegionsInBackground(Void... nothing) {
                ThemedMobileEditCell.loadRegions();
                return null;
            }
        }.execute(new Void[0]);


    }

    public void initUserInterface(Context context) {
        finishAllActivities();

        // Any mode other than passenger or driver opens nothing after the activities are finished.
        switch (settings.getMode()) {
            case passengerMode:
                openPassengerHome(context);
                break;

            case driverMode:
                openDriverHome(context);
                break;
        }
        AppLogger.getInstance().logInfoFormatted("initUserInterface created (%s)", settings.getText("choice"));
    }

    public void openDriverHome(Context context) {
        Intent intent;
        // No session id means the login screen; with one, the home screen. CLEAR_TOP with
        // SINGLE_TOP brings an existing instance forward instead of stacking a new one.
        if (settings.sessionId() == null)
            intent = new Intent(context, LoginActivity.class);
        else
            intent = new Intent(context, HomeActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /*
     * Open the passenger's home
     */
    public void openPassengerHome(Context context) {
        Intent intent;
        if (settings.sessionId() == null)
            intent = new Intent(context, LoginActivity.class);
        else
            intent = new Intent(context, HomeActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    public void registerActivity(Activity activity) {
        if (activities == null)
            activities = new ArrayList<Activity>();
        // Walks backward so that removing a finishing activity does not shift entries not yet
        // visited; the contains check keeps each activity listed once.
        for (int i = activities.size() - 1; i >= 0; i--)
            if (activities.get(i).isFinishing())
                activities.remove(i);
        if (!activities.contains(activity))
            activities.add(activity);
    }

    public void finishAllActivities() {
        if (activities == null)
            return;

        for (Activity activity : activities) {
            activity.finish();
        }
        // The list is cleared after finishing every activity; before the first registration, the
        // null check above makes this a no-op.
        activities.clear();
    }


    @Override public void onCreate() {
        super.onCreate();

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        refWatcher = LeakCanary.install(this);
        initLibraries();

        checkVersionUpgrade();
        // The mode is read once at start, so lifecycle counting and the location-service handling
        // below apply only when the app starts in driver mode.
        if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode()))
            registerActivityLifecycleCallbacks(this);
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before the application class loads code from secondary
        // dex files.
        MultiDex.install(this);
    }


    public void configureAdjust() {
        String token = Analytics.getAdjustEventToken();
        // An empty token leaves Adjust unconfigured; test mode reports to the sandbox environment.
        if (!TextUtils.isEmpty(token)) {
            String environment = AppEnvironment.isTestMode() ? "sandbox" : "production";
            AdjustConfig config = new AdjustConfig(this, token, environment);
            Adjust.onCreate(config);
        }
    }

    public void checkVersionUpgrade() {
        String old = Settings.getInstance().appVersion();
        String current = AppUtils.getVersionName();
        // The stored version is replaced on any change, but the flag is set only when
        // compareVersions ranks the old version below the current one and a session exists.
        if (!old.equals(current)) {
            if (new VersionComparator().compareVersions(old, current) < 0 && Settings.getInstance().sessionId() != null)
                Settings.getInstance().setUpgradeWhileLoggedIn(true);
            Settings.getInstance().setAppVersion(current);
        }
    }
    @Override public void onLowMemory() {
        AppLogger.getInstance().logInfo("goCatch application onLowMemory!");
        super.onLowMemory();
    }

    public static RefWatcher refWatcherFor(Context context) {
        // Works only with a context whose application is this class; otherwise the cast throws.
        PelveRio application = (PelveRio) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override public void onActivityStarted(Activity activity) {
        // The first start that is not part of a config change stops the background location
        // service.
        if (++startedCount == 1 && !changingConfigs)
            stopService(new Intent(activity, BackgroundLocationService.class));
    }

    @Override public void onActivityResumed(Activity activity) {
    }

    @Override public void onActivityPaused(Activity activity) {
    }

    @Override public void onActivityStopped(Activity activity) {
        // Recorded before the count drops, so onActivityStarted can tell whether this stop was a
        // config change.
        changingConfigs = activity.isChangingConfigurations();
        if (--startedCount == 0 && !changingConfigs) {
            Intent intent = new Intent(activity, BackgroundLocationService.class);
            intent.setAction("START_FOREGROUND_SERVICE");
            // A job in progress uses the in-job interval; otherwise the background interval is
            // sent.
            int interval = JobStatus.isInProgress(StateNotifier.currentState) ?
                    Settings.getInstance().getDriverLocationIntervalInJob() : Settings.getInstance().getBackgroundDriverLocationInterval();
            intent.putExtra("background-location-interval", interval);
            // The service starts only with a non-empty session id and the driver available.
            if (!TextUtils.isEmpty(Settings.getInstance().sessionId()) && Settings.getInstance().driverAvailable())
                startLocationService(intent);
        }
    }

    private void startLocationService(Intent intent) {
        // Android O and later require startForegroundService for a service started from the
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(intent);
        else
            startService(intent);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Destroyed activities are dropped so the list holds no stale references.
     */
    @Override public void onActivityDestroyed(Activity activity) {
        if (activities != null)
            activities.remove(activity);
    }
}
