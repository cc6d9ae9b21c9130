// Stand-in for Firebase Remote Config (needs Google's servers): the server side holds what a test
// or try publishes; a fetch with nothing published fails, otherwise it activates those values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> serverValues = new HashMap<>();
    private final Map<String, FirebaseRemoteConfigValue> activeValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Publishes a template on the server side; an empty map removes it. */
    public static void publishServerValues(Map<String, String> values) {
        synchronized (serverValues) {
            serverValues.clear();
            serverValues.putAll(values);
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        synchronized (serverValues) {
            if (serverValues.isEmpty()) {
                return Tasks.forException(new Exception("Fetch failed: no template on the server"));
            }
            synchronized (activeValues) {
                activeValues.clear();
                for (Map.Entry<String, String> entry : serverValues.entrySet()) {
                    String value = entry.getValue();
                    activeValues.put(entry.getKey(), () -> value);
                }
            }
            return Tasks.forResult(true);
        }
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        synchronized (activeValues) {
            return new HashMap<>(activeValues);
        }
    }
}
