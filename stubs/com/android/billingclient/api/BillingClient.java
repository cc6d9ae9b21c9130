// Stand-in for Google Play Billing (the Play Store's billing service is not here): the client side; every call is answered at once by PlayBillingService.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, and build() accepts a missing listener, unlike the
     * library, whose builder throws IllegalArgumentException without a purchases-updated listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK at once on the calling thread and never calls onBillingServiceDisconnected,
     * unlike the library, which binds to the Play Store service and answers asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult connection() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected");
    }

    public BillingResult isFeatureSupported(String feature) {
        return PlayBillingService.isFeatureSupported(feature) ? connection()
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(connection(), PlayBillingService.findProducts(params.productList));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(connection(), PlayBillingService.ownedPurchases(params.productType));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return ready ? PlayBillingService.openFlow(purchasesUpdatedListener, params) : connection();
    }

    /**
     * Unlike the library, this does not check the connection, so it reaches PlayBillingService
     * even after endConnection.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(PlayBillingService.acknowledge(params.purchaseToken));
    }

    /**
     * Also skips the connection check, unlike the library, which answers SERVICE_DISCONNECTED when
     * the client is not ready.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(PlayBillingService.consume(params.purchaseToken), params.purchaseToken);
    }
}
