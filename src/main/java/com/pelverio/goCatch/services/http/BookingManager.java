/*
 * Keeps the cached list of bookings and passes booking API results to registered listeners. Each
 * public request method builds a BaseRequest through GoCatchApi, tags it with a BookingRequestType
 * via setData, and sends it through ApiRequester with this manager as the callback. onResponse
 * reads the tag back, turns the body into JSON and routes it to handleSuccess or handleFailure.
 * Only getBookings results replace the cached list, through parseBookings, and this happens before
 * listeners hear of the success.
 */
package com.pelverio.goCatch.services.http;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.model.Booking;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class BookingManager implements ApiRequester.ResponseCallback {
    /**
     * A copy-on-write list lets a listener add or remove itself from inside a notification loop
     * without a ConcurrentModificationException.
     */
    private List<BookingListener> listeners = new CopyOnWriteArrayList<>();

    public interface BookingListener {
        void onBookingsLoaded();
        void onBookingsUpdated();
        void  onBookingRequestSuccess(BookingRequestType action, JSONObject response);
        void onBookingRequestFailed(BookingRequestType action, String errorResponse);
    }

    private static BookingManager instance;

    public static BookingManager getInstance() {
        if (instance == null) {
            instance = new BookingManager();
        }
        return instance;
    }

    private List<Booking> bookings = new ArrayList<>();

    private BookingManager() {
    }

    /**
     * A listener that is already registered is ignored, so it is notified once per event.
     */
    public void addListener(BookingListener l) {
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);

    }

    public void removeListener(BookingListener l) {
        listeners.remove(l);
    }

    /**
     * Returns the live field itself. A refresh assigns a new list, so a reference taken earlier
     * keeps the old contents.
     */
    public List<Booking> getBookings() {
        return bookings;
    }



    public void fetchBookings() {
        BaseRequest request = GoCatchApi.fetchBookings();
        request.setData(BookingRequestType.getBookings);
        ApiRequester.getInstance().execute(request, this);
    }

    public void createBooking(LocalDateTime pickupTime, GoCatchPlace origin, GoCatchPlace pickup, GoCatchPlace destination, String tip, String instructions, ApiClient.VehicleClass vehicleClass, JsonObject paymentMethod) throws JSONException {
        JsonObject body = new JsonObject();
        // The pickup time is formatted with a pattern read from the app's string resources.
        body.addProperty("pickup-time", pickupTime.format(DateTimeFormatter.ofPattern(AppUtils.getContext().getString(R.string.advance_booking_datetime_format))));
        body.addProperty("tip", tip);
        // STANDARD is sent as "TAXI"; any other class is sent as its upper-cased toString, e.g. a
        // class printing "premium" becomes "PREMIUM".
        body.addProperty("vehicle-class", ApiClient.VehicleClass.STANDARD.equals(vehicleClass) ? "TAXI" : vehicleClass.toString().toUpperCase());
        body.addProperty("instructions", instructions);
        // A missing destination is sent as an explicit JSON null, while origin and pickup are
        // always built from the given places.
        body.add("destination", destination != null? GoCatchPlace.buildJsonPlace(destination) : JsonNull.INSTANCE);
        body.add("origin", GoCatchPlace.buildJsonPlace(origin));
        body.add("pickup", GoCatchPlace.buildJsonPlace(pickup));
        body.add("payment-method", paymentMethod);
        BaseRequest req = GoCatchApi.createBooking(body);
        req.setData(BookingRequestType.createBooking);
        ApiRequester.getInstance().execute(req, this);
    }

    public void cancelBooking(int bookingNumber) {
        BaseRequest req = GoCatchApi.cancelBooking(bookingNumber);
        req.setData(BookingRequestType.cancelBooking);
        ApiRequester.getInstance().execute(req, this);
    }

    public void fetchExpressInterestBookings() {
        BaseRequest req = GoCatchApi.expressInterest();
        req.setData(BookingRequestType.passengerBookingsExpressInterest);
        ApiRequester.getInstance().execute(req, this);
    }


    /**
     * Merges confirmed bookings and potential bookings into one list, with the potential ones
     * marked unavailable. An entry that fails to parse is logged and skipped, and the remaining
     * entries are kept.
     */
    private void parseBookings(JSONObject json) {
        JSONArray bookingList = json.optJSONArray("bookings");
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves potentialBookings null.
        JSONArray potentialBookings =  !json.isNull("potential-bookings")? json.optJSONArray("potential-bookings") : null;

        List<Booking> bookings = new ArrayList<>();
        List<Booking> potentialExpressBookings = new ArrayList<>();

        if (bookingList != null) {
            for (int i=0; i < bookingList.length(); i++) {
                try {
                    Booking b = new Booking(bookingList.getJSONObject(i));
                    bookings.add(b);
                } catch (JSONException ex) {
                    AppLogger.getInstance().logError("Could not parse Booking object at index " + i + " - " + ex.getLocalizedMessage());
                }
            }
        }
        if (potentialBookings != null) {
            for (int i=0; i < potentialBookings.length(); i++) {
                try {
                    Booking b = new Booking(potentialBookings.getJSONObject(i));
                    b.setAvailable(false);
                    bookings.add(b);
                } catch (JSONException ex) {
                    AppLogger.getInstance().logError("Could not parse Booking object at index " + i + " - " + ex.getLocalizedMessage());
                }
            }
        }
        // The cache is replaced only when at least one array is present. For example,
        // {"bookings":[]} empties the list, while {} keeps the old list. onBookingsLoaded below
        // fires in every case.
        if (potentialBookings != null || bookingList != null) {
            this.bookings = bookings;
            for (BookingListener l : listeners) {
                l.onBookingsUpdated();
            }
        }

        for (BookingListener l : listeners) {
            l.onBookingsLoaded();
        }

    }

    public enum  BookingRequestType {
        getBookings,
        getBookingDetails,
        createBooking,
        cancelBooking,
        acceptBooking,
        rejectBooking,
        ignoreBooking,
        confirmBooking,
        failConfirmBooking,
        passengerQueryBookingsOptIn,
        passengerBookingsExpressInterest;
    }
    @Override
    public void onResponse(BaseRequest request, HttpResponse response) {
        // The cast relies on each request sent with this callback carrying a BookingRequestType as
        // its data, as all four request methods set.
        BookingRequestType action = (BookingRequestType)request.data;
        try {
            if (response.success) {
                // An empty body becomes an empty object. The status code is added as
                // "resultResponseCode" so listeners can read it, e.g. a 204 with no body yields
                // {"resultResponseCode":204}.
                JSONObject resultJson = response.body.length > 0? new JSONObject(new String(response.body)) : new JSONObject();
                resultJson.put("resultResponseCode", response.statusCode);
                handleSuccess(action, resultJson);
            } else {
                // A transport error's message is preferred; otherwise the raw response body is
                // passed on as text.
                handleFailure(action, response.error != null ? response.error.getMessage() : new String(response.body));
            }
        } catch (JSONException ex) {
            // A body that is not valid JSON is reported as a failure of the same action, with a
            // "Failed to parse JSON:" prefix.
            handleFailure(action, "Failed to parse JSON: " + ex.getMessage());
        }
    }
    public void handleSuccess(BookingRequestType requestType, JSONObject json) {


        // The parsing runs before the loop below, so listeners handling the success already see
        // the new bookings.
        switch (requestType) {
            case getBookings:
                parseBookings(json);
                break;
            default:
                break;
        }

        for(BookingListener l : listeners) {
            l.onBookingRequestSuccess(requestType, json);
        }
    }
    public void handleFailure(BookingRequestType requestType, String errorResponse) {

        for (BookingListener l : listeners) {
            l.onBookingRequestFailed(requestType, errorResponse);
        }
    }
}
