package com.quadarix.proxysdkandroidlibrary.tradplus;

/**
 * Receives TradPlusBridge ad events on the application's handler.
 */
public interface TradPlusListener {
    void loadAdSuccCallback(String ecpm);
    void loadAdFailCallback();
    void adEcpmCallback(String ecpm);
    void clickAdCallback(String channelName);
    void adRewardCallback();
    void closeAdCallback();
}
