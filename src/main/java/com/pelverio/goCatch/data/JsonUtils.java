/*
 * Small static helpers around org.json and threetenbp. They decode a byte array into a JSONObject,
 * read an optional string field, flatten a JSONArray to strings, and parse an RFC 1123 date into
 * local time. Each reports failure by returning null instead of throwing, so callers must check
 * for null.
 */
package com.pelverio.goCatch.data;

import com.pelverio.goCatch.services.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.TemporalAccessor;

public class JsonUtils {

    public static JSONObject parseJson(byte[] data) {
        JSONObject jsonObject = null;
        try {
            // Bytes are decoded as UTF-8 before tokenizing. A parse error is logged and leaves the
            // result null.
            String text = new String(data, "UTF-8");
            JSONTokener tokener = new JSONTokener(text);
            jsonObject = new JSONObject(tokener);
        }
        catch (UnsupportedEncodingException ex) {
            // not likely
            AppLogger.getInstance().logError("Failed to parse JSON - UTF8 encoding not supported");
        }
        catch (JSONException e) {
            AppLogger.getInstance().logError("Failed to parse JSON - parse error");
        }

        return jsonObject;
    }

    public static String optString(JSONObject obj, String key) {
        String str = null;
        try {
            // A missing key and a JSON null both give null, unlike JSONObject.optString, which
            // returns an empty string.
            if (obj.has(key) && !obj.isNull(key)) {
                str = obj.getString(key);
            }
        }
        catch (JSONException e) {
            // fail silently in favor of returning NULL
        }

        return str;
    }

    public static List<String> toStringList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<String> stringArray = new ArrayList<>();
        for (int i=0;i<jsonArray.length();i++) {
            // Concatenating with "" turns each element into text: numbers become their digits,
            // nested objects their JSON text, and JSON null the word null.
            stringArray.add(jsonArray.opt(i)+"");
        }
        return stringArray;
    }

    public static LocalDateTime parseDate(String date) {
        try {
            // The parsed instant is moved into the device's current zone before the zone is
            // dropped, so the result is local wall-clock time. Any parse failure yields null.
            TemporalAccessor ztLocal = (TemporalAccessor) ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().atZone(ZonedDateTime.now().getZone());
            return LocalDateTime.from(ztLocal);
        }
        catch (Exception e) {
            return null;
        }
    }
}
