/*
 * Checks how server JSON becomes model objects. A booking is parsed, written to a Parcel and
 * rebuilt, with its times shifted into the device's zone. The singleton TripContext is updated
 * twice in a row, so the second update shows which values are merged and which are dropped. A
 * place is parsed, put in a set, and round-tripped through buildJsonPlace. PLACE is one place
 * object reused as pickup, destination and standalone input. local() gives the expected
 * LocalDateTime for a UTC instant.
 */
package com.pelverio.goCatch.model;

import android.os.Parcel;

import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.JsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the app reads from the server's JSON: bookings, the trip context and places. */
@RunWith(RobolectricTestRunner.class)
public class ServerJsonTest {
    /**
     * The outer location (-33.86, 151.21) and address.location (-33.8731, 151.2065) differ, so the
     * assertions can tell the plain location from the canonical one read from the address.
     */
    private static final String PLACE = "{\"location\":{\"lat\":-33.86,\"lng\":151.21},\"address\":{\"name\":\"Town Hall\","
            + "\"street-number\":\"483\",\"route\":\"George St\",\"locality\":\"Sydney\",\"postal-code\":\"2000\","
            + "\"administrative-area-level-1\":\"NSW\",\"iso-country-code\":\"AU\",\"types\":[\"street_address\"],"
            + "\"location\":{\"lat\":-33.8731,\"lng\":151.2065}}}";

    /**
     * Converts an ISO-8601 UTC instant to wall-clock time in the JVM's default zone, so expected
     * values match on any machine. For example, 09:30Z becomes 19:30 under a zone ten hours ahead
     * of UTC.
     */
    private static LocalDateTime local(String instant) {
        return LocalDateTime.ofInstant(Instant.parse(instant), ZoneId.systemDefault());
    }

    @Test
    public void bookingAndItsTimesAreReadInTheDevicesZone() throws Exception {
        Booking booking = new Booking(new JSONObject("{\"id\":12,\"vehicle-type\":\"TAXI\",\"pickup\":" + PLACE
                + ",\"pickup-time\":\"2030-05-01T09:30:00Z\",\"release-time\":\"2030-05-01T09:00:00Z\",\"state\":\"accepted\"}"));

        assertEquals(12, booking.getBookingId());
        // The JSON says TAXI but the expected class is STANDARD, so the booking maps the server's
        // vehicle-type name onto a differently named enum constant.
        assertEquals(ApiClient.VehicleClass.STANDARD, booking.getVehicleClass());
        assertEquals("Town Hall", booking.getPickup().getName());
        assertEquals(Booking.BookingState.ACCEPTED, booking.getState());
        assertEquals(local("2030-05-01T09:30:00Z"), booking.getPickupTime());

        Parcel parcel = Parcel.obtain();
        booking.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading; otherwise createFromParcel
        // would start at the end of the written data.
        parcel.setDataPosition(0);
        Booking copy = Booking.CREATOR.createFromParcel(parcel);
        assertEquals(booking.getPickupTime(), copy.getPickupTime());
        // Comparing the formatted range as well as the raw time checks that the parcel carries
        // enough to rebuild the same display text.
        assertEquals(booking.getFormattedPickupRange(), copy.getFormattedPickupRange());

        // the HTTP Date header the poller reads
        assertEquals(local("2008-06-03T11:05:30Z"), JsonUtils.parseDate("Tue, 3 Jun 2008 11:05:30 GMT"));
        // Text that is not an HTTP date gives null rather than throwing, so callers must check for
        // null.
        assertNull(JsonUtils.parseDate("yesterday"));
    }

    @Test
    public void tripContextFollowsEachContextTheServerSends() throws Exception {
        TripContext context = TripContext.getInstance();
        context.update(new JSONObject("{\"state\":\"SCAN_TAXIS\",\"pickup\":" + PLACE + ",\"destination\":" + PLACE
                + ",\"rate-card-id\":4,\"vehicle-type\":\"GOCAR\",\"booking\":{\"id\":3,\"vehicle-type\":\"MAXI\"},"
                + "\"taxis\":[{\"id\":1,\"vehicle-class\":\"STANDARD\"},{\"id\":2,\"vehicle-class\":\"STANDARD\"},"
                + "{\"id\":3,\"vehicle-class\":\"GOCAR\",\"show-when-selected\":[\"GOCAR\",\"PREMIUM_GOCAR\"]}]}"));

        assertEquals("Sydney", context.getPickup().getSuburb());
        assertEquals(Integer.valueOf(4), context.getRateCardId());
        assertEquals(ApiClient.VehicleClass.GOCAR, context.getVehicleType());
        assertEquals(3, context.getBooking().getBookingId());
        assertEquals(2, context.getTaxiCount(ApiClient.VehicleClass.STANDARD));
        // Only the third taxi counts for PREMIUM_GOCAR: its class is GOCAR, but its
        // show-when-selected list includes PREMIUM_GOCAR.
        assertEquals(1, context.getTaxiCount(ApiClient.VehicleClass.PREMIUM_GOCAR));
        assertEquals(2, context.getTaxisOfType(ApiClient.VehicleClass.STANDARD).size());
        assertEquals(1, context.getTaxisOfType(ApiClient.VehicleClass.PREMIUM_GOCAR).size());

        // null clears a value, an absent key keeps it; booking and vehicle type go when absent
        context.update(new JSONObject("{\"state\":\"SCAN_TAXIS\",\"destination\":null,\"rate-card-id\":null,\"taxis\":[]}"));
        assertNull(context.getDestination());
        assertNull(context.getRateCardId());
        assertEquals("Town Hall", context.getPickup().getName());
        assertNull(context.getBooking());
        assertNull(context.getVehicleType());
        // An empty taxis array leaves no taxi of any class, so the counts drop to zero.
        assertEquals(0, context.getTaxiCount(ApiClient.VehicleClass.STANDARD));
    }

    @Test
    public void placesFromTheServerAreReadAndEqualPlacesCountOnce() throws Exception {
        GoCatchPlace place = new GoCatchPlace(new JSONObject(PLACE));
        assertEquals("483", place.getStreetNumber());
        assertEquals(-33.86, place.getLocation().getLat(), 1e-9);
        // getLocation reads the outer location and getCanonicalLocation reads address.location,
        // hence the two different coordinates.
        assertEquals(151.2065, place.getCanonicalLocation().getLng(), 1e-9);

        Set<GoCatchPlace> places = new LinkedHashSet<>();
        places.add(place);
        places.add(new GoCatchPlace(new JSONObject(PLACE)));
        // Two places parsed from the same JSON are separate objects, so the set keeping just one
        // shows that GoCatchPlace compares by value in equals and hashCode.
        assertEquals(1, places.size());

        // a place without a canonical location is sent without address.location and can be read back
        JSONObject sent = new JSONObject(GoCatchPlace.buildJsonPlace(new GoCatchPlace(new JSONObject(
                "{\"location\":{\"lat\":1.5,\"lng\":2.5},\"address\":{\"name\":\"Pin\"}}"))).toString());
        GoCatchPlace echoed = new GoCatchPlace(sent);
        assertEquals("Pin", echoed.getName());
        assertNull(echoed.getCanonicalLocation());
        // isValid still holds for the echoed place even though its canonical location is null.
        assertTrue(GoCatchPlace.isValid(echoed));
    }
}
