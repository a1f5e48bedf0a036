// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

/**
 * Failure raised by a MobileServiceSyncHandler.
 */
public class MobileServiceSyncHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public MobileServiceSyncHandlerException(Throwable cause) {
        super(cause);
    }
}
