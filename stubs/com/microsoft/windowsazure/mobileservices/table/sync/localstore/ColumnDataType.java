// Stand-in for the Azure Mobile Apps Android client (ColumnDataType), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

/**
 * String columns are stored as TEXT, Integer columns as INTEGER.
 */
public enum ColumnDataType {
    String,
    Integer
}
