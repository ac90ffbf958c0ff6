/*
 * Wraps the JSON data payload of a notification message; getJson and toJson both return the same
 * stored object.
 */
package com.pelverio.goCatch.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageData {

    private JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    /** The message's JSON, as getJson gives it. */
    public JSONObject toJson() {
        return getJson();
    }

    /**
     * Only keeps the reference; the object is neither copied nor checked.
     */
    public MessageData(JSONObject json) throws JSONException {
        this.json = json;
    }
}
