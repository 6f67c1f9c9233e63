/*
 * Reads one top-level field of a JSON text as a string.
 */
package com.alrilix.allpay.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String getParam(String jsonData, String param) {
        String value = "";
        JSONObject jsonobject = null;
        try {
            jsonobject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON only prints a stack trace and yields an empty string; optString also
        // yields an empty string for a missing key.
        if (jsonobject != null) {
            value = jsonobject.optString(param);
        }
        return value;
    }

}
