// Stand-in for the ad network's reward video SDK (not served): its log.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public class q0 {
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
