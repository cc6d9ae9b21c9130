package com.quadarix.proxysdkandroidlibrary.core;

/**
 * Receives UtilsFunction and network state results. Set once through UtilsFunction.setListener.
 */
public interface NativeToolListener {
    void halfwayLink(String url);
    void netStateChange(String state);
}
