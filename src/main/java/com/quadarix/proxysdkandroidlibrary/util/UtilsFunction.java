/*
 * Answers device and app queries for the game side: package presence, version, device id, channel,
 * language, time zone, MAC address, and the push and deeplink data kept by GameApplication. It
 * also opens a Play Store listing, copies text to the clipboard and hands links to a
 * NativeToolListener, the last two on short-lived Looper threads. A single instance holds the
 * listener, and several queries return a default value instead of failing.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.quadarix.proxysdkandroidlibrary.core.GetMacFunction;
import com.quadarix.proxysdkandroidlibrary.core.NativeToolListener;
import com.unity3d.player.GameApplication;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class UtilsFunction {
    private static UtilsFunction instance;
    public static int REQUEST_MEDIA_SCREENSHOT = 257;
    public NativeToolListener nativeToolListener = null;

    public boolean isSetListener() {
        return this.nativeToolListener != null;
    }

    /**
     * Keeps the first non-null listener, and later calls are ignored once one is set.
     */
    public void setListener(NativeToolListener listener) {
        if (nativeToolListener == null)
            this.nativeToolListener = listener;
    }


    public static UtilsFunction getInstance() {
        if (instance == null) {
            instance = new UtilsFunction();
        }
        return instance;
    }


    public static boolean isNetworkConnected(Context context) {
        return NetworkFunction.isNetworkConnected(context);
    }

    /**
     * Null or empty names return false without a lookup. Any exception from the lookup, such as
     * NameNotFoundException for an uninstalled package, also returns false.
     */
    public boolean checkPackageExist(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Falls back to "1.0.0" when context is null or this package cannot be found.
     */
    public String getAppVersion(Context context) {
        String appVersion = "1.0.0";
        if (null != context) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appVersion = "1.0.0";
            }
        }

        return appVersion;
    }

    /**
     * ANDROID_ID is returned as is, with null mapped to "".
     */
    public String getUDID(Context context) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid == null) {
            udid = "";
        }
        return udid;
    }

    /**
     * Reads the CHANNEL meta-data entry and trims it, so " abc " becomes "abc". A failure,
     * including an absent meta-data bundle, is logged and gives "google", as does a missing or
     * non-string value. A blank value stays "" instead of falling back.
     */
    public String getChannelId(Context context) {
        String channelId = null;
        if (null != context) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channelId = appInfo.metaData.getString("CHANNEL");
                if (null != channelId) {
                    channelId = channelId.trim();
                }
            } catch (Exception e) {
                Debug.Log(e.getMessage());
            }
        }

        return channelId == null ? "google" : channelId;
    }

    /**
     * Returns "language,country,CODE" for the first configured locale, and only CODE is adjusted.
     * Script Hant gives TW and Hans gives ZH, in becomes ID and nb becomes NO; otherwise CODE is
     * the language upper-cased. For example, zh_TW_#Hant gives "zh,TW,TW" and en_US gives
     * "en,US,EN". getLocales needs API level 24.
     */
    public String getSystemLanguage(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        Locale locale = cfg.getLocales().get(0);

        String gameLanguage = locale.getLanguage();

        String strDev = locale.toString();
        if (strDev != null && !strDev.isEmpty()) {
            strDev = strDev.toLowerCase();
            if (strDev.contains("hant")) {
                gameLanguage = "TW";
            } else if (strDev.contains("hans")) {
                gameLanguage = "ZH";
            }
        }

        if (gameLanguage.toUpperCase().equals("IN")) {
            gameLanguage = "ID";
        }
        if (gameLanguage.toUpperCase().equals("NB")) {
            gameLanguage = "NO";
        }

        gameLanguage = locale.getLanguage() + "," + locale.getCountry() + "," + gameLanguage.toUpperCase();
        return gameLanguage;
    }


    public String getTimeZone(Context context) {


        // Whole hours of the raw UTC offset, as a signed integer string
        int minutes = TimeZone.getDefault().getRawOffset() / 60000;
        char sign;
        if (minutes < 0) {
            sign = '-';
            minutes = -minutes;
        } else {
            sign = ' ';
        }
        // The sign is a space for zero or positive offsets, so trim removes it. UTC+5:30 is 330
        // minutes and gives " 05", then "05", then "5" after parsing. UTC-3:30 gives "-03" and
        // then "-3", dropping the half hour. Daylight saving is not part of the raw offset.
        StringBuilder sb = new StringBuilder(9);
        appendNumber(sb.append(sign), 2, minutes / 60);

        String value = sb.toString().trim();
        if (value == null || value == "") {
            value = "0";
        } else {
            value = String.valueOf(Integer.parseInt(value));
        }

        return value;
    }

    /**
     * Left-pads value with zeros to count digits without cutting longer numbers: with count 2, 5
     * becomes "05" and 12 stays "12".
     */
    private static void appendNumber(StringBuilder sb, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            sb.append('0');
        }
        sb.append(string);
    }

    /**
     * The authority string must match a FileProvider declared in the app manifest, and the file
     * must lie under one of its configured paths, or getUriForFile throws
     * IllegalArgumentException.
     */
    public static Uri getFileUri(Context ctx, File responseScreenshotFile) {
        return FileProvider.getUriForFile(ctx, "com.dordaren.beastgo.fileProvider",
                responseScreenshotFile);
    }

    /**
     * A null result is mapped to "".
     */
    public String getMacAddress(Context context) {
        String mac = GetMacFunction.apply(context);

        if (mac == null)
            mac = "";

        return mac;
    }

    /**
     * This method and getDeeplinkData return GameApplication's fields as stored, with no default
     * applied.
     */
    public String getPushData() {
        return GameApplication.getInstance().pushData;
    }

    public String getDeeplinkData() {
        return GameApplication.getInstance().deeplinkData;
    }

    /**
     * Runs the listener on a new thread with its own Looper, so it can create Handlers there.
     * The looper is quit after the call, so Looper.loop only handles the messages already due.
     */
    public void halfwayLink(String url) {
        new Thread(() -> {
            Looper.prepare();
            Debug.Log("halfwayLink 0:" + url);
            // Without a listener, the link is only logged.
            if (nativeToolListener != null) {
                Debug.Log("halfwayLink 1:" + url);
                nativeToolListener.halfwayLink(url);
            }
            // Quitting before loop lets loop return once pending messages are handled. Without it,
            // the thread would block in loop forever.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }


    /**
     * Targets the Play Store app through a market link first. If starting it throws, as when that
     * app is missing, the same listing opens as a web page in any handler. NEW_TASK is needed
     * because context may not be an Activity. The fallback start is not in a try, so its exception
     * reaches the caller.
     */
    public void openGooglePlay(Context context, String packgname) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packgname);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packgname);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The try only covers starting the thread. Exceptions inside the thread are not caught here.
     * The clipboard is written from a fresh Looper thread that ends after the copy.
     */
    public void copyText(Context context, String text){
        try{
            new Thread(() -> {
                Looper.prepare();
                Debug.Log("copyText:" + text);

                // The application context supplies the clipboard service, and the clip is created
                // with no label.
                ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);

                Looper.myLooper().quitSafely();
                Looper.loop();
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void callJavascriptScreenshot() {
    }

    public static boolean startScreenshot(int resultCode, Intent data) {
        return true;
    }
}
