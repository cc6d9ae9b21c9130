// Stand-in for the Google Play Games SDK v2: no player is signed in until a test's own call puts a
// player's account on the device; signIn then signs that player in.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    static volatile Player deviceAccount;
    static volatile boolean signedIn;

    /** A player's account is on this device (null: none, sign-in fails). */
    public static void setDeviceAccount(Player player) {
        deviceAccount = player;
        signedIn = false;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
