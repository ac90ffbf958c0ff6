/*
 * Parses a push notification's JSON into a MessageType and a MessageData wrapper around its "data"
 * object.
 */
package com.pelverio.goCatch.data;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage {

    public enum MessageType {
        Unknown, DRIVER_LEADERBOARD, DRIVER_STATUSUPDATE, DRIVER_STATUSMAINTENANCE, DRIVER_JOBHISTORY, DRIVER_HISTORY, CONFIG, DISPATCH_EXHAUSTED, INAPP_MESSAGE, FIRST_BOOKING_MESSAGE, STATUS_CHANGED
    }

    private MessageType type;
    private MessageData data;

    public MessageData getData() {
        return data;
    }

    public MessageType getType() {
        return type;
    }

    public NotificationMessage(JSONObject json) {
        // map the message type to an enumerator
        try {
            // valueOf is case-sensitive and needs the exact constant name, so "driver_leaderboard"
            // or any unlisted type becomes Unknown.
            this.type = MessageType.valueOf(JsonUtils.optString(json, "type"));
        } catch (IllegalArgumentException e) {
            this.type = MessageType.Unknown;
        }
        // wrap the data payload
        try {
            // If "data" is missing or not an object, the stack trace is printed and data stays
            // null, so getData can return null.
            this.data = new MessageData(json.getJSONObject("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
