package com.unity3d.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookBridge;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.ta.TaBridge;
import com.quadarix.proxysdkandroidlibrary.tradplus.TradPlusBridge;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the tests: what the system creates at start, and a wait that runs the
 * main looper while the bridges' worker threads finish.
 */
public final class TestHost {
    private TestHost() {
    }

    /** Providers and permissions as Android gives them, then the launcher activity, resumed. */
    public static ActivityController<UnityPlayerActivity> startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN));
    }

    public static ActivityController<UnityPlayerActivity> startApp(Intent intent) {
        resetBridges();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.dordaren.board.beastgo.FacebookInitProvider");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dordaren.board.beastgo.firebaseinitprovider");
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    /** A new process: the bridges' singletons, the Firebase apps and FileProvider's cache start empty. */
    private static void resetBridges() {
        try {
            for (Class<?> bridge : new Class<?>[] {UtilsFunction.class, FacebookBridge.class, FirebaseBridge.class,
                    InAppBillingBridge.class, TradPlusBridge.class, TaBridge.class}) {
                staticField(bridge, "instance").set(null, null);
            }
            ((List<?>) staticField(FirebaseApp.class, "apps").get(null)).clear();
            ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Whether a log line with this tag contains the text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until no other thread still runs one of the bridges' lambdas; fails after five seconds. */
    public static void waitForBridgeThreadsToEnd() {
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.quadarix.proxysdkandroidlibrary.")
                        && frame.getMethodName().startsWith("lambda$"))));
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
