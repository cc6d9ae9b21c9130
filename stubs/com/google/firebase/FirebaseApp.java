// Stand-in for Firebase's app registry (Firebase needs Google Play services): the default app is
// made from the app's google_app_id resource, as Firebase's init provider does at start.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> apps = new ArrayList<>();
    private final Context applicationContext;
    private final String applicationId;

    private FirebaseApp(Context applicationContext, String applicationId) {
        this.applicationContext = applicationContext;
        this.applicationId = applicationId;
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (apps) {
            return new ArrayList<>(apps);
        }
    }

    /** Returns the default app, made on the first call; null when the app has no Firebase settings. */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (apps) {
            if (!apps.isEmpty()) {
                return apps.get(0);
            }
            Context app = context.getApplicationContext();
            int id = app.getResources().getIdentifier("google_app_id", "string", app.getPackageName());
            if (id == 0) {
                return null;
            }
            FirebaseApp firebaseApp = new FirebaseApp(app, app.getString(id));
            apps.add(firebaseApp);
            return firebaseApp;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (apps) {
            if (apps.isEmpty()) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
            return apps.get(0);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
