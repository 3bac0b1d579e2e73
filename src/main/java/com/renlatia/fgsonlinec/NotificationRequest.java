/*
 * Builds JSON POST requests whose target and authorization come from two static fields shared by
 * every instance.
 */
package com.renlatia.fgsonlinec;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a push message body to the push service's send endpoint, signed with the server key. The
 * endpoint and the key are settings: OnLaunch copies them from the Control document's pushUrl and
 * pushKey.
 */
public class NotificationRequest extends JsonObjectRequest {
    /**
     * The constructor reads this, so it must hold the endpoint before any request is built;
     * changing it later affects only requests built afterwards.
     */
    public static String url;
    /**
     * Read each time headers are built, so a new key applies to every request from then on.
     */
    public static String serverKey;

    public NotificationRequest(JSONObject body, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "key=" + serverKey);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
