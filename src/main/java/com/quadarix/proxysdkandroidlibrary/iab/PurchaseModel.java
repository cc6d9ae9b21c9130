/*
 * Defines integer codes for purchase request types: none, load-all and pay.
 */
package com.quadarix.proxysdkandroidlibrary.iab;

public class PurchaseModel {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LOADALL = 1;
    public static final int TYPE_PAY = 2;
}
