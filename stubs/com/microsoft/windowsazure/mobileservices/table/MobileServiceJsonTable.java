// Stand-in for the Azure Mobile Apps Android client (MobileServiceJsonTable), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A table on the backend, reached over HTTP at {app url}/tables/{name}. Each call runs on the
 * calling thread and returns a finished future.
 */
public class MobileServiceJsonTable {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String name;
    private final MobileServiceClient client;

    /**
     * A future of one item whose get() gives the JsonObject without a cast.
     */
    public static class JsonObjectFuture extends ForwardingListenableFuture.SimpleForwardingListenableFuture<JsonElement> {

        JsonObjectFuture(ListenableFuture<JsonElement> delegate) {
            super(delegate);
        }

        @Override
        public JsonObject get() throws InterruptedException, ExecutionException {
            return (JsonObject) super.get();
        }

        @Override
        public JsonObject get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return (JsonObject) super.get(timeout, unit);
        }
    }

    public MobileServiceJsonTable(String name, MobileServiceClient client) {
        this.name = name;
        this.client = client;
    }

    public String getTableName() {
        return name;
    }

    /**
     * GET {base}/tables/{name}/{id}; a missing item (404) fails.
     */
    public JsonObjectFuture lookUp(Object id) {
        ListenableFuture<JsonElement> future;
        try {
            JsonElement item = send("GET", itemUrl(id), null);
            if (item == null || !item.isJsonObject()) {
                throw new MobileServiceException("No item " + id + " in " + name, new IOException("Empty answer"));
            }
            future = Futures.immediateFuture(item);
        } catch (Exception e) {
            future = Futures.immediateFailedFuture(e);
        }
        return new JsonObjectFuture(future);
    }

    /**
     * POST {base}/tables/{name}; the future holds the item as the server stored it.
     */
    public ListenableFuture<JsonObject> insert(JsonObject item) {
        try {
            return Futures.immediateFuture(asObject(send("POST", tableUrl(), item)));
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * PATCH {base}/tables/{name}/{id}; the future holds the server's copy.
     */
    public ListenableFuture<JsonObject> update(JsonObject item) {
        try {
            JsonElement id = item.get("id");
            if (id == null || id.isJsonNull()) {
                throw new IllegalArgumentException("The item has no id");
            }
            return Futures.immediateFuture(asObject(send("PATCH", itemUrl(id.getAsString()), item)));
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * DELETE {base}/tables/{name}/{id}; an item already gone (404) counts as deleted.
     */
    public ListenableFuture<Void> delete(String id) {
        try {
            send("DELETE", itemUrl(id), null);
            return Futures.immediateFuture(null);
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * GET {base}/tables/{name}?$filter=...&$orderby=...; the future holds the JSON array of items.
     */
    public ListenableFuture<JsonElement> execute(Query query) {
        try {
            HttpUrl.Builder url = tableUrl().newBuilder();
            // Only the filter and the order reach the server here: includeInlineCount() adds no
            // $inlinecount parameter, and the answer is never unwrapped into results and a count.
            // The Azure Mobile Apps client asks for the inline count when the query requests it.
            if (query != null) {
                String filter = query.toODataFilter();
                if (filter.length() > 0) {
                    url.addQueryParameter("$filter", filter);
                }
                if (query.toODataOrderBy() != null) {
                    url.addQueryParameter("$orderby", query.toODataOrderBy());
                }
            }
            JsonElement items = send("GET", url.build(), null);
            if (items == null || !items.isJsonArray()) {
                throw new MobileServiceException("No item list from " + name, new IOException("Not a JSON array"));
            }
            return Futures.immediateFuture(items);
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    private HttpUrl tableUrl() {
        return HttpUrl.get(client.getAppUrl()).newBuilder()
                .addPathSegment("tables")
                .addPathSegment(name)
                .build();
    }

    private HttpUrl itemUrl(Object id) {
        return tableUrl().newBuilder().addPathSegment(String.valueOf(id)).build();
    }

    private static JsonObject asObject(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Sends one request and returns the parsed answer (null for an empty body). A 412 raises
     * MobileServicePreconditionFailedExceptionJson; any other failure raises
     * MobileServiceException with the IOException as its cause.
     */
    private JsonElement send(String method, HttpUrl url, JsonObject body) throws MobileServiceException {
        Request request = new Request.Builder()
                .url(url)
                .header("ZUMO-API-VERSION", "2.0.0")
                .header("Accept", "application/json")
                .method(method, body == null ? null : RequestBody.create(body.toString(), JSON))
                .build();
        int code;
        String text;
        try (Response response = client.getOkHttpClient().newCall(request).execute()) {
            code = response.code();
            text = response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            throw new MobileServiceException(method + " " + url + " failed", e);
        }
        if (code == 412) {
            throw new MobileServicePreconditionFailedExceptionJson("Precondition failed (412) for " + url, asObject(parse(text)));
        }
        if (method.equals("DELETE") && code == 404) {
            return null;
        }
        if (code < 200 || code > 299) {
            throw new MobileServiceException(method + " " + url + " failed", new IOException("HTTP " + code + " " + text));
        }
        try {
            return text.trim().isEmpty() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new MobileServiceException("Bad JSON from " + url, e);
        }
    }

    private static JsonElement parse(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
