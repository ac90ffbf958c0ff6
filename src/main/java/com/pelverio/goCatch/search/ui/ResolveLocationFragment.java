/*
 * Lets the user pick a pickup or destination place. It first lists commonly used and nearby canned
 * places, then replaces them with debounced auto-suggest results as the user types. The location
 * type comes from the fragment arguments and selects both the initial list and the hint text.
 * Tapping a row either returns a ready place at once or, for other result kinds, runs a
 * PlaceLookup whose onPlaceFound callback returns the resolved place. The result goes back as JSON
 * through the target fragment's onActivityResult, after which this fragment pops itself off the
 * back stack.
 */
package com.pelverio.goCatch.search.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.ElapsedLocation;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.search.model.PlaceItem;
import com.pelverio.goCatch.search.model.SearchItem;
import com.pelverio.goCatch.presenter.search.AutoSuggestPresenter;
import com.pelverio.goCatch.presenter.search.PlaceLookup;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.CannedPlaces;
import com.pelverio.goCatch.services.CommonlyUsedLocations;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.pelverio.goCatch.util.DrawableRightTouchListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ResolveLocationFragment extends ActionBarFragment
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        AutoSuggestPresenter.SuggestionView, PlaceLookup.PlaceLookupListener {

    private ListView resultsList;
    private EditText searchBox;
    private Button cancelButton;
    private View rootView;
    private PlaceResultAdapter adapter;
    private List<SearchItem> items;
    private Runnable focusRunnable;
    private Handler handler;
    private LocationType locationType;

    public enum LocationType {
        locationTypeDestination,
        locationTypePickup
    }

    private final long debounceDelay = 500;
    /**
     * Runs searchRunnable on the main thread. Every text change cancels and reposts it, so only
     * the last change in a burst triggers a search.
     */
    private final Handler searchHandler = new Handler();

    /**
     * While true, scrolling or focus changes in the results list hide the keyboard, and the cancel
     * button hides the keyboard instead of closing the screen.
     */
    private org.apache.commons.lang3.mutable.MutableBoolean keyboardGate = new org.apache.commons.lang3.mutable.MutableBoolean(false);

    /**
     * Reads the box's text when it runs, so it sees the latest edit even though it was posted
     * before the change. A non-empty query is sent along with the current location; with no
     * location yet, nothing is searched and the list stays as it was. An empty query clears the
     * list by handing the adapter null.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String query = searchBox.getText().toString();
            if (!TextUtils.isEmpty(query)) {
                ElapsedLocation location = LocationTracker.getInstance().getLocation();
                if (location != null) {
                    searcher.searchSuggestions(query,location);
                }
            } else {
                adapter.setItems(null);
            }
        }
    };

    /**
     * A dialog the user cannot cancel, shown while a tapped row is being turned into a result.
     * returnResult and onDestroyView hide it.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the isHailAndPay argument, and stays false when there are no arguments.
     */
    private boolean hailAndPay = false;

    @Override
    public void onClick(View view) {
        // Closes the screen by popping the back stack unless the keyboard gate is set, in which
        // case only the keyboard is hidden.
        if (view.getId() == R.id.cancelButton) {
            if (getActivity() != null) {
                if (keyboardGate.isFalse()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    AppUtils.hideKeyboard(getActivity());
                    dismissAfterDelay();
                }
            }
        }
    }

    /**
     * Both helpers check the current visibility first, so repeated calls do nothing extra and a
     * null dialog is ignored.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the host window from resizing for the keyboard. This is skipped if the fragment
        // has no activity yet.
        configureSoftInput();
        progressDialog = new ProgressDialog(getContext(), R.style.PassengerInJobDialogtheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        if (getArguments()!= null) {
            this.hailAndPay = getArguments().getBoolean("isHailAndPay");
        }
    }

    private AutoSuggestPresenter searcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.resolve_location_fragment, container, false);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The arguments must exist and hold a LocationType under "type", since populateResults
        // switches on it.
        this.locationType = (LocationType) getArguments().getSerializable("type");


        // The presenter sends suggestions back through showSuggestions on this fragment.
        searcher = new AutoSuggestPresenter();
        searcher.setView(this);

        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);


        searchBox = (EditText) rootView.findViewById(R.id.search_box);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchBox.addTextChangedListener(this);

        // Tapping the clear icon empties the box. That change goes through the text watcher, so
        // the list is cleared after the debounce delay.
        searchBox.setOnTouchListener(new DrawableRightTouchListener() {
            @Override
            public boolean onDrawableClick(MotionEvent event) {
                searchBox.setText("");
                return false;
            }
        });

        resultsList = (ListView) rootView.findViewById(R.id.search_results);

        // Must run after all views are bound, since it sets the box's icons and hint and the
        // list's adapter and listeners.
        populateResults();
        return rootView;
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    private void configureSoftInput() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }


    /**
     * Focus and the keyboard are requested 500 ms after start. The handler and runnable are built
     * once and reused on later starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (handler == null) {
            handler = new Handler();
        }
        if (focusRunnable == null) {
            focusRunnable = new Runnable() {
                @Override
                public void run() {
                    searchBox.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                }
            };
        }
        handler.postDelayed(focusRunnable, 500);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a still-pending focus request so it does not run after the fragment has stopped.
        if (handler != null && focusRunnable != null) {
            handler.removeCallbacks(focusRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the presenter and any running lookup keeps their callbacks away from views
        // that no longer exist.
        if (searcher != null) {
            searcher.detach();
        }
        hideProgress();
        if (lookup != null) {
            lookup.detach();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void populateResults() {
        // LinkedHashSet keeps insertion order, so commonly used places come before canned ones. It
        // also drops any canned place equal to one already added.
        Set<GoCatchPlace> places = new LinkedHashSet<GoCatchPlace>();
        // When LocationTracker has no location yet, canned places are skipped.
        ElapsedLocation lastLoc = LocationTracker.getInstance().getLocation();
        GoCatchLatLng currentLoc = lastLoc == null ? null : new GoCatchLatLng(lastLoc.getLatitude(),
                lastLoc.getLongitude());

        // The pickup hint is the default, and only the destination case replaces it.
        String hintText = getString(R.string.set_pickup_title);

        switch (locationType) {

            case locationTypePickup: {

                places.addAll(CommonlyUsedLocations.getInstance().getOriginPlaces());
                List<GoCatchPlace> cannedPlaces = currentLoc == null ? new ArrayList<GoCatchPlace>()
                        : CannedPlaces.getInstance().getPickupPlaces(currentLoc);
                // Locked-out canned places are left out of the list.
                for (int i = 0; i < cannedPlaces.size(); i++) {
                    GoCatchPlace cps = cannedPlaces.get(i);
                    if (!cps.isLockedOut())
                        places.add(cps);

                }

                break;
            }
            case locationTypeDestination: {

                hintText = getString(R.string.set_destination_title);

                places.addAll(CommonlyUsedLocations.getInstance().getDestinationPlaces());

                List<GoCatchPlace> cannedPlaces = currentLoc == null ? new ArrayList<GoCatchPlace>()
                        : CannedPlaces.getInstance().getDestinationPlaces(currentLoc);
                for (int i = 0; i < cannedPlaces.size(); i++) {
                    GoCatchPlace cps = cannedPlaces.get(i);
                    if (!cps.isLockedOut())
                        places.add(cps);

                }
                break;
            }
            // Any other type leaves the list empty and keeps the pickup hint.
            default: {
                break;

            }
        }
        // Each place becomes a row whose item is a PlaceItem, so tapping it returns the place
        // without a lookup.
        items = new ArrayList<>();

        for (GoCatchPlace place : places) {

            SearchItem item = new SearchItem();
            item.setSubtitle(place.addressSubtitle());
            item.setTitle(place.addressTitle());
            item.setItem(new PlaceItem(place));
            items.add(item);
        }


        // The search icon goes on the left at 20 dp, and the clear icon on the right at 16 dp.
        Drawable search = android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_white_12dp);
        search.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));

        Drawable clear = android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.search_clear_x);
        clear.setBounds(0, 0, AppUtils.dpToPx(16), AppUtils.dpToPx(16));

        searchBox.setCompoundDrawables(search, null, clear, null);
        searchBox.setHint(hintText);

        // The adapter gets its own copy of the list, so later setItems calls leave the items field
        // as the original list of places.
        adapter = new PlaceResultAdapter(getActivity(), new ArrayList<>(items));
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(this);

        // Both listeners hide the keyboard only while the keyboard gate is true.
        resultsList.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (keyboardGate.booleanValue()) {
                            hideKeyboard();
                        }
                    }
                });

        resultsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (keyboardGate.isTrue()) hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    private void dismissAfterDelay() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isResumed()) {
                    getActivity();
                }
            }
        }, 250);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Debounce suggestion lookups while the user is typing
        searchHandler.removeCallbacks(searchRunnable);
        // Example: typing three letters less than 500 ms apart leaves one pending run, which fires
        // 500 ms after the last keystroke.
        searchHandler.postDelayed(searchRunnable, 500);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * The dialog is shown before branching. The direct path hides it in returnResult, and the
     * lookup path does so once onPlaceFound calls returnResult.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        showProgress();
        SearchItem item = adapter.getItemAt(i);

        if (item != null) {
            // Type 0 is a PlaceItem holding a ready place. Any other type goes through a
            // PlaceLookup, which reports back through onPlaceFound.
            if (item.getItem().getType() == 0) {
                returnResult(((GoCatchPlace) item.getItem().getValue()));
            } else {
                // Kept in a field so onDestroyView can detach it.
                lookup = new PlaceLookup(item.getItem());
                lookup.setListener(this);
                lookup.search();
            }
        }
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.HideActionBarWithoutAnimate;
    }

    @Override
    public boolean handleEvent(JobStatus jobStatus) {
        // ACCEPTED and COLLECTED return true in driver or passenger mode, and SCAN_TAXIS only in
        // passenger mode. Every other case, and either status in any other mode, returns false.
        switch (jobStatus) {
            case ACCEPTED:
            case COLLECTED:
                if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
                    return true;
                } else if (Settings.Mode.passengerMode.equals(Settings.getInstance().getMode())) {
                    return true;
                }
                break;
            case SCAN_TAXIS:
                if (Settings.Mode.passengerMode.equals(Settings.getInstance().getMode())) {
                    return true;
                }
                break;
            default:
                return false;

        }
        return false;
    }

    @Override
    protected String getScreenName() {
        return "ResolveLocation";
    }

    /**
     * Replaces the whole list with the presenter's suggestions; the initial places are not merged
     * back in.
     */
    @Override
    public void showSuggestions(List<SearchItem> suggestions) {
        adapter.setItems(suggestions);
    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    @Override
    public int[] getMapPadding() {
        // No padding on any side.
        return new int[]{0, 0, 0, 0};
    }


    /**
     * Called by PlaceLookup with the resolved place, which is then returned the same way as a
     * directly tapped one.
     */
    @Override
    public void onPlaceFound(GoCatchPlace suggestion) {
        returnResult(suggestion);
    }

    private PlaceLookup lookup;
    /**
     * Sends the place back as a JSON string under "result" and the location type under "type",
     * with RESULT_OK and the target request code. It calls the target fragment's onActivityResult
     * directly, so a target fragment must have been set before this screen was shown. It then pops
     * this fragment off the back stack.
     */
    private void returnResult(GoCatchPlace suggestion) {
        AppUtils.hideKeyboard(getActivity());
        hideProgress();
        Intent resultIntent = new Intent();

        // Gson serialises the place's fields to a JSON string, which the receiver has to parse
        // back into a place.
        resultIntent.putExtra("result",new Gson().toJsonTree(suggestion).toString());
        resultIntent.putExtra("type",locationType);

        Fragment returnFragment = getTargetFragment();
        returnFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
        getActivity().getSupportFragmentManager().popBackStack();
        dismissAfterDelay();
    }

}
