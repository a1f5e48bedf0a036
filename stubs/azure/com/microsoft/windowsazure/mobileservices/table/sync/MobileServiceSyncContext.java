// Stand-in for the unavailable Azure Mobile Apps SDK: only the members this app calls.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Offline sync state of a client: the local store the sync tables work on. This stand-in only
 * pulls; the handler is kept for pushes, which the app never makes.
 */
public class MobileServiceSyncContext {

    private final MobileServiceClient client;
    private volatile MobileServiceLocalStore store;
    private volatile MobileServiceSyncHandler handler;

    public MobileServiceSyncContext(MobileServiceClient client) {
        this.client = client;
    }

    /**
     * Creates the store's defined tables that do not exist yet (and adds missing columns), then
     * makes the store available to the sync tables.
     */
    public Future<Void> initialize(final MobileServiceLocalStore store, final MobileServiceSyncHandler handler) {
        return client.runInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (store == null) {
                    throw new IllegalArgumentException("initialize needs a local store");
                }
                store.initialize();
                MobileServiceSyncContext.this.handler = handler;
                MobileServiceSyncContext.this.store = store;
                return null;
            }
        });
    }

    /**
     * The local store given to initialize(); fails until initialize() has completed.
     */
    public MobileServiceLocalStore getStore() throws MobileServiceException {
        MobileServiceLocalStore current = store;
        if (current == null) {
            throw new MobileServiceException("The sync context is not initialized", null, null);
        }
        return current;
    }
}
