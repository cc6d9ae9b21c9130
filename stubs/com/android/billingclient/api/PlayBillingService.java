// Stand-in for Google Play Billing (the Play Store's billing service is not here): the store's side. It holds the catalogue that a
// test or try sets and the owned purchases; a launched flow stays unpaid until a test's own call
// ends it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PlayBillingService {
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Set<String> unsupportedFeatures = new HashSet<>();
    private static int consumeResponseCode = BillingClient.BillingResponseCode.OK;
    private static PurchasesUpdatedListener flowListener;
    private static BillingFlowParams flowParams;
    private static int orderCount = 0;

    /** Puts a product, given as Play's product JSON, in the catalogue. */
    public static synchronized void addProduct(String productDetailsJson) throws JSONException {
        ProductDetails details = new ProductDetails(productDetailsJson);
        catalogue.put(details.getProductId(), details);
    }

    public static synchronized void setFeatureSupported(String feature, boolean supported) {
        if (supported) {
            unsupportedFeatures.remove(feature);
        } else {
            unsupportedFeatures.add(feature);
        }
    }

    /** What the store answers to consume requests; OK consumes. */
    public static synchronized void setConsumeResponseCode(int responseCode) {
        consumeResponseCode = responseCode;
    }

    /** Ends the open flow: OK pays for it, any other code ends it with that code. */
    public static void finishFlow(int responseCode) throws JSONException {
        PurchasesUpdatedListener listener;
        List<Purchase> purchases = null;
        synchronized (PlayBillingService.class) {
            listener = flowListener;
            if (listener == null) {
                return;
            }
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.0000-" + (++orderCount));
                json.put("productIds", new JSONArray().put(flowParams.productDetailsParamsList.get(0).productDetails.getProductId()));
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("acknowledged", false);
                json.putOpt("obfuscatedAccountId", flowParams.obfuscatedAccountId);
                // The signature is always empty here, while Play signs each purchase's JSON.
                Purchase purchase = new Purchase(json.toString(), "");
                owned.put(purchase.getPurchaseToken(), purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
            }
            flowListener = null;
            flowParams = null;
        }
        listener.onPurchasesUpdated(new BillingResult(responseCode, ""), purchases);
    }

    static synchronized boolean isFeatureSupported(String feature) {
        return !unsupportedFeatures.contains(feature);
    }

    static synchronized List<ProductDetails> findProducts(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : products) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            ProductDetails details = catalogue.get(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(productType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    static synchronized BillingResult openFlow(PurchasesUpdatedListener listener, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        flowListener = listener;
        flowParams = params;
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized BillingResult acknowledge(String purchaseToken) {
        Purchase purchase = owned.get(purchaseToken);
        if (purchase == null) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        }
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            owned.put(purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
            return new BillingResult(BillingClient.BillingResponseCode.OK, "");
        } catch (JSONException e) {
            return new BillingResult(BillingClient.BillingResponseCode.ERROR, e.getMessage());
        }
    }

    static synchronized BillingResult consume(String purchaseToken) {
        if (consumeResponseCode != BillingClient.BillingResponseCode.OK) {
            return new BillingResult(consumeResponseCode, "Consume failed.");
        }
        if (owned.remove(purchaseToken) == null) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        }
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }
}
