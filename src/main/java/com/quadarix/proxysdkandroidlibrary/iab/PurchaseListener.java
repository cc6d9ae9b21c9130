/*
 * Callbacks for billing events: setup, purchase start and result, product list, patch delivery and
 * consume completion.
 */
package com.quadarix.proxysdkandroidlibrary.iab;

public interface PurchaseListener {
    public void setupCompleteCallback();
    public void purchaseStartCallback();
    public void purchaseCompleteCallback(String msg);
    public void loadProductCompleteCallback(String msg);
    public void patchDeliveryCallback(String msg);
    public void consumeCompleteCallback(String msg);
}
