/*
 * Wraps the Play Billing client for a JavaScript-facing bridge: it connects, loads product lists,
 * launches purchases, acknowledges and consumes them, and reports outcomes as strings through
 * InAppBillingBridge. initialize builds the client and schedules a connection. A successful setup
 * sets mIsSetupComplete, which gates makePurchase, consume, queryAndDelivery and the product-list
 * reply, and it immediately re-scans owned in-app and subscription purchases. New purchases arrive
 * in purchasesUpdatedListener and owned ones arrive from queryAndPatchDelivery_; both go through
 * purchaseSuccess, which acknowledges when needed and then hands JSON to the bridge either as a
 * completed purchase or as a patch delivery. Deferred work (connecting, re-scans, consume retries)
 * runs on one Handler, and a SharedPreferences file keeps a per-product record that is written
 * when a billing flow launches and removed after a consume.
 */
package com.quadarix.proxysdkandroidlibrary.iab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingPlugin {
    /**
     * Preferences file holding one entry per product id. setPayRecord writes the entry when a
     * billing flow launches, purchaseComplete reads it as a payload fallback, and removePayRecord
     * deletes it once the product is consumed.
     */
    private static final String SHARED_PREFERENCES_FILE_NAME = "dordaren.preference";
    /**
     * Receives a product-id-to-details map, but only from TYPE_NONE queries. postValue may be
     * called off the main thread; observers get the value on the main thread.
     */
    public MutableLiveData<Map<String, ProductDetails>> skusWithSkuDetails = new MutableLiveData<>();
    /**
     * Cap on consume retries. With the post-increment check in consumePuchase, at most five
     * retries are scheduled before a successful consume resets the counter.
     */
    private static final int MAX_TIMES=5;
    /**
     * Receives the results of billing flows started in querySkuDetails. On OK with purchases, each
     * PURCHASED entry goes to purchaseSuccess as a live purchase, while PENDING entries are only
     * logged and can be picked up later by an owned-purchase scan. A user cancel reports
     * "canceled"; any other code reports "failed".
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        Debug.Warning("PurchasesUpdatedListener onPurchasesUpdated");
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        Debug.Warning(String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED){
                    Debug.Warning("Purchase success");
                    // false marks this as a live purchase, so purchaseComplete reports through
                    // callJavascriptPurchaseComplete rather than callJavascriptPatchDelivery.
                    purchaseSuccess(purchase,false);
                }else if(purchase.getPurchaseState()==Purchase.PurchaseState.PENDING) {
                    Debug.Warning("Purchase pending,need to check");
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Debug.Warning("Purchase cancel");
            // A cancel leaves BILING_RESPONSE_CODE holding whatever value it had before.
            InAppBillingBridge.getInstance().callJavascriptPurchaseComplete("canceled");
        } else {
            Debug.Warning("Pay result error,code=" + responseCode+"\nerrorMsg="+billingResult.getDebugMessage());
            // Builds code_message, then appends _orderId for each non-null purchase. For example,
            // code 6 with message "err" and one order "A1" gives "6_err_A1"; a second order "B2"
            // would make it "6_err_A1_B2".
            String orderInfo=String.valueOf(responseCode)+"_"+debugMessage;
            InAppBillingBridge.BILING_RESPONSE_CODE =orderInfo;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if(purchase!=null){
                        orderInfo+="_"+purchase.getOrderId();
                        InAppBillingBridge.BILING_RESPONSE_CODE =orderInfo;
                    }
                }
            }

            // The bridge's static field is already updated when this failure callback fires.
            InAppBillingBridge.getInstance().callJavascriptPurchaseComplete("failed");

        }
    };

    /**
     * Created once by initialize. It stays null if initialize got a null context or if the builder
     * threw.
     */
    private BillingClient mBillingClient;
    /**
     * Created with the no-arg constructor, so posted tasks run on the Looper of the thread that
     * constructed the plugin. Connection attempts, owned-purchase scans and consume retries are
     * all posted here.
     */
    private final Handler mHandler=new Handler();
    /**
     * Set true on an OK setup result. makePurchase, consume, queryAndDelivery and the TYPE_LOADALL
     * reply all check it before doing their work.
     */
    private boolean mIsSetupComplete=false;
    /**
     * One counter for the whole plugin, shared by every consumePuchase call rather than kept per
     * purchase.
     */
    private int mRetryTimes=0;
    /**
     * Used for preferences and the network check, and it is cast to Activity to launch billing
     * flows, so purchases need initialize to have received an Activity.
     */
    private Context context=null;

    /**
     * Drives connection state. A successful setup unlocks the plugin and restores owned purchases;
     * a disconnect schedules a new connection.
     */
    private final BillingClientStateListener billingClientStateListener=new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Debug.Warning("BillingClientStateListener\"onBillingSetupFinished:::\" + billingResult.getResponseCode() + \"  OK::\" + BillingClient." + "BillingResponseCode.OK");
            // Non-OK setup results fall through silently. mIsSetupComplete keeps its value and
            // this path schedules no retry.
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                Debug.Warning("onBillingSetupFinished OK");
                mIsSetupComplete = true;

                // JS is told setup is done before the owned-purchase scans, which are themselves
                // delayed 500 ms by queryAndPatchDelivery.
                InAppBillingBridge.getInstance().callJavascriptSteupComplete();

                //查询用户已经拥有的商品，验证补发游戏币
                queryAndPatchDelivery(BillingClient.ProductType.INAPP);
                // Subscriptions are scanned as well, so owned subscriptions also reach
                // purchaseSuccess with isPatchDelivery true.
                queryAndPatchDelivery(BillingClient.ProductType.SUBS);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            Debug.Warning("onBillingServiceDisconnected");
            // Reconnects through the same 500 ms delayed path used at startup. Repeated
            // disconnects are not counted or capped.
            connectionService();
        }
    };

    /**
     * Must run before the other public methods, since they use mBillingClient. A null context
     * returns early without building a client, and builder exceptions are only logged.
     */
    public void initialize(Context context)
    {
        if(context==null)
        {
            return;
        }
        this.context=context;
        Debug.Warning("InAppBillingPlugin initialize");
        try {
            // enablePendingPurchases lets the client deliver PENDING purchases, which
            // purchasesUpdatedListener only logs.
            mBillingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(purchasesUpdatedListener)
                    .build();
            connectionService();
        }catch (Exception e) {
            Debug.Warning("InAppBillingPlugin initialize exception:"+e.getMessage());
        }
    }

    /**
     * Checks readiness at call time and, if the client is not ready, posts startConnection to run
     * 500 ms later. Results arrive in billingClientStateListener.
     */
    private void connectionService()
    {
        if (!mBillingClient.isReady()) {
            Debug.Warning("BillingClient: Start connection...");
            mHandler.postDelayed(()-> {
                Debug.Warning("BillingClient:startConnection run");
                mBillingClient.startConnection(billingClientStateListener);
            }, 500);
        }
    }

    /**
     * Consumes one purchase by its token so the product can be bought again. On OK it resets the
     * retry counter, clears each product's pay record and notifies JS once per product id. Codes
     * other than ITEM_NOT_OWNED and ITEM_UNAVAILABLE make it re-post itself 5 s later while
     * mRetryTimes allows; those two codes are not retried.
     */
    private void consumePuchase(final Purchase purchase)
    {
        ConsumeParams.Builder params=ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
        mBillingClient.consumeAsync(params.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                final int responseCode = billingResult.getResponseCode();
                Debug.Warning("onConsumeResponse, code="+responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mRetryTimes=0;
                    Debug.Warning("onConsumeResponse, code=BillingResponseCode.OK");
                    final List<String> skuList=purchase.getProducts();
                    // A purchase listing no product ids is consumed without any JS notification.
                    if (!skuList.isEmpty()) {
                        for(int i=0;i<skuList.size();i++)
                        {
                            removePayRecord(skuList.get(i));
                            InAppBillingBridge.getInstance().callJavascriptConsumeComplete(skuList.get(i));
                        }
                    }
                } else {
                    Debug.Warning("onConsumeResponse: getDebugMessage = "+billingResult.getDebugMessage());
                    if(responseCode!=BillingClient.BillingResponseCode.ITEM_NOT_OWNED && responseCode!=BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    {
                        // Post-increment: counter values 0 through 4 pass, so up to five retries
                        // are made. The sixth failure stops, the counter stays above the cap, and
                        // later consume failures are not retried until an OK consume resets it.
                        if(mRetryTimes++<MAX_TIMES)
                        {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    consumePuchase(purchase);
                                }
                            }, 5000L);
                        }
                    }
                }
            }
        });
    }

    /**
     * Public trigger for the owned-purchase scan. Before setup completes it only logs.
     */
    public void queryAndDelivery()
    {
        if(mIsSetupComplete)
        {
            queryAndPatchDelivery(BillingClient.ProductType.INAPP);
            queryAndPatchDelivery(BillingClient.ProductType.SUBS);
        }else {
            Debug.Warning("queryAndDelivery mIsSetupComplete false");
        }
    }
    /**
     * Defers the scan 500 ms on mHandler instead of querying at once.
     */
    private void queryAndPatchDelivery(@BillingClient.ProductType String skuType)
    {
        Debug.Warning("queryAndPatchDelivery():"+skuType);
        mHandler.postDelayed(()->queryAndPatchDelivery_(skuType),500);
    }

    /**
     * Lists the purchases the account currently owns of the given type and passes each one to
     * purchaseSuccess with isPatchDelivery true. A non-OK result or an empty list does nothing.
     */
    private void queryAndPatchDelivery_(@BillingClient.ProductType String skuType)
    {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                Debug.Warning("queryAndPatchDelivery_queryPurchases: getResponseCode "+billingResult.getResponseCode());

                if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK && !list.isEmpty())
                {
                    for (Purchase purchase : list) {
                        Debug.Warning("queryPurchases: purchase = " + purchase);
                        purchaseSuccess(purchase, true);
                    }
                }
            }
        });
    }

    /**
     * Already-acknowledged purchases go straight to reporting. Others are acknowledged first and
     * reported only if the acknowledgement returns OK.
     */
    private void purchaseSuccess(Purchase purchase,boolean isPatchDelivery)
    {
        Debug.Warning("purchaseSuccess: sku = " + purchase.getOrderId()+", isPatchDelivery = "+isPatchDelivery);
        if(purchase.isAcknowledged())
        {
            purchaseComplete(purchase,isPatchDelivery);
        }else {
            acknowledgePurchase(purchase,isPatchDelivery);
        }
    }

    private void purchaseComplete(Purchase purchase,boolean isPatchDelivery)
    {
        Debug.Warning("purchaseComplete, isPatchDelivery = "+isPatchDelivery);
        JSONObject jsonObject = new JSONObject();
        try {
            final List<String> skuList = purchase.getProducts();
            if (!skuList.isEmpty()) {
                for (int i = 0; i < skuList.size(); i++) {
                    String sku = skuList.get(i);
                    String developerPayload=purchase.getDeveloperPayload();
                    // An empty payload from the purchase falls back to the stored pay record for
                    // that product. That record is the launch result string saved by
                    // querySkuDetails, or "" if none exists.
                    if(developerPayload.isEmpty())
                    {
                        developerPayload=getPayRecord(sku);
                    }
                    jsonObject.put("developerPayload", developerPayload);
                    // originalJson, signature and token are passed through unchanged, so the
                    // receiving side gets the store's raw purchase data alongside the product id.
                    jsonObject.put("originalJson", purchase.getOriginalJson());
                    jsonObject.put("signature", purchase.getSignature());
                    jsonObject.put("sku", sku);
                    jsonObject.put("token", purchase.getPurchaseToken());
                    jsonObject.put("orderId", purchase.getOrderId());
                    AccountIdentifiers accountIdentifiers=purchase.getAccountIdentifiers();
                    if(accountIdentifiers!=null)
                    {
                        Debug.Warning("purchaseComplete: 0:" + accountIdentifiers.getObfuscatedAccountId());
                        jsonObject.put("extra", accountIdentifiers.getObfuscatedAccountId());
                    }
                    Debug.Warning("purchaseComplete: 1:" + jsonObject);
                    Debug.Warning("purchaseComplete: 2:" + purchase.toString());
                    // Patch deliveries from owned-purchase scans and live purchases go to
                    // different bridge callbacks.
                    if(isPatchDelivery)
                    {
                        InAppBillingBridge.getInstance().callJavascriptPatchDelivery(jsonObject.toString());
                    }else {
                        InAppBillingBridge.getInstance().callJavascriptPurchaseComplete(jsonObject.toString());
                    }
                }
            }
        }catch (JSONException e) {
            Debug.Warning("purchaseComplete:" + e.getMessage());
            // A JSON failure is reported only for live purchases; a failed patch delivery is only
            // logged.
            if(!isPatchDelivery)
            {
                InAppBillingBridge.getInstance().callJavascriptPurchaseComplete("failed_iap_complete");
            }
        }
    }

    /**
     * Sends an acknowledge request with the purchase token once per product id in the purchase.
     * Each OK response calls purchaseComplete. A failure stores code_message_orderId in the bridge
     * field and reports "failed_iap_acknowledge" through the purchase-complete callback, even for
     * patch deliveries.
     */
    private void acknowledgePurchase(Purchase purchase,boolean isPatchDelivery)
    {
        final List<String> skuList = purchase.getProducts();
        if (!skuList.isEmpty()) {
            for (int i = 0; i < skuList.size(); i++) {
                String sku = skuList.get(i);
                String developerPayload=purchase.getDeveloperPayload();
                // The pay record is read here only for the log below; purchaseComplete reads it
                // again when it needs it.
                String payRecord=getPayRecord(sku);
                Debug.Warning("acknowledgePurchase, isPatchDelivery = "+isPatchDelivery);
                Debug.Warning("acknowledgePurchase, developerPayload 1 = "+developerPayload);
                Debug.Warning("acknowledgePurchase, developerPayload 2 = "+payRecord);
                AcknowledgePurchaseParams.Builder builder=AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener=new AcknowledgePurchaseResponseListener(){
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                    {
                        if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK)
                        {
                            Debug.Warning("Acknowledge purchase success");
                            purchaseComplete(purchase,isPatchDelivery);
                        }else {
                            Debug.Warning("Acknowledge purchase failed,code=" + billingResult.getResponseCode()+",\nerrorMsg="+billingResult.getDebugMessage());
                            InAppBillingBridge.BILING_RESPONSE_CODE=String.valueOf(billingResult.getResponseCode())+"_"+billingResult.getDebugMessage()+"_"+purchase.getOrderId();
                            InAppBillingBridge.getInstance().callJavascriptPurchaseComplete("failed_iap_acknowledge");
                        }
                    }
                };
                // The response comes back asynchronously, so purchaseComplete runs only after this
                // call returns.
                mBillingClient.acknowledgePurchase(builder.build(),acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Returns the stored record for the product id, or "" when there is no entry or no context.
     */
    private String getPayRecord(String productId)
    {
        if(context!=null)
        {
            SharedPreferences sharedPreferences= context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getString(productId,"");
        }
        return "";
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a following
     * getPayRecord in this process already sees the new value.
     */
    private void setPayRecord(String productId, String s)
    {
        if(context!=null)
        {
            SharedPreferences sharedPreferences= context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(productId,s).apply();
        }
    }
    /**
     * Called after a successful consume, so the next purchase of the product starts without a
     * stale record.
     */
    private void removePayRecord(String productId)
    {
        if(context!=null)
        {
            SharedPreferences sharedPreferences= context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().remove(productId).apply();
        }
    }
    /**
     * TYPE_LOADALL sends the product list to JS. The query runs whether or not setup is done, but
     * the reply is sent only once it is.
     */
    public void loadInappProduct(final String[] skuList)
    {
        // Arrays.asList wraps the caller's array without copying it.
        List<String> list = Arrays.asList(skuList);
        querySkuDetails(list, PurchaseModel.TYPE_LOADALL, BillingClient.ProductType.INAPP, "");
    }

    /**
     * Same as loadInappProduct, but queries subscription products.
     */
    public void loadSubsProduct(final String[] skuList)
    {
        List<String> list = Arrays.asList(skuList);
        querySkuDetails(list, PurchaseModel.TYPE_LOADALL, BillingClient.ProductType.SUBS, "");
    }

    /**
     * Checks the network, then setup, then feature support, in that order. It reports
     * "network_error", "iab_not_setup_complete" or "not_feature_type" to JS for the first check
     * that fails. When all pass, it looks up the product and launches the flow through
     * querySkuDetails with TYPE_PAY.
     */
    public void makePurchase(final String sku, final String extra)
    {
        Debug.Warning("makePurchase extraData: "+extra+",mIsSetupComplete: "+mIsSetupComplete);
        if(UtilsFunction.isNetworkConnected(context))
        {
            if(mIsSetupComplete)
            {
                String skuType;
                String feature;
                // Only these two fixed product ids are treated as subscriptions; every other id is
                // bought as in-app. consume repeats the same two ids, so keep both lists in step.
                if(Objects.equals(sku, "cc.dordaren.beastgo.subscription1") || Objects.equals(sku, "cc.dordaren.beastgo.subscription2")) {
                    skuType=BillingClient.ProductType.SUBS;
                    feature=BillingClient.FeatureType.SUBSCRIPTIONS;
                }else {
                    skuType=BillingClient.ProductType.INAPP;
                    feature="bbb";
                }

                BillingResult isFeatureSupportedResult=mBillingClient.isFeatureSupported(feature);
                Debug.Warning("pay: isFeatureSupported = "+isFeatureSupportedResult.getResponseCode());
                if (isFeatureSupportedResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The whole purchase continues asynchronously in the product-details callback;
                    // this method returns before any flow launches.
                    querySkuDetails(Collections.singletonList(sku), PurchaseModel.TYPE_PAY, skuType, extra);
                }else {
                    // Only the feature-check response code is stored, with no message or order id.
                    InAppBillingBridge.BILING_RESPONSE_CODE=""+isFeatureSupportedResult.getResponseCode();
                    InAppBillingBridge.getInstance().callJavascriptPurchaseComplete("not_feature_type");
                }
            }else {
                InAppBillingBridge.getInstance().callJavascriptPurchaseComplete("iab_not_setup_complete");
            }
        }else {
            InAppBillingBridge.getInstance().callJavascriptPurchaseComplete("network_error");
        }
    }

    /**
     * Consumes owned purchases that include the given product id, and does nothing before setup
     * completes. The product type comes from the same two-id rule as makePurchase.
     */
    public void consume(final String sku)
    {
        if(mIsSetupComplete)
        {
            String skuType;
            if(Objects.equals(sku, "cc.dordaren.beastgo.subscription1") || Objects.equals(sku, "cc.dordaren.beastgo.subscription2")) {
                skuType=BillingClient.ProductType.SUBS;
            }else {
                skuType=BillingClient.ProductType.INAPP;
            }
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                    Debug.Warning("consumequeryPurchases: getResponseCode ");

                    // A non-OK result or no owned purchases of that type ends silently, with no JS
                    // callback.
                    if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && !list.isEmpty())
                    {
                        for (Purchase purchase : list) {
                            Debug.Warning("queryPurchases: purchase = " + purchase);
                            List<String> skus=purchase.getProducts();
                            for(String strSku:skus)
                            {
                                // break only leaves the product-id loop, so every owned purchase
                                // listing this id is consumed, each once.
                                if(strSku.equals(sku))
                                {
                                    consumePuchase(purchase);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The type argument selects the work: TYPE_NONE posts a product map to skusWithSkuDetails,
     * TYPE_LOADALL sends a JSON array to JS, and TYPE_PAY launches one billing flow per returned
     * product. Other values do nothing. A null client skips the query silently, and a non-OK
     * result is only logged.
     */
    public void querySkuDetails(List<String> skuList, final int type,@BillingClient.ProductType String skuType, String extraData) {

        Debug.Warning("querySkuDetails:"+extraData+",type:"+type);

        // Each requested id becomes a product entry tagged with the same type. Any type other than
        // SUBS is queried as INAPP.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        if(Objects.equals(skuType, BillingClient.ProductType.SUBS)) {
            for (int i = 0; i < skuList.size(); i++) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuList.get(i)).setProductType(BillingClient.ProductType.SUBS).build());
            }

        }else {
            for (int i = 0; i < skuList.size(); i++) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuList.get(i)).setProductType(BillingClient.ProductType.INAPP).build());
            }
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();

        // With a null client no query is made and no callback reaches JS.
        if (mBillingClient != null) {
            mBillingClient.queryProductDetailsAsync(
                    params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            final int responseCode = billingResult.getResponseCode();
                            final String debugMessage = billingResult.getDebugMessage();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                // TYPE_NONE builds a map keyed by product id, where a repeated id
                                // keeps the last entry, and posts it. The count comparison below
                                // only logs ids missing from the response.
                                if(type==PurchaseModel.TYPE_NONE)
                                {
                                    Debug.Warning("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                    final int expectedSkuDetailsCount = skuList.size();
                                    Map<String, ProductDetails> newMap = new HashMap<>();
                                    for (ProductDetails skuDetails : list) {
                                        newMap.put(skuDetails.getProductId(), skuDetails);
                                        Debug.Warning("skuDetails:"+skuDetails.toString());
                                    }
                                    skusWithSkuDetails.postValue(newMap);
                                    final int foundSkuDetailsCount = newMap.size();
                                    if(foundSkuDetailsCount==expectedSkuDetailsCount)
                                    {
                                        Debug.Warning("onSkuDetailsResponse: Found " + foundSkuDetailsCount + " SkuDetails");
                                    }else {
                                        Debug.Warning("onSkuDetailsResponse: Expected " + expectedSkuDetailsCount
                                                + ", Found " + foundSkuDetailsCount
                                                + " SkuDetails. " +
                                                "Check to see if the SKUs you requested are " +
                                                "correctly published in the Google Play Console.");
                                    }
                                }else if(type==PurchaseModel.TYPE_PAY)
                                {
                                    Debug.Warning("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                    Debug.Warning("skuDetails:"+list.toString());
                                    final int expectedSkuDetailsCount = skuList.size();
                                    // Subscriptions need an offer token; the first offer returned
                                    // for the product is used.
                                    if(Objects.equals(skuType, BillingClient.ProductType.SUBS))
                                    {
                                        Debug.Warning("skuDetails:subs");
                                        for (ProductDetails skuDetails : list) {
                                            Debug.Warning("skuDetails:"+skuDetails.toString());

                                            ImmutableList productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(skuDetails)
                                                            .setOfferToken(skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                                            .build()
                                            );
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() .setProductDetailsParamsList(productDetailsParamsList) .setObfuscatedAccountId(extraData) .build();

                                            Debug.Warning("setObfuscatedAccountId:"+extraData);
                                            // launchBillingFlow needs an Activity, hence the cast
                                            // of the stored context. The purchase result arrives
                                            // later in purchasesUpdatedListener.
                                            BillingResult launchResult = mBillingClient.launchBillingFlow((Activity) context, billingFlowParams);
                                            if (launchResult.getResponseCode() ==BillingClient.BillingResponseCode.OK){
                                                Debug.Warning("成功启动google支付, extraData = " + launchResult.toString());
                                                InAppBillingBridge.getInstance().callJavascriptPurchaseStart();
                                                // Stores the launch result's string form under the
                                                // product id. purchaseComplete uses it when the
                                                // purchase carries no developer payload.
                                                setPayRecord(skuDetails.getProductId(),launchResult.toString());
                                            }
                                            else {
                                                Debug.Warning("LaunchBillingFlow Fail,code=" + launchResult.getResponseCode());
                                                // An already-owned item is not reported as failed.
                                                // Instead, a scan of owned purchases of this type is
                                                // scheduled, so the owned purchase reaches JS as a
                                                // patch delivery.
                                                if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                                    queryAndPatchDelivery(skuType);
                                                }
                                            }
                                        }
                                    }else {
                                        // In-app products launch without an offer token; otherwise
                                        // this loop matches the subscription branch step for step.
                                        for (ProductDetails skuDetails : list) {
                                            Debug.Warning("skuDetails:"+skuDetails.toString());

                                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                            productDetailsParamsList.add(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(skuDetails)
                                                            .build()
                                            );
                                            Debug.Warning("setObfuscatedAccountId:"+extraData);
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() .setProductDetailsParamsList(productDetailsParamsList) .setObfuscatedAccountId(extraData) .build();
                                            BillingResult launchResult = mBillingClient.launchBillingFlow((Activity) context, billingFlowParams);
                                            if (launchResult.getResponseCode() ==BillingClient.BillingResponseCode.OK){
                                                Debug.Warning("成功启动google支付, extraData = " + launchResult.toString());
                                                InAppBillingBridge.getInstance().callJavascriptPurchaseStart();
                                                setPayRecord(skuDetails.getProductId(),launchResult.toString());
                                            }
                                            else {
                                                Debug.Warning("LaunchBillingFlow Fail,code=" + launchResult.getResponseCode());
                                                if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                                    queryAndPatchDelivery(skuType);
                                                }
                                            }
                                        }
                                    }
                                    // The counts are compared only for logging; requested ids
                                    // missing from the response get no callback.
                                    final int foundSkuDetailsCount = list.size();
                                    if(foundSkuDetailsCount==expectedSkuDetailsCount)
                                    {
                                        Debug.Warning("onSkuDetailsResponse: Found " + foundSkuDetailsCount + " SkuDetails");
                                    }else {
                                        Debug.Warning("onSkuDetailsResponse: Expected " + expectedSkuDetailsCount
                                                + ", Found " + foundSkuDetailsCount
                                                + " SkuDetails. " +
                                                "Check to see if the SKUs you requested are " +
                                                "correctly published in the Google Play Console.");
                                    }
                                }
                                else if(type==PurchaseModel.TYPE_LOADALL)
                                {
                                    Debug.Warning("loadProductList mIsSetupComplete = "+mIsSetupComplete);

                                    // Results arriving before setup completes are dropped, so that
                                    // query sends JS no product list.
                                    if(mIsSetupComplete)
                                    {
                                        Debug.Warning("querySkuDetailsAsync successful.");
                                        JSONArray arr = new JSONArray();

                                        for (ProductDetails details : list) {
                                            Debug.Warning("skuDetails:"+details.toString());
                                            JSONObject obj = new JSONObject();

                                            try {
                                                String oneTimePurchasePrice="";
                                                String priceCurrencyCode="";
                                                String priceAmount="";

                                                if (Objects.equals(skuType, BillingClient.ProductType.SUBS)) {
                                                    // the last pricing phase of the last offer wins
                                                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = details.getSubscriptionOfferDetails();
                                                    // Null offers, pricing phases or phase lists are
                                                    // skipped. If nothing is found, the three values
                                                    // stay "".
                                                    if (subscriptionOfferDetails != null) {
                                                        for (int x = 0; x < subscriptionOfferDetails.size(); x++) {
                                                            ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(x);
                                                            if (offerDetails != null && offerDetails.getPricingPhases() != null) {
                                                                List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                                                                if (pricingPhases != null) {
                                                                    for (int j = 0; j < pricingPhases.size(); j++) {
                                                                        ProductDetails.PricingPhase pricingPhase = pricingPhases.get(j);
                                                                        // For example, with a free-trial phase followed by a
                                                                        // paid phase, the paid phase's price, currency and
                                                                        // amount remain after the loop.
                                                                        oneTimePurchasePrice=pricingPhase.getFormattedPrice();
                                                                        Debug.Warning("p:"+ oneTimePurchasePrice);
                                                                        priceCurrencyCode=pricingPhase.getPriceCurrencyCode();
                                                                        // Micros are divided by one million: 990000 micros
                                                                        // gives 0.99, sent as the string "0.99".
                                                                        priceAmount=Double.toString(pricingPhase.getPriceAmountMicros()*1.0/1000000);
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                                else {
                                                    // In-app prices come from the product's single
                                                    // one-time offer.
                                                    oneTimePurchasePrice = Objects.requireNonNull(details.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                                                    priceCurrencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                    priceAmount=Double.toString(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros()*1.0/1000000);
                                                }

                                                Currency currency=Currency.getInstance(priceCurrencyCode);
                                                // getSymbol uses the default locale, so "USD" can
                                                // come out as "$" or "US$" depending on the device.
                                                String priceDollar=currency.getSymbol();

                                                obj.put("description", details.getDescription());
                                                obj.put("price", oneTimePurchasePrice);
                                                obj.put("sku", details.getProductId());
                                                obj.put("title", details.getTitle());
                                                obj.put("type", details.getProductType());
                                                obj.put("priceNum", priceAmount);
                                                obj.put("priceDollar",priceDollar);
                                                obj.put("priceCurrencyCode",priceCurrencyCode);

                                                arr.put(obj);
                                            } catch (JSONException e) {
                                                // A JSON error drops only this product from the
                                                // array; the other products are still sent.
                                                Debug.Warning(e.getMessage());
                                            }
                                        }
                                        String productsJson = arr.toString();
                                        Debug.Warning("query products return -> " + productsJson);
                                        // An empty response still sends "[]".
                                        InAppBillingBridge.getInstance().callJavascriptLoadProductsComplete(productsJson);
                                    }
                                }
                            } else {
                                // Non-OK product queries are only logged, so JS gets no reply for
                                // a failed TYPE_LOADALL or TYPE_PAY query.
                                Debug.Warning("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            }
                        }
                    }
            );

        }
    }

    /**
     * Closes the billing connection when the host goes away, but only if the client is currently
     * ready.
     */
    public void onDestroy()
    {
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }
}
