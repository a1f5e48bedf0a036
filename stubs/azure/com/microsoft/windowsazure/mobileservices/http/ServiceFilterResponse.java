// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.http;

/**
 * HTTP reply carried by a MobileServiceException when the server answered with an error status.
 */
public class ServiceFilterResponse {

    private final int status;
    private final String content;

    public ServiceFilterResponse(int status, String content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }
}
