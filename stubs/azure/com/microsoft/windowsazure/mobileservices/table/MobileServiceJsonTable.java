// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Remote table addressed by name, working on JSON objects.
 */
public class MobileServiceJsonTable {

    private final MobileServiceClient client;
    private final String tableName;

    public MobileServiceJsonTable(MobileServiceClient client, String tableName) {
        this.client = client;
        this.tableName = tableName;
    }

    /**
     * Fetches one row: GET tables/{name}/{id}.
     */
    public Future<JsonObject> lookUp(final Object id) {
        return client.runInBackground(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                if (id == null) {
                    throw new IllegalArgumentException("lookUp needs an id");
                }
                JsonElement reply = client.getJson("tables/" + encode(tableName) + "/" + encode(id.toString()), null);
                if (!reply.isJsonObject()) {
                    throw new MobileServiceException("Expected a JSON object for " + tableName + "/" + id, null, null);
                }
                return reply.getAsJsonObject();
            }
        });
    }

    private static String encode(String segment) throws java.io.UnsupportedEncodingException {
        return java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }
}
