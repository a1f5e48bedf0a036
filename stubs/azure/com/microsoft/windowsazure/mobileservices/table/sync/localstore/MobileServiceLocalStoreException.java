// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

/**
 * Failure of a local store operation.
 */
public class MobileServiceLocalStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public MobileServiceLocalStoreException(String detail) {
        super(detail);
    }

    public MobileServiceLocalStoreException(String detail, Throwable cause) {
        super(detail, cause);
    }
}
