/*
 * Runs each queued table operation against the server during a push and resolves
 * precondition-failed conflicts by keeping the server's copy of the item. executeTableOperation
 * lets the operation call the processor. A conflict, thrown directly or as the cause of another
 * throwable, is answered with the server value the exception carries. Failing that, it looks the
 * item up by table name and id through mClient, so mClient must be set before a push can reach
 * that lookup.
 */
package com.sydador.tourism.net.dataSync;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;

public class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

    /**
     * Assigned from outside and stays null unless set; it is used only for the lookup fallback.
     */
    public MobileServiceClient mClient;

    @Override
    public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
        JsonObject result = null;
        MobileServicePreconditionFailedExceptionBase error = null;
        try {
            result = operation.accept(processor);
        }catch (MobileServicePreconditionFailedExceptionBase e) {
            error = e;
        }catch (Throwable t) {
            // A wrapped conflict is unwrapped through its cause; any other failure ends the
            // operation as a sync handler error.
            if (t.getCause() instanceof MobileServicePreconditionFailedExceptionBase) {
                error = (MobileServicePreconditionFailedExceptionBase) t.getCause();
            } else {
                throw new MobileServiceSyncHandlerException(t);
            }

        }

        // On a conflict, keep the server's version of the item
        if (error != null) {
            result = error.getValue();
            if (result == null) {
                try {
                    // get() blocks until the lookup completes, and any failure of it is rethrown
                    // as a MobileServiceSyncHandlerException.
                    result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                } catch (Exception ex) {
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }
        }
        return result;
    }

    /**
     * The push result is ignored; nothing happens when a push completes.
     */
    @Override
    public void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException {

    }
}
