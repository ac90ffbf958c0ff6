package com.pelverio.goCatch.home.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.SupportMapFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.search.model.SearchItem;
import com.pelverio.goCatch.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The booking panel on Home: the places of the trip, the class and its quote, Hail & Pay. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailsFragmentTest {

    /** Home, signed in, with the pickup under the pin looked up. */
    static HomeActivity home() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        HomeActivity home = (HomeActivity) App.start();
        App.pass(1500);
        App.settle();
        return home;
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString().trim();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((SearchItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /** Opens the place search from a bar, types the text if any, and picks the entry with that title. */
    static void choose(HomeActivity home, int bar, String typed, String title) throws Exception {
        home.findViewById(bar).performClick();
        App.settle();
        ListView results = home.findViewById(R.id.search_results);
        if (typed != null) {
            ((EditText) home.findViewById(R.id.search_box)).setText(typed);
            App.pass(600);
            App.settle();
        }
        int at = titles(results).indexOf(title);
        results.performItemClick(null, at, at);
        App.pass(1000);
        App.settle();
    }

    /**
     * The search offers the market's places, then suggestions as one types; a choice fills its bar
     * through onActivityResult(350304) and moves the map to a pickup. Moving the map looks the
     * pickup up again.
     */
    @Test
    public void pickupAndDestinationComeFromTheSearchAndTheMap() throws Exception {
        HomeActivity home = home();

        home.findViewById(R.id.destination_address).performClick();
        App.settle();
        ListView results = home.findViewById(R.id.search_results);
        assertEquals("[Sydney Airport T1, Sydney Airport T2]", titles(results).toString());
        ((EditText) home.findViewById(R.id.search_box)).setText("bondi");
        App.pass(600);
        App.settle();
        assertEquals("[Bondi Beach]", titles(results).toString());
        results.performItemClick(null, 0, 0);
        App.pass(1000);
        App.settle();
        assertEquals("Bondi Beach", text(home, R.id.destination_address));
        assertEquals("2026", TripContext.getInstance().getDestination().getPostCode());

        choose(home, R.id.pickup_address, null, "Central Station");
        assertEquals("Central Station Eddy Avenue", text(home, R.id.pickup_address));
        assertEquals(-33.8832, TripContext.getInstance().getLocation().getLat(), 0.001);

        Map map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
        map.setCenter(new GeoCoordinate(-33.8612, 151.2110), Map.Animation.NONE, -1, 0, 0);
        App.pass(1000);
        App.settle();
        assertEquals("Alfred Street, Sydney NSW 2000", text(home, R.id.pickup_address));
        assertEquals("Bondi Beach", text(home, R.id.destination_address));
    }
}
