// Stand-in for the Google Play Games SDK v2 players client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.signedIn) {
            return Tasks.forException(new Exception("Not signed in"));
        }
        return Tasks.forResult(PlayGames.deviceAccount);
    }
}
