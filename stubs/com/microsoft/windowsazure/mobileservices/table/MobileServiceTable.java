// Stand-in for the Azure Mobile Apps Android client (MobileServiceTable), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

/**
 * An online table of typed items; the fields map to JSON through Gson.
 */
public class MobileServiceTable<E> {

    private final Class<E> clazz;
    private final MobileServiceJsonTable jsonTable;

    public MobileServiceTable(String name, Class<E> clazz, MobileServiceClient client) {
        this.clazz = clazz;
        this.jsonTable = new MobileServiceJsonTable(name, client);
    }

    public ListenableFuture<E> insert(E item) {
        try {
            Gson gson = new Gson();
            JsonObject stored = jsonTable.insert(gson.toJsonTree(item).getAsJsonObject()).get();
            return Futures.immediateFuture(stored != null ? gson.fromJson(stored, clazz) : item);
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e instanceof java.util.concurrent.ExecutionException ? e.getCause() : e);
        }
    }
}
