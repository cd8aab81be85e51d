// Stand-in for the Azure Mobile Apps Android client (MobileServiceSyncContext), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

/**
 * A client's link between its sync tables, its local store and the app's queue of changes.
 */
public class MobileServiceSyncContext {

    private final MobileServiceClient client;
    private SQLiteLocalStore store;
    private MobileServiceSyncHandler handler;

    public MobileServiceSyncContext(MobileServiceClient client) {
        this.client = client;
    }

    public synchronized boolean isInitialized() {
        return store != null;
    }

    public ListenableFuture<Void> initialize(SQLiteLocalStore store, MobileServiceSyncHandler handler) {
        try {
            store.initialize();
            synchronized (this) {
                this.store = store;
                this.handler = handler != null ? handler : new SimpleSyncHandler();
            }
            return Futures.immediateFuture(null);
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * Sends all changes queued by any table of the app, oldest first.
     */
    public ListenableFuture<Void> push() {
        try {
            OperationQueue.push(client, getHandler(), getStore());
            return Futures.immediateFuture(null);
        } catch (Throwable t) {
            return Futures.immediateFailedFuture(t);
        }
    }

    synchronized SQLiteLocalStore getStore() {
        if (store == null) {
            throw new IllegalStateException("The sync context is not initialized");
        }
        return store;
    }

    private synchronized MobileServiceSyncHandler getHandler() {
        return handler;
    }
}
