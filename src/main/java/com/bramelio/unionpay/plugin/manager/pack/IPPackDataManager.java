package com.bramelio.unionpay.plugin.manager.pack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 报文组包与解包. Messages are JSON objects; transCode names the service.
 */
public class IPPackDataManager {

    /**
     * The merchant's request message (a JSON object) with transCode SK001, the plug-in init
     * service. Throws JSONException when the message is no JSON object.
     */
    public static String packToSK001InitPlugin(String reqMessage) throws JSONException {
        JSONObject request = new JSONObject(reqMessage);
        request.put("transCode", "SK001");
        return request.toString();
    }

    /**
     * The server's answer as fields (responseCode, responseMsg and the service's own fields), each
     * value as text.
     */
    public static HashMap<String, String> unpackBramelioResp(String resp) throws JSONException {
        JSONObject answer = new JSONObject(resp);
        HashMap<String, String> fields = new HashMap<>();
        for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, answer.getString(key));
        }
        return fields;
    }
}
