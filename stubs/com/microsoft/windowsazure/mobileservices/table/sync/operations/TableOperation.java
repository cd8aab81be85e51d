// Stand-in for the Azure Mobile Apps Android client (TableOperation), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;

/**
 * One queued change to send: an insert, update or delete of an item of a table.
 */
public class TableOperation {

    public static final String INSERT = "insert";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";

    private final String kind;
    private final String tableName;
    private final String itemId;
    private final JsonObject item;

    public TableOperation(String kind, String tableName, String itemId, JsonObject item) {
        this.kind = kind;
        this.tableName = tableName;
        this.itemId = itemId;
        this.item = item;
    }

    public String getKind() {
        return kind;
    }

    public String getTableName() {
        return tableName;
    }

    public String getItemId() {
        return itemId;
    }

    public JsonObject getItem() {
        return item;
    }

    /**
     * Sends the operation to the server; returns the server's copy of the item (null after a
     * delete). A 412 answer throws MobileServicePreconditionFailedExceptionJson.
     */
    public JsonObject accept(RemoteTableOperationProcessor processor) throws Throwable {
        return processor.process(this);
    }
}
