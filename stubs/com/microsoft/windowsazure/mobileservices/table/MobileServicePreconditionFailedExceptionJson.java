// Stand-in for the Azure Mobile Apps Android client (MobileServicePreconditionFailedExceptionJson), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;

/**
 * The server answered 412: its copy of the item changed. getValue() is the server's copy when the
 * answer carried one, else null.
 */
public class MobileServicePreconditionFailedExceptionJson extends MobileServiceException {

    private final JsonObject value;

    public MobileServicePreconditionFailedExceptionJson(String message, JsonObject value) {
        super(message);
        this.value = value;
    }

    public JsonObject getValue() {
        return value;
    }
}
