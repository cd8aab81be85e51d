// Stand-in for the Azure Mobile Apps Android client (QueryOperations), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.query;

public class QueryOperations {

    public static Query field(String name) {
        return new Query().field(name);
    }
}
