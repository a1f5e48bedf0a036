// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.push;

/**
 * Outcome of a push. This stand-in only pulls, so it is never created; the type exists for
 * MobileServiceSyncHandler.
 */
public final class MobileServicePushCompletionResult {
}
