// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Client of a Mobile Apps backend. It builds table queries, owns the offline sync context and
 * runs every request on a background executor; results come back as Futures whose get() may be
 * called from any thread.
 *
 * HTTP protocol used (paths are relative to appUrl, which should end with "/"):
 * <ul>
 * <li>Every request carries the header {@code ZUMO-API-VERSION: 2.0.0} and
 * {@code Accept: application/json}.</li>
 * <li>Pull of a table: {@code GET tables/{Table}?$filter=...&$orderby=...&$top=N&$skip=M&__includeDeleted=true}.
 * {Table} is the model's simple class name (e.g. {@code tables/StopImage}). $filter is OData and
 * is left out when the query has no condition; conditions are {@code (field eq 'value')},
 * {@code (field ne 'value')} and {@code startswith(field,'prefix')}, joined by {@code " and "};
 * quotes inside values are doubled; a null value is written {@code null}. $orderby is only sent
 * when the query orders, e.g. {@code orderingvalue asc}. $top is the page size (the query's
 * top, else 50) and $skip starts at the query's skip (else 0); the client asks for the next page
 * with $skip increased by the rows received, until a page is an empty array.
 * Reply: 200 with a JSON array of objects. Each object has {@code id} and the model columns
 * (key case is free); dates as ISO 8601 text (e.g. {@code 2019-05-01T10:00:00.000Z}); a row with
 * {@code "deleted": true} is removed from the local store.</li>
 * <li>Look-up of one row: {@code GET tables/{Table}/{id}}, reply 200 with the JSON object.</li>
 * <li>Any reply other than 2xx fails the call with a MobileServiceException whose
 * {@link ServiceFilterResponse} holds the status and body.</li>
 * </ul>
 * Notification hub registration is described in
 * {@link com.microsoft.windowsazure.messaging.NotificationHub}.
 */
public class MobileServiceClient {

    private static final String API_VERSION_HEADER = "ZUMO-API-VERSION";
    private static final String API_VERSION = "2.0.0";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MobileServiceClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String appUrl;
    private final Context context;
    private final MobileServiceSyncContext syncContext;
    private final Gson gson;
    private OkHttpClientFactory httpClientFactory;
    private OkHttpClient httpClient;

    public MobileServiceClient(String appUrl, Context context) throws MalformedURLException {
        new URL(appUrl);
        this.appUrl = appUrl.endsWith("/") ? appUrl : appUrl + "/";
        if (HttpUrl.parse(this.appUrl) == null) {
            throw new MalformedURLException("Not an http(s) URL: " + appUrl);
        }
        this.context = context;
        this.syncContext = new MobileServiceSyncContext(this);
        this.gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create();
    }

    public Context getContext() {
        return context;
    }

    public synchronized void setAndroidHttpClientFactory(OkHttpClientFactory factory) {
        this.httpClientFactory = factory;
        this.httpClient = null;
    }

    public MobileServiceSyncContext getSyncContext() {
        return syncContext;
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(Class<E> clazz) {
        return new MobileServiceSyncTable<E>(this, clazz);
    }

    public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
        return new MobileServiceTable<E>(clazz);
    }

    public MobileServiceJsonTable getTable(String name) {
        return new MobileServiceJsonTable(this, name);
    }

    /**
     * Gson used to turn rows into model objects; dates are ISO 8601 text.
     */
    public Gson getGson() {
        return gson;
    }

    /**
     * Runs the work on the client's background executor. A failure comes out of Future.get() as
     * an ExecutionException whose cause is a MobileServiceException (holding the original error
     * as its own cause).
     */
    public <T> Future<T> runInBackground(final Callable<T> work) {
        return EXECUTOR.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    return work.call();
                } catch (MobileServiceException e) {
                    throw e;
                } catch (Exception e) {
                    throw new MobileServiceException(e.getMessage(), e, null);
                }
            }
        });
    }

    /**
     * GET of a path relative to appUrl with the given query parameters (in order); returns the
     * parsed JSON reply.
     */
    public JsonElement getJson(String path, Map<String, String> parameters) throws MobileServiceException {
        HttpUrl.Builder url = HttpUrl.parse(appUrl).resolve(path).newBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                url.addQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(url.build())
                .header(API_VERSION_HEADER, API_VERSION)
                .header("Accept", "application/json")
                .get()
                .build();
        String body;
        int status;
        try {
            Response response = getHttpClient().newCall(request).execute();
            status = response.code();
            body = response.body().string();
        } catch (IOException e) {
            throw new MobileServiceException("Request failed: " + request.urlString(), e, null);
        }
        if (status < 200 || status > 299) {
            throw new MobileServiceException("HTTP " + status + " from " + request.urlString(), null,
                    new ServiceFilterResponse(status, body));
        }
        try {
            return new JsonParser().parse(body);
        } catch (JsonParseException e) {
            throw new MobileServiceException("Invalid JSON from " + request.urlString(), e,
                    new ServiceFilterResponse(status, body));
        }
    }

    private synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = httpClientFactory != null ? httpClientFactory.createOkHttpClient() : new OkHttpClient();
        }
        return httpClient;
    }
}
