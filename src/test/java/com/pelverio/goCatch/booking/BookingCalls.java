package com.pelverio.goCatch.booking;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverio.goCatch.support.App;

import java.io.IOException;
import java.time.LocalDateTime;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.Accounts;
import server.Backend;
import server.Payments;

/** Calls to the backend stand-in from another device: the passenger's phone before this one, a driver's. */
public final class BookingCalls {
    private BookingCalls() {
    }

    /** A v2 call with that session; its JSON answer, which must be a success. */
    public static JsonObject send(String session, String method, String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url("https://127.0.0.1" + path).header("Authorization", "goCatch " + session)
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(method + " " + path + " -> " + response.code(), response.isSuccessful());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Cancels every booking the seed passenger still has. */
    public static void cancelAll() throws IOException {
        for (JsonElement booked : send(App.PASSENGER_SESSION, "GET", "/api/v2/bookings/", null).getAsJsonArray("bookings"))
            send(App.PASSENGER_SESSION, "PUT", "/api/v2/bookings/" + booked.getAsJsonObject().get("id") + "/cancel", Backend.object());
    }

    /** The passenger books a taxi from Central Station to the Opera House that many days ahead; its id. */
    public static int book(int daysAhead) throws IOException {
        JsonObject booking = new JsonObject();
        booking.add("pickup", place("Central Station", "Haymarket", -33.88289, 151.20619));
        booking.add("destination", place("Sydney Opera House", "Sydney", -33.856784, 151.215297));
        booking.addProperty("pickup-time", LocalDateTime.now().plusDays(daysAhead).withNano(0).toString());
        booking.addProperty("vehicle-class", "TAXI");
        JsonObject method = new JsonObject();
        method.add("id", Payments.of(Accounts.bySession(App.PASSENGER_SESSION)).get(0).get("id"));
        booking.add("payment-method", method);
        return send(App.PASSENGER_SESSION, "POST", "/api/v2/bookings/", booking).get("id").getAsInt();
    }

    /** A place as the app sends it. */
    public static JsonObject place(String name, String suburb, double lat, double lng) {
        JsonObject address = new JsonObject();
        address.addProperty("name", name);
        address.addProperty("locality", suburb);
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject place = new JsonObject();
        place.add("address", address);
        place.add("location", location);
        return place;
    }
}
