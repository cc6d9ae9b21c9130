/*
 * Callbacks through which FacebookBridge hands login, request-id and share result strings back.
 */
package com.quadarix.proxysdkandroidlibrary.facebook;

public interface FacebookListener {

    void loginCallback(String data);

    void getRequestIdCallback(String data);

    void shareCallback(String data);

}
