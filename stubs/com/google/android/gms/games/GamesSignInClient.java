// Stand-in for the Google Play Games SDK v2 sign-in client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn));
    }

    /**
     * Signs in at once, with no sign-in screen, unlike Play Games.
     */
    public Task<AuthenticationResult> signIn() {
        if (PlayGames.deviceAccount == null) {
            return Tasks.forException(new Exception("Sign-in failed: no Google account on this device"));
        }
        PlayGames.signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
