// Stand-in for the Azure Mobile Apps Android client (MobileServiceSyncTable), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * A table of typed items in the client's local store. Reads and writes are local; writes queue a
 * change for push, and pull brings the server's rows in. Fields map to columns through Gson
 * (@SerializedName). The store is found through the sync context when first used.
 */
public class MobileServiceSyncTable<E> {

    private final String name;
    private final Class<E> clazz;
    private final MobileServiceClient client;
    private final Gson gson = new Gson();

    public MobileServiceSyncTable(String name, Class<E> clazz, MobileServiceClient client) {
        this.name = name;
        this.clazz = clazz;
        this.client = client;
    }

    private SQLiteLocalStore store() {
        SQLiteLocalStore store = client.getSyncContext().getStore();
        if (!store.isTableDefined(name)) {
            throw new IllegalStateException("Table " + name + " is not defined in store " + store.getName());
        }
        return store;
    }

    private Context context() {
        return client.getContext();
    }

    public ListenableFuture<MobileServiceList<E>> read(Query query) {
        try {
            List<E> items = new ArrayList<>();
            for (JsonObject row : store().read(name, query)) {
                items.add(gson.fromJson(row, clazz));
            }
            return Futures.immediateFuture(new MobileServiceList<E>(items, query.hasInlineCount() ? items.size() : -1));
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * Adds the item under a new id when it has none; an id already in the table fails. The future
     * holds the item as stored.
     */
    public ListenableFuture<E> insert(E item) {
        try {
            SQLiteLocalStore store = store();
            JsonObject json = gson.toJsonTree(item).getAsJsonObject();
            String id = idOf(json);
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
                json.addProperty("id", id);
            }
            JsonObject row;
            synchronized (OperationQueue.LOCK) {
                store.insert(name, json);
                row = store.lookUp(name, id);
                OperationQueue.enqueue(context(), store.getName(), name, TableOperation.INSERT, id, row);
            }
            return Futures.immediateFuture(gson.fromJson(row, clazz));
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * Writes the item over the row with its id; fails when there is no such row.
     */
    public ListenableFuture<Void> update(E item) {
        try {
            SQLiteLocalStore store = store();
            JsonObject json = gson.toJsonTree(item).getAsJsonObject();
            String id = idOf(json);
            synchronized (OperationQueue.LOCK) {
                store.update(name, json);
                OperationQueue.enqueue(context(), store.getName(), name, TableOperation.UPDATE, id, store.lookUp(name, id));
            }
            return Futures.immediateFuture(null);
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * Deletes the row with the item's id; only the id is read from the item.
     */
    public ListenableFuture<Void> delete(E item) {
        try {
            SQLiteLocalStore store = store();
            String id = idOf(gson.toJsonTree(item).getAsJsonObject());
            if (id == null) {
                throw new IllegalArgumentException("The item has no id");
            }
            synchronized (OperationQueue.LOCK) {
                JsonObject row = store.lookUp(name, id);
                store.delete(name, id);
                JsonObject sent = row != null ? row : new JsonObject();
                sent.addProperty("id", id);
                OperationQueue.enqueue(context(), store.getName(), name, TableOperation.DELETE, id, sent);
            }
            return Futures.immediateFuture(null);
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * Fetches the server's rows that match the query (all rows for null) and writes each into the
     * local table by id. Local rows outside the query stay. Queued changes of this table are
     * pushed first, and a row with a change still waiting keeps its local state.
     */
    public ListenableFuture<Void> pull(Query query) {
        // Under the push lock, so that no push removes a change between the fetch and the merge.
        synchronized (OperationQueue.PUSH_LOCK) {
            return pullLocked(query);
        }
    }

    private ListenableFuture<Void> pullLocked(Query query) {
        try {
            MobileServiceSyncContext syncContext = client.getSyncContext();
            SQLiteLocalStore store = store();
            boolean pending;
            synchronized (OperationQueue.LOCK) {
                pending = OperationQueue.hasPending(context(), store.getName(), name, null, -1);
            }
            if (pending) {
                syncContext.push().get();
            }
            JsonElement items = client.getTable(name).execute(query).get();
            synchronized (OperationQueue.LOCK) {
                for (JsonElement item : items.getAsJsonArray()) {
                    if (!item.isJsonObject()) {
                        continue;
                    }
                    String id = idOf(item.getAsJsonObject());
                    if (id != null && !OperationQueue.hasPending(context(), store.getName(), name, id, -1)) {
                        store.upsert(name, item.getAsJsonObject());
                    }
                }
            }
            return Futures.immediateFuture(null);
        } catch (ExecutionException e) {
            return Futures.immediateFailedFuture(e.getCause());
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    private static String idOf(JsonObject json) {
        JsonElement id = json.get("id");
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }
}
