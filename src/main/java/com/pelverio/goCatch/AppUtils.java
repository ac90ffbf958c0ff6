/*
 * Static helpers shared across the app: a process-wide Context stored through setContext, pixel
 * conversions, Location builders that read raw coordinates, JSON or a settings override, soft
 * keyboard control, asset reading, a feedback email intent, a message dialog and a swipe-to-delete
 * callback for RecyclerView lists. The helpers that call getContext need setContext to have run
 * first with a non-null Context, while those taking a Context, Activity or View argument do not.
 * The theme fields are mutable style resource ids that any caller can read or reassign.
 */
package com.pelverio.goCatch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.media.AudioRouter;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.segmented.GenericDialog;
import com.pelverio.goCatch.services.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static int lightDarkActionBarTheme = R.style.Theme_AppCompat_Light_DarkActionBar;
    public static int driverBaseTheme = R.style.GoCatchDriverBaseTheme;
    /**
     * Starts as the same style id as driverBaseTheme, but because it is a non-final static, any
     * caller can replace it with another style id.
     */
    public static int driverTheme = driverBaseTheme;
    public static int passengerTheme = R.style.GoCatchPassengerTheme;
    public static int driverMapTheme = R.style.GoCatchDriverMapTheme;
    public static int lightNoActionBarTheme = R.style.Theme_AppCompat_Light_NoActionBar;
    public static int navigationTheme = R.style.Theme_Navigation;
    private static Context appContext;
    /**
     * Patterns run from most to least specific: ISO-8601 UTC with milliseconds, then without
     * milliseconds, then an RFC 1123-style form with a zone offset. SimpleDateFormat instances
     * keep mutable state, so sharing these across threads needs outside synchronization.
     */
    private static List<SimpleDateFormat> dateFormats = new ArrayList<SimpleDateFormat>() {{
        add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        add(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z"));
    }};

    /**
     * The stored reference lives for the whole process, so passing an Activity here keeps that
     * Activity reachable after it finishes.
     */
    public static void setContext(Context appContext) {
        AppUtils.appContext = appContext;
    }

    public static boolean isValidEmail(String email) {
        return email.matches(".+@.+\\..+");
    }

    public static String getDeviceInfo() {
        // The assert is only checked when assertions are enabled; otherwise a null context is
        // passed on to getInstallationId.
        assert appContext != null;
        return InstallationId.getInstallationId(appContext);
    }


    public static Context getContext() {
        return appContext;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static void setStatusBarColor(Activity activity, int colorResource) {
        // setSystemUiVisibility replaces the whole flag set, so any other system UI flags on the
        // decor view are cleared. Below API 23 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorResource));
        }
    }

    @Deprecated
    public static int dpToPx(float dp) {
        // Scales by densityDpi over 160 and rounds the result, so 10 dp at 480 dpi gives 30 px. An
        // int argument such as dpToPx(5) selects the int overload below, which truncates instead;
        // dpToPx(5f) selects this one.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int spToPx(float sp, Context context) {
        // Follows the user's font scale as well as density, and the cast truncates toward zero.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static String getSenderId() {
        // The dev or prod sender id resource is chosen from AppEnvironment.isDevelopment().
        if (AppEnvironment.isDevelopment()) {
            return getContext().getString(R.string.gcm_senderid_dev);
        }

        return getContext().getString(R.string.gcm_senderid_prod);
    }

    public static void playMedia(String uri) {
        AudioRouter.getInstance().play(uri);
    }

    public static Location createLocation(double lat, double lng) {
        // Synthetic fix: accuracy, altitude, bearing and speed are zero, and the time is the
        // moment of creation.
        Location l = new Location("custom");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(0f);
        l.setAltitude(0);
        l.setBearing(0f);
        l.setSpeed(0f);
        l.setTime(System.currentTimeMillis());

        return l;
    }

    public static Location locationFromJson(JSONObject o) {
        // Only checked when assertions are enabled. If it is skipped, a missing lat or lng becomes
        // NaN through optDouble.
        assert o != null && o.has("lat") && o.has("lng");
        Location l = new Location("custom");
        l.setLatitude(o.optDouble("lat"));
        l.setLongitude(o.optDouble("lng"));
        // The JSON key "error" feeds accuracy. Missing optional fields default to 0, including a
        // timestamp of 0.
        l.setAccuracy((float)o.optDouble("error", 0));
        l.setAltitude(o.optDouble("altitude", 0));
        l.setBearing((float)o.optDouble("bearing", 0));
        l.setSpeed((float)o.optDouble("speed", 0));
        l.setTime(o.optLong("timestamp", 0));

        return l;
    }

    public static GoCatchLatLng latLngFromJson(JSONObject o) {
        // Returns null for a null object or a missing key. A key whose value is not numeric still
        // gets through and yields NaN.
        if (o == null || !o.has("lat") || !o.has("lng")) {
            return null;
        }
        return new GoCatchLatLng(o.optDouble("lat"), o.optDouble("lng"));
    }

    /**
     * Returns the location override stored in the settings.
     * @return the overridden location, or null if none is set or it cannot be parsed.
     */
    public static Location getOverrideLocation() {
        String latLng = Settings.getInstance().getLocationOverride();
        if (latLng != null)
            try {
                JSONObject jsonObj = new JSONObject(latLng);
                // A stored JSON object without lat or lng does not return null; it yields a
                // Location with NaN coordinates.
                Location location = createLocation(jsonObj.optDouble("lat"), jsonObj.optDouble("lng"));
                return location;
            } catch (JSONException e) {
                return null;
            }
        return null;
    }


    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (activity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


    public static void showKeyboard(View view) {
        // Uses the stored app context rather than the view's own context, so setContext must have
        // run.
        InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Reads in the contents of a file specified in the asset directory.
     * @param context This is the application context.
     * @param assetName Specify the filename that resides in the asset directory
     * @return String containing the contents of the file or null in case of error.
     */
    public static String readAssetAsString(Context context, String assetName) {
        // Get a handle to the asset manager
        AssetManager assetManager = context.getAssets();

        // Use a string buffer to get the data from the character stream,
        char[] caText = new char[1024];
        // Both handles are kept outside the try so the finally block can close whichever one was
        // opened.
        InputStream inputStream = null;
        InputStreamReader reader = null;

        try {
            // Open the file, use the specified filename as the key
            inputStream = assetManager.open(assetName);
            // Read in the stream to an output string buffer
            reader = new InputStreamReader(inputStream);
            StringBuffer sb = new StringBuffer();
            int size = 0;

            // The loop ends when read returns -1 at end of stream. For example, a 2500-character
            // asset is read as 1024, 1024 and 452 characters, then -1.
            do {
                // Returns the size of the read stream or -1
                size = reader.read(caText);
                // If there is a valid size
                if (size > 0) {
                    // Append the characters
                    sb.append(caText, 0, size);
                }
            } while (size > 0);

            return (sb.toString());
        } catch (Exception e) {
            // Any failure, including a missing asset, is only printed, and the method falls
            // through to return null.
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the stream it wraps, so the stream is closed
                // directly only when the reader was never created.
                if (reader != null) {
                    reader.close();
                } else if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return (null);
    }

    public static boolean startsWithDigit(String s) {
        // The string must start with a digit and contain no whitespace after it. "9abc" is true,
        // "9 a" is false, and null or "" is false.
        return s != null ? s.matches("\\d[^\\s]*") : false;
    }

    public static TextView getActionBarTitle(Window window) {
        // Looks up the framework's own id by name. The view returned may be null when the decor
        // view has no view with that id.
        int titleId = getContext().getResources().getIdentifier("action_bar_title", "id",
                "android");
        return (TextView)window.getDecorView().findViewById(titleId);
    }

    /**
     * Receives the swipe events forwarded from the callback built by createSwipeCallback.
     */
    public static interface OnSwipeListener {
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
    }

    public static void sendFeedbackEmail(Context context, String textEmail) {
        // Uses the multiple-send action because EXTRA_STREAM below carries a list of log file
        // URIs.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        Settings settings = Settings.getInstance();

        // Name and phone come from the driver fields in driver mode and from the passenger fields
        // in any other mode.
        String name = (Settings.Mode.driverMode == settings.getMode() ? settings.driverName() : settings.firstName());
        String phoneNumber = (Settings.Mode.driverMode == settings.getMode() ? settings
                .driverMobileNumber() : settings.passengerMobileNumber());

        emailIntent.setType("text/plain");

        // Pre-fill recipient
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string
                .support_email)});

        // Pre-fill subject
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback from " + name + " (" +
                phoneNumber + ") :: Build(" + AppEnvironment.getBuildNumber() + ")");

        // Pre-fill feedback
        emailIntent.putExtra(Intent.EXTRA_TEXT, textEmail);

        // Attach logs
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, AppLogger.getInstance().getLogFiles(context));
        // Lets the chosen mail app read the attached log URIs.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(emailIntent, "Email:"));
    }

    public static int getScreenWidth() {
        // The system resources give the full display size in pixels, not the size of the app
        // window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static JSONObject parseJsonSafe(String content) {
        // Any failure, including null or malformed content, yields an empty object, so callers
        // cannot tell bad input from an empty one.
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void underlineText(TextView tv) {
        if (tv != null && tv.getText() != null) {
            // %s turns the text into a plain string, so any existing spans are dropped, and
            // characters such as < in the text are read as HTML.
            tv.setText(Html.fromHtml(String.format("<u>%s</u>", tv.getText())));
        }
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The cast truncates: 3 dp at density 1.5 is 4.5, which becomes 4 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public static int[] dpArrayToPx(int... dpArray) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Converts each element like dpToPx(int), sharing one metrics lookup. Empty input returns
        // an empty array.
        int[] pxArray = new int[dpArray.length];
        for(int i = 0; i < dpArray.length; i++) {
            pxArray[i] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpArray[i], displayMetrics);
        }

        return pxArray;
    }


    @TargetApi(21)
    public static void setCircleOutline(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                // The oval fills the view's current bounds, so it is a circle only when width
                // equals height.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
    }

    public static String formatTipAmount(String value) {
        String val = value;

        // A $ is allowed only as the first character. "x$5" throws, "5" becomes "$5", and "0"
        // becomes "$0" and then "$0.00". Other amounts are not padded, so "0.5" gives "$0.5", and
        // a null value throws NullPointerException.
        if(val.contains("$")) {
            if(val.indexOf("$") != 0)
                throw new IllegalArgumentException("Not a valid tip input. String contains characters before $ symbol.");
        } else {
            val = "$" + val;
        }

        if("$0".equals(val)) {
            val = "$0.00";
        }

        return val;
    }

    public static ItemTouchHelper.SimpleCallback createSwipeCallback(final OnSwipeListener listener) {
        // Allows left swipes only and no drag directions, and onMove returning false blocks
        // reordering.
        return new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            Drawable background;
            Drawable icon;
            int iconMargin;
            // The drawables are created on the first swipe draw instead of at construction, using
            // the stored app context.
            boolean initialized;

            private void initDrawables() {
                background = new ColorDrawable(AppUtils.getContext().getResources().getColor(R.color.red_button));
                icon = ContextCompat.getDrawable(AppUtils.getContext(), R.drawable.ic_delete_24dp);
                // The margin is in raw pixels and is not scaled for density.
                iconMargin = 20;
                initialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                listener.onSwiped(viewHolder, direction);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // skip view holders that have no adapter position
                if (viewHolder.getAdapterPosition() == -1) {
                    return;
                }

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    if (!initialized) {
                        initDrawables();
                    }

                    // draw red background
                    View itemView = viewHolder.itemView;
                    // dX is negative on a left swipe, so the red area runs from the right edge
                    // back by the swipe distance. With right 1080 and dX -300, it spans 780 to
                    // 1080.
                    background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    background.draw(c);

                    // draw delete icon
                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = icon.getIntrinsicWidth();
                    int intrinsicHeight = icon.getIntrinsicHeight();

                    // The icon sits iconMargin pixels in from the right edge and is centred
                    // vertically. With top 0, height 200 and a 48 px icon, it spans 1012..1060
                    // across and 76..124 down.
                    int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                    int deleteIconRight = itemView.getRight() - iconMargin;
                    int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int deleteIconBottom = deleteIconTop + intrinsicHeight;

                    icon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                    icon.draw(c);

                    // Called after the background and icon are drawn, so the default translation
                    // of the item view is drawn on top of them.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };
    }

    public static GenericDialog createGenericDialog(Activity activity, String title, String message, int imageId,
                                                    GenericDialog.Severity severity, String actionText,
                                                    View.OnClickListener onClickListener) {
        // Builds the dialog on the generic message layout, then fills in the title and message
        // views from that layout.
        GenericDialog dialog = new GenericDialog(activity, severity, imageId, R.layout.generic_dialog_generic_message,
                actionText, onClickListener);

        // A null or empty title hides the title view and shows the spacer in its place.
        if (TextUtils.isEmpty(title)) {
            dialog.findViewById(R.id.title_text).setVisibility(View.GONE);
            dialog.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
        } else {
            TextView titleTextView = (TextView) dialog.findViewById(R.id.title_text);
            titleTextView.setText(title);
        }

        TextView messageTextView = (TextView) dialog.findViewById(R.id.message_text);
        messageTextView.setText(message);

        return dialog;
    }

    public static String getScreenDensityBucket() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // The upper bounds are inclusive: density 1.0 gives "small", 1.5 "medium", 2.0 "large" and
        // 3.0 "x-large".
        if (density <= 1.0f) {
            return "small";
        } else if (density <= 1.5) {
            return "medium";
        } else if (density <= 2.0f) {
            return "large";
        } else {
            return "x-large";
        }
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Reads the framework's status bar dimension by name. getIdentifier returns 0 when it is
        // not found, and then this method returns 0.
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getVersionName() {
        return "7.9.11";
    }

    public static int getVersionCode() {
        return 238;
    }
}
