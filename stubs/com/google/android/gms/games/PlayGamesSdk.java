// Stand-in for the Google Play Games SDK v2 (not served on Maven Central; sign-in needs Google
// Play services).
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.i("PlayGamesSdk", "initialized for " + context.getPackageName());
    }
}
