/*
 * Posts the e-mail as the account_id form field, parses the reply as a JSON array, and reports the
 * row whose "id" matches through the caller's VollyResult. A single Volley queue is built on first
 * use and shared by every instance.
 */
package com.sylanex.ifactory.login;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the login row of an account from the server and hands it to the caller.
 */
public class VolleyService {

    /**
     * Volley delivers both calls on the Android main thread.
     */
    public interface VollyResult {
        void notifySuccess(JSONObject object) throws JSONException;

        void notifyError(VolleyError error);
    }

    /**
     * Created lazily from the application context, so the queue outlives any activity and does not
     * hold one.
     */
    private static RequestQueue sRequestQueue;

    private VollyResult mResultCallback;
    private Context mContext;

    public VolleyService(VollyResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Answers the login row whose id is this e-mail (it holds "blocked"), or an empty object when
     * the account is unknown.
     */
    public void getLoginDataVolley(final String email) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://maintenance-api.example/client_main.asmx/getLoginByuser", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject login = new JSONObject();
                    JSONArray rows = new JSONArray(response);
                    // The match ignores case, and a later matching row replaces an earlier one;
                    // with no match the empty object is reported.
                    for (int i = 0; i < rows.length(); i++) {
                        if (rows.getJSONObject(i).optString("id").equalsIgnoreCase(email)) {
                            login = rows.getJSONObject(i);
                        }
                    }
                    mResultCallback.notifySuccess(login);
                } catch (JSONException e) {
                    // Catches bad JSON in the reply and also a JSONException thrown by
                    // notifySuccess, and reports both through notifyError.
                    Log.i("VolleyService", e + "");
                    mResultCallback.notifyError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mResultCallback.notifyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("account_id", email);
                return params;
            }
        };
        // Each try waits up to 10 seconds, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = getRequestQueue(mContext);
        queue.add(request);
    }

    /**
     * synchronized so two first calls cannot each create a queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }
}
