package com.pelverio.goCatch.segmented;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.NavigationMenuAdapter;
import com.pelverio.goCatch.NavigationMenuAdapter.MenuEntry;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.util.AcceptedCharsKeyListener;
import com.pelverio.goCatch.util.CountryComparator;
import com.pelverio.goCatch.util.DrawableLeftTouchListener;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Mobile number input cell with a country selector
 */
public class ThemedMobileEditCell extends ThemedEditCell implements DialogInterface.OnClickListener, TextWatcher {
    /**
     * List of available regions
     */
    public static List<MenuEntry> regionItems;
    /**
     * Array of regions codes
     */
    private static String[] regionCodes;
    /**
     * Currently selected region code
     */
    private String selectedRegion;
    private AlertDialog regionDialog;
    private Context context;

    /**
     * Create a new cell
     *
     * @param context
     * the context. Must be an activity
     */
    public ThemedMobileEditCell(Context context) {
        super(context);
        // Set before initialize runs, because setupViews reads this field to look up strings.
        this.context = context;
        initialize();
    }

    /**
     * Create a new cell
     *
     * @param context
     * the context. Must be an activity
     * @param attrs
     * custom XML attrs
     */
    public ThemedMobileEditCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    /**
     * Create a new cell
     *
     * @param context
     * the context. Must be an activity
     * @param attrs
     * custom XML attrs
     * @param defStyleAttr
     * default style
     */
    public ThemedMobileEditCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    /**
     * Get the final region list items
     *
     * @return
     * a list of all supported regions
     */
    public static List<MenuEntry> getRegionItems() {
        return regionItems;
    }

    /**
     * Setup shared by all constructors. The region list is static, so it is loaded once and shared
     * by every cell. Each cell builds its own dialog over that list.
     */
    private void initialize() {
        // get region list
        if (regionItems == null)
            loadRegions();

        // create region select dialog
        buildDialog();

        setupViews();

        // Removes any focus listener on the number field, so focus changes run no handler from
        // this cell.
        rightEditText.setOnFocusChangeListener(null);
    }

    /**
     * Fills both static region tables from the same sorted list, so index i in regionCodes matches
     * index i in regionItems. Dialog click positions depend on this match.
     */
    public static void loadRegions() {
        // get supported regions
        List<String> ids = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
        Collections.sort(ids, new CountryComparator());
        regionCodes = ids.toArray(new String[ids.size()]);

        // create name array
        List<MenuEntry> items = new ArrayList<>();
        for (String region : ids) {
            // Each label is "(+", the code, ") - " and the country name in the default locale. The
            // flag is the drawable named by the lower-cased region plus "_flag", e.g. AU gives
            // au_flag. Locale.ENGLISH keeps the lower-casing independent of the device locale.
            items.add(new MenuEntry("(+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region) + ") - "
                    + new Locale("", region).getDisplayCountry(), AppUtils.getContext().getResources()
                    .getIdentifier(region.toLowerCase(Locale.ENGLISH) + "_flag", "drawable", AppUtils.getContext().getPackageName()), 1));
        }
        regionItems = items;
    }

    /**
     * Get the dialing code for the region at index
     *
     * @param position
     * the position of the country
     * @return
     * the calling code of the country or -1 if it can't be found
     */
    public static int getDialingCode(int position) {
        // Positions out of range, including -1 from a failed lookup, return -1 rather than
        // throwing.
        if (position >= regionCodes.length || position < 0)
            return -1;

        String r = regionCodes[position];
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(r);
    }

    /**
     * Get the region for the country at index
     *
     * @param position
     * the position of the country
     * @return
     * the two letter region code or null if it can't be found
     */
    public static String getRegionCode(int position) {
        if (position < 0 || position >= regionCodes.length)
            return null;

        return regionCodes[position];
    }

    private void setupViews() {
        rightEditText.setId(8173317);
        rightEditText.addTextChangedListener(this);

        // set padding
        rightEditText.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        rightEditText.setOnTouchListener(new DrawableLeftTouchListener() {

            @Override
            public boolean onDrawableClick(MotionEvent event) {
                // The selector opens only while the field is editable, so a disabled cell keeps
                // its region.
                if (rightEditText.isEnabled() && rightEditText.isFocusable())
                    regionDialog.show();
                return false;
            }
        });

        leftTextView.setText(context.getString(R.string.mobile_Number_Label));
        leftTextView.setTypeface(Typeface.DEFAULT_BOLD);
        rightEditText.setHint(context.getString(R.string.required));
        // Input is limited to digits and the dial symbols + * # , given to the listener.
        rightEditText.setKeyListener(new AcceptedCharsKeyListener(3, "0123456789+*#,"));
    }

    /**
     * Load the number into the view
     *
     * @param number
     * the full number to parse
     */
    public void setPhoneNumber(String number) {
        // A region is chosen before parsing because the number is parsed relative to
        // selectedRegion. The order is SIM country, then locale country, then AU. Each is used
        // only if it is in the supported list.
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String> regions = Arrays.asList(regionCodes);

        // try to get region code from SIM card
        String region = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = manager.getSimCountryIso();
        if (simCountry != null)
            region = simCountry.toUpperCase(Locale.ENGLISH);

        // else get region code from language locale
        String localeCountry = getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ENGLISH);
        // A SIM country outside the supported list, or no SIM country at all, falls through to the
        // locale country.
        if (!regions.contains(region)) {
            if (regions.contains(localeCountry))
                region = localeCountry;
            else
                region = "AU";
        }

        // init region
        onClick(regionDialog, regions.indexOf(region));

        // Parsing uses the region selected just above. setText fires afterTextChanged, which runs
        // detection on the national text. The international form then runs detection again.
        try {
            // reformat number
            Phonenumber.PhoneNumber pn = util.parse(number, selectedRegion);
            rightEditText.setText(util.format(pn, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replaceAll("\\s", ""));

            // update region
            detectRegion(util.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceAll("\\s", ""));
        } catch (NumberParseException e) {
            // On parse failure the raw input is shown unchanged and the preselected region stays.
            AppLogger.getInstance().logError("Failed to parse mobile number");
            rightEditText.setText(number);
        }
    }

    /**
     * Get the index of the region
     *
     * @param region
     * the two letter region code
     * @return
     * the index of the region or -1 if it can't be found
     */
    public static int indexOfRegion(String region) {
        // get index
        return Arrays.asList(regionCodes).indexOf(region);
    }

    /**
     * Try to detect the region and update the region view
     *
     * @param number
     * the partial number text to get region from
     */
    private void detectRegion(String number) {
        // Runs on every edit. Any exception is swallowed and leaves selectedRegion as it was. This
        // includes get(0) on an empty list, or a region not in regionCodes reaching onClick.
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            String regionCode = util.getRegionCodeForNumber(util.parse(number, selectedRegion));
            List<String> regionCodes = util.getRegionCodesForCountryCode(util.parse(number, selectedRegion).getCountryCode());
            // When the first lookup gives no region, the current region is kept if the second list
            // contains it. Otherwise the list's first entry is used.
            if (regionCode == null) {
                if (!regionCodes.contains(selectedRegion)) {
                    regionCode = regionCodes.get(0);
                } else {
                    regionCode = selectedRegion;
                }
            }
            // The qualified name is needed because the local regionCodes list hides the static
            // array.
            onClick(regionDialog, Arrays.asList(ThemedMobileEditCell.regionCodes).indexOf(regionCode));
        } catch (Exception e) {
            // not a full number ignore failures
        }

    }

    /**
     * An empty field gets an error and focus. A non-empty value clears any earlier error.
     */
    public boolean isNotEmpty() {
        String mobile = rightEditText.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            rightEditText.setError(context.getString(R.string.cant_be_empty));
            rightEditText.requestFocus();
            return false;
        } else {
            rightEditText.setError(null);
            return true;
        }
    }

    /**
     * Check if the number is valid for the current region
     *
     * @return
     * true if valid
     */
    public boolean isValidNumber() {
        // A number that cannot be parsed and one not valid for selectedRegion show the same
        // message.
        Phonenumber.PhoneNumber pn = getPhoneNumber();
        if (pn == null) {
            rightEditText.setError(context.getString(R.string.invalid_mobile));
            rightEditText.requestFocus();
            return false;
        }

        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if (!util.isValidNumberForRegion(pn, selectedRegion)) {
            rightEditText.setError(context.getString(R.string.invalid_mobile));
            rightEditText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // Only the region dialog is handled. position indexes regionCodes, which has the same
        // order as the dialog's regionItems.
        if (dialog.equals(regionDialog)) {
            // get region
            selectedRegion = regionCodes[position];

            // update icon
            int regionIcon = getResources().getIdentifier(selectedRegion.toLowerCase(Locale.ENGLISH) + "_flag", "drawable",
                    context.getPackageName());
            // getCompoundDrawables returns left, top, right, bottom. Only the left flag is
            // replaced and the others are kept.
            Drawable[] icons = rightEditText.getCompoundDrawables();
            rightEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(regionIcon), icons[1], icons[2],
                    icons[3]);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Detection runs after each edit, so the flag can change while a calling code is typed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // try to detect region code
        detectRegion(s.toString());
    }

    /**
     * Get the mobile number entered
     *
     * @return
     * the parsed number or null if not a phone number
     */
    public Phonenumber.PhoneNumber getPhoneNumber() {
        // parse input
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // Stays null, after logging, when the text cannot be parsed. Callers treat null as
        // invalid.
        Phonenumber.PhoneNumber pn = null;
        try {
            pn = util.parse(rightEditText.getText().toString(), selectedRegion);
        } catch (NumberParseException e) {
            AppLogger.getInstance().logError("Failed to parse mobile number");
        }
        return pn;
    }

    /**
     * Get the mobile number in international format
     *
     * @return
     * the mobile number or null if it is invalid
     */
    public String getInternationalFormat() {
        // Whitespace is removed from the formatted result.
        Phonenumber.PhoneNumber pn = getPhoneNumber();
        if (pn != null)
            return PhoneNumberUtil.getInstance().format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    .replaceAll("\\s", "");
        else
            return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        rightEditText.setEnabled(enabled);
    }

    /**
     * Create a dialog to select the region
     */
    private void buildDialog() {
        // The adapter shows the shared static regionItems, so a click position maps straight into
        // regionCodes.
        final Context context = getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // set region list
        NavigationMenuAdapter adapter = new NavigationMenuAdapter(context, regionItems);
        builder.setAdapter(adapter, this).setCancelable(true);

        regionDialog = builder.create();
    }

}
