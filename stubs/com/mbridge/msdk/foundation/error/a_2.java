// Stand-in for the ad network's reward video SDK (not served): makes a load error.
package com.mbridge.msdk.foundation.error;

public class a_2 {
    public static b a(int code, String message) {
        return new b(code, message, "");
    }
}
