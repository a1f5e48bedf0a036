// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;

/**
 * Sends table operations to the server during a push. This stand-in only pulls, so it is never
 * created; the type exists for MobileServiceSyncHandler.
 */
public final class RemoteTableOperationProcessor implements TableOperationVisitor<JsonObject> {
}
