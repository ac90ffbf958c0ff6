/*
 * Singleton that fetches messages by id through ApiRequester, with itself as the response
 * callback. Each successful body is parsed into a NotificationMessage, and its type decides which
 * shared state changes: TripContext flags or pending action, Settings configuration, or ride
 * status. Each id is its own request, so responses are handled one by one in whatever order they
 * arrive.
 */
package com.pelverio.goCatch.services;

import com.pelverio.goCatch.RideStatusNotifier;
import com.pelverio.goCatch.data.NotificationMessage;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches messages by id and handles each one according to its type.
 */
public class LegacyMessageNotifier implements ApiRequester.ResponseCallback {

    private static LegacyMessageNotifier instance;

    public static LegacyMessageNotifier getInstance() {
        if (instance == null) instance = new LegacyMessageNotifier();
        return instance;
    }

    private LegacyMessageNotifier() {

    }

    /** Process all of the messageIds */
    public void processMessageIds(JSONArray messageIds) {
        // One fetch is queued per id; an entry that cannot be read is logged and the loop moves on
        // to the next.
        for (int i = 0; i < messageIds.length(); i++) {
            try {
                ApiRequester.getInstance().execute(GoCatchApi.fetchMessage(messageIds.getString(i)), this);
            } catch (JSONException e) {
                AppLogger.getInstance().logError("LegacyMessageNotifier :: Could not process messageIds " + messageIds + " exception - " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onResponse(BaseRequest request, HttpResponse response) {
        // Null or unsuccessful responses are dropped without logging.
        if (response != null && response.success) {
            try {
                NotificationMessage message = new NotificationMessage(new JSONObject(new String(response.body)));

                switch (message.getType()) {
                    case DISPATCH_EXHAUSTED:
                        TripContext.getInstance().setRatingRequired(true);
                        break;

                    case CONFIG:
                        // A config message is applied through the same Settings.onSignIn path used
                        // at sign-in, with the message data as JSON.
                        Settings.getInstance().onSignIn(message.getData().toJson());
                        break;

                    case STATUS_CHANGED:
                        RideStatusNotifier.getInstance().updateFromJson(message.getData().toJson());
                        break;

                    case FIRST_BOOKING_MESSAGE:
                        TripContext.getInstance().setBookingUpdated(true);
                        break;

                    case INAPP_MESSAGE:
                        // The whole message is kept as the pending action, not just its data.
                        TripContext.getInstance().setPendingAction(message);
                        break;

                    // Any other type is ignored.
                    default:
                        break;
                }

            } catch (JSONException e) {
                // The raw body is logged so a malformed message can be inspected.
                AppLogger.getInstance().logError("Malformed Message received :: " + new String(response.body) + " exception - " + e.getLocalizedMessage());
            }
        }
    }
}
