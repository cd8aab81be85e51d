// Stand-in for the Azure Mobile Apps Android client (its queue of operations waiting for push), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;

/**
 * The app's one queue of local changes waiting for push, kept in its own SQLite file so it
 * outlives every client. Local writes and queue changes happen under LOCK; one push or pull runs
 * at a time (PUSH_LOCK), and an operation being sent is marked so later changes queue behind it.
 */
class OperationQueue {

    static final Object LOCK = new Object();
    static final Object PUSH_LOCK = new Object();
    private static final String DATABASE = "__mobileservices_operations";

    private static SQLiteDatabase database(Context context) {
        SQLiteDatabase db = SQLiteLocalStore.open(context, DATABASE);
        db.execSQL("CREATE TABLE IF NOT EXISTS operations (seq INTEGER PRIMARY KEY AUTOINCREMENT, store TEXT,"
                + " table_name TEXT, kind TEXT, item_id TEXT, item TEXT, sending INTEGER NOT NULL DEFAULT 0)");
        return db;
    }

    /**
     * Queues a change, folded into a waiting change of the same item where possible: an update
     * keeps a waiting insert or update with the new item, and a delete drops a waiting insert
     * (nothing left to send) or a waiting update. Call under LOCK.
     */
    static void enqueue(Context context, String store, String table, String kind, String id, JsonObject item) {
        SQLiteDatabase db = database(context);
        Cursor cursor = db.rawQuery("SELECT seq, kind FROM operations WHERE store = ? AND table_name = ? AND item_id = ?"
                + " AND sending = 0 ORDER BY seq DESC LIMIT 1", new String[]{store, table, id});
        long seq = -1;
        String waiting = null;
        try {
            if (cursor.moveToNext()) {
                seq = cursor.getLong(0);
                waiting = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        String[] waitingSeq = new String[]{String.valueOf(seq)};
        if (TableOperation.UPDATE.equals(kind)
                && (TableOperation.INSERT.equals(waiting) || TableOperation.UPDATE.equals(waiting))) {
            db.execSQL("UPDATE operations SET item = ? WHERE seq = ?", new Object[]{item.toString(), seq});
            return;
        }
        if (TableOperation.DELETE.equals(kind) && TableOperation.INSERT.equals(waiting)) {
            db.execSQL("DELETE FROM operations WHERE seq = ?", waitingSeq);
            return;
        }
        if (TableOperation.DELETE.equals(kind) && TableOperation.UPDATE.equals(waiting)) {
            db.execSQL("DELETE FROM operations WHERE seq = ?", waitingSeq);
        }
        db.execSQL("INSERT INTO operations (store, table_name, kind, item_id, item) VALUES (?, ?, ?, ?, ?)",
                new Object[]{store, table, kind, id, item.toString()});
    }

    /**
     * Whether changes of the table (of the one item when id is not null) wait in the queue, other
     * than the operation skip.
     */
    static boolean hasPending(Context context, String store, String table, String id, long skip) {
        String sql = "SELECT 1 FROM operations WHERE store = ? AND table_name = ? AND seq <> ?";
        String[] args = id == null ? new String[]{store, table, String.valueOf(skip)}
                : new String[]{store, table, String.valueOf(skip), id};
        Cursor cursor = database(context).rawQuery(id == null ? sql : sql + " AND item_id = ?", args);
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /**
     * Sends every queued operation in order through the handler. A successful one leaves the
     * queue and the server's answer becomes the local row, unless a newer change of that item
     * waits. The first failure stops the push and is thrown; it and the rest stay queued.
     */
    static void push(MobileServiceClient client, MobileServiceSyncHandler handler, SQLiteLocalStore contextStore)
            throws Throwable {
        Context context = client.getContext();
        synchronized (PUSH_LOCK) {
            SQLiteDatabase db = database(context);
            synchronized (LOCK) {
                db.execSQL("UPDATE operations SET sending = 0");
            }
            RemoteTableOperationProcessor processor = new RemoteTableOperationProcessor(client);
            Throwable failure = null;
            while (true) {
                long seq;
                TableOperation operation;
                String store;
                synchronized (LOCK) {
                    Cursor cursor = db.rawQuery("SELECT seq, store, table_name, kind, item_id, item FROM operations"
                            + " ORDER BY seq LIMIT 1", null);
                    try {
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        seq = cursor.getLong(0);
                        store = cursor.getString(1);
                        operation = new TableOperation(cursor.getString(3), cursor.getString(2), cursor.getString(4),
                                JsonParser.parseString(cursor.getString(5)).getAsJsonObject());
                    } finally {
                        cursor.close();
                    }
                    db.execSQL("UPDATE operations SET sending = 1 WHERE seq = ?", new Object[]{seq});
                }
                JsonObject result;
                try {
                    result = handler.executeTableOperation(processor, operation);
                } catch (Throwable t) {
                    synchronized (LOCK) {
                        db.execSQL("UPDATE operations SET sending = 0 WHERE seq = ?", new Object[]{seq});
                    }
                    failure = t;
                    break;
                }
                synchronized (LOCK) {
                    db.execSQL("DELETE FROM operations WHERE seq = ?", new Object[]{seq});
                    if (result != null && !hasPending(context, store, operation.getTableName(), operation.getItemId(), seq)) {
                        try {
                            SQLiteLocalStore target = contextStore.getName().equals(store) ? contextStore
                                    : new SQLiteLocalStore(context, store, null, 0);
                            target.upsert(operation.getTableName(), result);
                        } catch (RuntimeException e) {
                            Log.i("MobileServicePush", e + "");
                        }
                    }
                }
            }
            handler.onPushComplete(new MobileServicePushCompletionResult(failure == null ? "Complete" : "Failed"));
            if (failure != null) {
                throw failure;
            }
        }
    }
}
