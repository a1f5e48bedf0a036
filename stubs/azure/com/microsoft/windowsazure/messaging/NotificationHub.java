// Stand-in for the unavailable Azure Notification Hubs SDK: only the members this app calls.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Registers a device's push handle with a notification hub.
 *
 * The connection string is "Endpoint=...;SharedAccessKeyName=...;SharedAccessKey=..."; only
 * Endpoint is used, as the base URL of the backend ("sb://host:port/" is taken as
 * "http://host:port/"; http:// and https:// are used as given). The keys are not sent.
 *
 * Protocol: {@code POST {endpoint}{hubPath}/registrations} with
 * {@code Content-Type: application/json} and body {@code {"handle": "<pns handle>", "tags": ["tag", ...]}}
 * (null tags left out). Reply 2xx with {@code {"registrationId": "<id>"}}.
 */
public class NotificationHub {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String hubPath;
    private final HttpUrl endpoint;

    public NotificationHub(String hubPath, String connectionString, Context context) {
        if (hubPath == null || hubPath.isEmpty()) {
            throw new IllegalArgumentException("hubPath");
        }
        this.hubPath = hubPath;
        this.endpoint = parseEndpoint(connectionString);
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        JsonObject body = new JsonObject();
        body.addProperty("handle", pnsHandle);
        JsonArray tagArray = new JsonArray();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null) tagArray.add(tag);
            }
        }
        body.add("tags", tagArray);

        HttpUrl url = endpoint.newBuilder().addPathSegment(hubPath).addPathSegment("registrations").build();
        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        String reply = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException("Registration failed: HTTP " + response.code() + " from " + url + ": " + reply);
        }
        JsonElement json = new JsonParser().parse(reply);
        JsonElement id = json.isJsonObject() ? json.getAsJsonObject().get("registrationId") : null;
        if (id == null || !id.isJsonPrimitive()) {
            throw new IOException("Registration reply without registrationId from " + url);
        }
        return new Registration(id.getAsString());
    }

    private static HttpUrl parseEndpoint(String connectionString) {
        if (connectionString != null) {
            for (String part : connectionString.split(";")) {
                int equals = part.indexOf('=');
                if (equals < 0 || !part.substring(0, equals).trim().equalsIgnoreCase("Endpoint")) continue;
                String value = part.substring(equals + 1).trim();
                if (value.startsWith("sb://")) {
                    value = "http://" + value.substring("sb://".length());
                }
                if (!value.endsWith("/")) {
                    value = value + "/";
                }
                HttpUrl url = HttpUrl.parse(value);
                if (url != null) return url;
            }
        }
        throw new IllegalArgumentException("connectionString has no valid Endpoint");
    }
}
