/*
 * Drives AutoSuggestPresenter and PlacePresenter with views that only append each answer to a list
 * field, then drains the Robolectric main looper before reading those lists. Each test counts the
 * collected answers after an idle. Two searches started before one idle must yield one answer,
 * from the later search. A detach made before the idle must leave the count unchanged. JUnit
 * builds a new instance for each test method, so both lists start empty in every test.
 */
package com.pelverio.goCatch.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.presenter.search.AutoSuggestPresenter;
import com.pelverio.goCatch.search.model.SearchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Place search through the presenters: superseded and detached suggestion and geocode searches. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    /**
     * Each place the PlacePresenter's view receives, in arrival order.
     */
    private final List<GoCatchPlace> places = new ArrayList<>();
    /**
     * Each suggestion list the AutoSuggestPresenter's view receives; every list is one answer.
     */
    private final List<List<SearchItem>> suggestionLists = new ArrayList<>();

    /**
     * Runs the tasks queued on the paused main looper, where these tests' answers arrive; every
     * assertion on the lists comes after a call to it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device location each suggestion search is given; the provider name is arbitrary.
     */
    private static Location sydney() {
        Location location = new Location("test");
        location.setLatitude(-33.8688);
        location.setLongitude(151.2093);
        return location;
    }

    @Test
    public void onlyTheLatestQueryIsAnsweredAndDetachDropsResults() {
        AutoSuggestPresenter presenter = new AutoSuggestPresenter();
        presenter.setView(suggestionLists::add);

        // Both queries are issued before any idle, so the first is still pending when the second
        // supersedes it.
        presenter.searchSuggestions("opera", sydney());
        presenter.searchSuggestions("bondi beach", sydney());
        idle();

        // One answer, not two, and its single item is the second query's match.
        assertEquals(1, suggestionLists.size());
        assertEquals(1, suggestionLists.get(0).size());
        assertEquals("Bondi Beach", suggestionLists.get(0).get(0).getTitle());

        // A third query is left pending and the presenter is detached before the looper runs, so
        // no new list may arrive.
        presenter.searchSuggestions("station", sydney());
        presenter.detach();
        idle();
        assertEquals(1, suggestionLists.size());
    }

    @Test
    public void reverseGeocodeSwallowsFailuresAndAnswersTheLatestSearch() {
        // setView returns the presenter, which lets the view be attached in the same expression.
        PlacePresenter presenter = new PlacePresenter().setView(places::add);

        presenter.search(new GoCatchLatLng(-33.8570, 151.2150));
        idle();

        // The first reverse geocode succeeds and delivers one place.
        assertEquals(1, places.size());

        // nowhere near a known place: the failure reaches no view
        presenter.search(new GoCatchLatLng(0, 0));
        idle();
        assertEquals(1, places.size());

        // a newer search cancels the one in flight
        presenter.search(new GoCatchLatLng(-33.8570, 151.2150));
        // The first of these two searches is still in flight when the second starts, so only one
        // place is added: index 1 must be the second search's address.
        presenter.search(new GoCatchLatLng(-33.8908, 151.2743));
        idle();
        assertEquals(2, places.size());
        assertEquals("Campbell Parade, Bondi Beach NSW 2026", places.get(1).getName());

        // As with suggestions, a pending search followed by detach leaves the count at 2.
        presenter.search(new GoCatchLatLng(-33.8570, 151.2150));
        presenter.detach();
        idle();
        assertEquals(2, places.size());
    }
}
