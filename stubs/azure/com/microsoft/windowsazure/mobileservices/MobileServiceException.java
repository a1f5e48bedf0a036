// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices;

import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

/**
 * Failure of a client call. The cause is the underlying error, if any; the response is the HTTP
 * reply when the server answered with an error status.
 */
public class MobileServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ServiceFilterResponse response;

    public MobileServiceException(String detail, Throwable cause, ServiceFilterResponse response) {
        super(detail, cause);
        this.response = response;
    }

    public ServiceFilterResponse getResponse() {
        return response;
    }
}
