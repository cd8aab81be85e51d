/*
 * Shows a fixed subscription offer as a fragment, sells it through Google Play Billing, and
 * records each completed purchase with a web service. On view creation it tints the feature icons
 * and connects a BillingClient; a successful setup calls init, which fetches the single SKU's
 * details into mSkuDetailsMap. The buy button launches the purchase flow with the entry from that
 * map, so it depends on that query having returned. Play reports results to onPurchasesUpdated,
 * which POSTs each purchase in the list through insertSubscription.
 */
package com.sylanex.ifactory.subscription;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.SharedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixedPlan extends Fragment implements PurchasesUpdatedListener {
    View rootview;

    /**
     * Built in onCreateView with this fragment as the purchase listener, and used by init and the
     * buy button.
     */
    private BillingClient billingClient;
    /**
     * Product id queried in init and looked up when buying.
     */
    final String SKU_HVI_PRO_MONTHLY = "hvi_fixed_basic";
    /**
     * Filled by init and keyed by the SKU string Play returns; empty until that query succeeds.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    Button btn_buy;
    String email;
    /**
     * Set to the click time in seconds. insertSubscription has a parameter with the same name that
     * shadows it, so this value is not what gets posted.
     */
    String payload;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.plan_fixed,null);

        ImageView img1=(ImageView) rootview.findViewById(R.id.i1);
        ImageView img2=(ImageView) rootview.findViewById(R.id.i2);
        ImageView img3=(ImageView) rootview.findViewById(R.id.i3);
        ImageView img4=(ImageView) rootview.findViewById(R.id.i4);
        ImageView img5=(ImageView) rootview.findViewById(R.id.i5);
        ImageView img6=(ImageView) rootview.findViewById(R.id.i6);
        ImageView img7=(ImageView) rootview.findViewById(R.id.i7);
        ImageView img8=(ImageView) rootview.findViewById(R.id.i8);
        ImageView img9=(ImageView) rootview.findViewById(R.id.i9);
        ImageView img10=(ImageView) rootview.findViewById(R.id.i10);
        ImageView img11=(ImageView) rootview.findViewById(R.id.i11);
        ImageView img12=(ImageView) rootview.findViewById(R.id.i12);
        ImageView img13=(ImageView) rootview.findViewById(R.id.i13);


        // SRC_ATOP recolors the icons' drawn pixels black and keeps transparent areas transparent.
        img1.setColorFilter(img1.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img2.setColorFilter(img2.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img3.setColorFilter(img3.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img4.setColorFilter(img4.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img5.setColorFilter(img5.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img6.setColorFilter(img6.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img7.setColorFilter(img7.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img8.setColorFilter(img8.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img9.setColorFilter(img9.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img10.setColorFilter(img10.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img11.setColorFilter(img11.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img12.setColorFilter(img11.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img13.setColorFilter(img11.getContext().getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);

        //Google Billing Stuff
        billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
        // startConnection is asynchronous; a failed setup or a disconnect does nothing here, so
        // the map stays empty.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // init runs only after a successful setup.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) { // The BillingClient is ready. You can query purchases here.
                    init();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        btn_buy = (Button)rootview.findViewById(R.id.btn_buy);
        // Read once per view creation, "null" when none is stored, and sent by insertSubscription
        // as f1.
        email= new SharedValue(getActivity()).getValue("userEmail","null");

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division drops the milliseconds, so 1500 ms becomes 1 s.
                long time= System.currentTimeMillis()/1000;
                payload = Long.toString(time);

                // The entry exists only after init's query has succeeded for this SKU.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetailsMap.get(SKU_HVI_PRO_MONTHLY)).build();
                billingClient.launchBillingFlow(getActivity(),billingFlowParams);
            }
        });
        return rootview;
    }
    /**
     * Called by Play after a billing flow. Canceled or failed results, and a null list, post
     * nothing; a list with several purchases posts each one separately.
     */
    @Override public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && list!=null){
            for (Purchase purchase : list){
                insertSubscription(purchase.getOrderId(),purchase.getDeveloperPayload(),purchase.getPurchaseToken());
            }
        }
    }
    /**
     * Asks Play for the SUBS-type details of the one SKU; the answer arrives later in the
     * listener.
     */
    public void init(){
        List<String> subscriptionsSkuList = new ArrayList<>();
        subscriptionsSkuList.add(SKU_HVI_PRO_MONTHLY);
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(subscriptionsSkuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),new SkuDetailsResponseListener() {
            @Override public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList1) {
                // A non-OK response leaves the map untouched; a repeat call replaces entries with
                // the same SKU.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList1) {
                        mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        });
    }
    /**
     * POSTs one purchase record as the form fields f1 to f16. Both the response and any error are
     * ignored, so nothing beyond Volley's retry policy tries again.
     */
    public void insertSubscription(final String orderID,final String payload , final String token){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://subscriptions-api.example/hvimv01_subscription.asmx/insertSubscription",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                // Evaluated when Volley builds the body, so the time is taken at send time, in
                // seconds.
                long time= System.currentTimeMillis()/1000;

                Map<String, String>  params = new HashMap<String, String>();
                params.put("f1",email);
                params.put("f2","Fixed Basic");
                params.put("f3","10");
                params.put("f4","0.99");
                // f5 "9.90" equals f3 × f4, that is 10 × 0.99.
                params.put("f5","9.90");
                params.put("f6","USD");
                params.put("f7",getString(R.string.no));
                params.put("f8",""+time);
                // f9 is 14 days after f8: 86400 s per day × 14 = 1,209,600 s.
                params.put("f9",""+(time+86400*14));
                params.put("f10",token);
                params.put("f11","null");
                params.put("f12","null");
                params.put("f13","Google Play");
                params.put("f14","Active");
                // payload here is the parameter, the purchase's developer payload, not the field
                // set on click.
                params.put("f15",payload);
                params.put("f16",orderID);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is created on each call rather than reused.
        RequestQueue rQueue = Volley.newRequestQueue(getActivity());
        rQueue.add(stringRequest);
    }
}
