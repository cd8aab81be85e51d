// Stand-in for the Azure Mobile Apps Android client (QueryOrder), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.query;

public enum QueryOrder {
    Ascending,
    Descending
}
