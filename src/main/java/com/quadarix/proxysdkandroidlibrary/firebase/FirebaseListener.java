/*
 * Receives push tokens, remote config JSON or "failed", and sign-in display names.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

public interface FirebaseListener {
    void registerCallback(String token);
    void remoteConfigCallback(String remoteDataStr);
    void googleLoginCallback(String data);
}
