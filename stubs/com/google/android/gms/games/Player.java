// Stand-in for the Google Play Games SDK v2 player.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
