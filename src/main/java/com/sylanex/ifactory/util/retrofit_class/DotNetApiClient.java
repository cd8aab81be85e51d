/*
 * Builds one shared Retrofit instance for the maintenance web service and declares the form-posted
 * calls made against it. Callers get the instance from getClient and create ApiInterfaceHVI from
 * it. Each call sends URL-encoded form fields to a path under client_main.asmx. Responses are
 * decoded by a lenient Gson converter into a String or a JsonArray.
 */
package com.sylanex.ifactory.util.retrofit_class;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class DotNetApiClient {
    private static final String BASE_URL = "https://maintenance-api.example/";
    private static Retrofit retrofit;
    /**
     * Lenient parsing lets the converter accept response bodies that are not strict JSON, such as
     * a bare unquoted string for the Call<String> methods.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    private DotNetApiClient() {}

    /**
     * Lazy initialisation under the class lock, so concurrent first callers still build a single
     * Retrofit and OkHttp client, and every later call returns that same instance.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Connect, write and read each get 300 seconds before OkHttp gives up on a request.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    public interface ApiInterfaceHVI {

        @FormUrlEncoded
        @POST("client_main.asmx/getUpdateFuelBunker")
        Call<String> setUpdateFuelBunker(@Field("id") String id, @Field("account_id") String account_id,
                                         @Field("filling_qty") String filling_qty);


        @FormUrlEncoded
        @POST("client_main.asmx/getUpdateLubeTank")
        Call<String> setUpdateLubeTank(@Field("id") String id, @Field("account_id") String account_id,
                                       @Field("filling_qty") String filling_qty);

        /**
         * The password is sent as a plain form field in the POST body.
         */
        @FormUrlEncoded
        @POST("client_main.asmx/getBlockedAndAssignedUser")
        Call<JsonArray> getEmployeeDetail(@Field("user_id") String user_id, @Field("account_id") String account_id,
                                          @Field("password") String password);

        @FormUrlEncoded
        @POST("client_main.asmx/getLoginByuser")
        Call<JsonArray> getLoginDetail(@Field("account_id") String account_id);
    }
}
