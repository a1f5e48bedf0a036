// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.http;

import com.squareup.okhttp.OkHttpClient;

/**
 * Supplies the OkHttp client the MobileServiceClient sends its requests with.
 */
public interface OkHttpClientFactory {
    OkHttpClient createOkHttpClient();
}
