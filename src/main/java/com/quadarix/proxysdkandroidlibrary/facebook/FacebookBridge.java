/*
 * Routes Facebook work from the game to a single lazily built FacebookPlugin, and routes results
 * back to one registered FacebookListener. Almost every public call starts its own thread,
 * prepares a Looper on it, makes one plugin or listener call and lets the thread end. Callers
 * therefore return at once, and results reach the listener on background threads, not on the
 * caller's thread. track turns an event type and a JSON string of arguments into the matching
 * typed plugin call, filling absent keys with empty strings or zero. The state shared across
 * threads is the singleton, the plugin and the listener, and the listener must be set before
 * results can be delivered.
 */
package com.quadarix.proxysdkandroidlibrary.facebook;

import android.content.Context;
import android.os.Looper;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

import org.json.JSONObject;

public class FacebookBridge {

    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static FacebookBridge instance;

    /**
     * Built lazily by getPlugin; it is package-private, so classes in this package can read or
     * replace it directly.
     */
    FacebookPlugin plugin = null;

    /**
     * Holds the first listener passed to setFacebookListener; login, request-id and share results
     * go to it.
     */
    private FacebookListener facebookListener = null;

    /**
     * Creates the shared bridge on the first call and returns that same object on every later
     * call.
     */
    public static FacebookBridge getInstance() {
        if(instance == null) {
            instance = new FacebookBridge();
        }
        return instance;
    }

    /**
     * Synchronized because the worker threads started below all call this, possibly at the same
     * time; the lock makes them create and share one plugin instead of each building its own.
     */
    public synchronized FacebookPlugin getPlugin() {
        if (plugin == null) {
            plugin = new FacebookPlugin();
        }
        return plugin;
    }

    /**
     * Only the first non-null listener is kept: once one is set, later calls are ignored, so
     * replacing it means changing the field directly. Passing null while none is set leaves it
     * unset.
     */
    public void setFacebookListener(FacebookListener facebookListener) {
        if(this.facebookListener == null) {
            this.facebookListener = facebookListener;
        }
    }

    /**
     * Lets callers check whether results from the callJavascript methods will reach anyone,
     * because without a listener those methods only log.
     */
    public boolean isSetFacebookListener() {
        return facebookListener != null;
    }

    /**
     * Each call starts a new thread. Looper.prepare() gives that thread a message queue, so code
     * in the plugin call that needs a Looper on the current thread finds one. The looper is quit
     * once the plugin call returns, so Looper.loop() only handles the messages already due and the
     * thread ends.
     */
    public void getRequestId(final Context context) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            // getPlugin() runs on the worker thread, so the plugin may be created first here
            // rather than on the caller's thread.
            if (getPlugin() != null) {
                getPlugin().getRequestId(context);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * Returns before the login has run; this method reports nothing about the login's outcome.
     */
    public void login(final Context context) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().login(context);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * Uses the same one-shot thread pattern as getRequestId, but passes no Context to the plugin.
     */
    public void logout() {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().logout();
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * This method and the other share methods below pass the content string to the plugin
     * unchanged and do no checks of their own.
     */
    public void share(final Context context, final String shareContent) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().share(context, shareContent);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    public void shareByMessenger(final Context context, final String shareContent) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().shareByMessenger(context, shareContent);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    public void shareByFacebook(final Context context, final String shareContent) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().shareByFacebook(context, shareContent);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * These parameters are not declared final, but the lambda can still capture them because they
     * are never reassigned; reassigning one here would stop the lambda compiling.
     */
    public void shareBySystem(Context context, String shareContent) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().shareBySystem(context, shareContent);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * No content argument is passed; the plugin call gets only the Context.
     */
    public void shareImageByMessenger(final Context context) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().shareImageByMessenger(context);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * The id is handed to the plugin as given; null or empty ids are not filtered here.
     */
    public void deleteRequestId(final String requestId) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().deleteRequestId(requestId);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * data is forwarded to the plugin's phoneShare without being parsed.
     */
    public void phoneShare(final Context context, final String data) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            if (getPlugin() != null) {
                getPlugin().phoneShare(context, data);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * Unlike the other plugin calls, this runs on the caller's thread. It turns the plugin's
     * boolean into 1 for logged in and 0 otherwise, and also returns 0 when no plugin is
     * available.
     */
    public int isFacebookLogined() {
        boolean isLogined = false;
        FacebookPlugin facebook = getPlugin();
        if(facebook != null) {
            isLogined = facebook.isFacebookLogined();
        }
        if(isLogined) {
            return 1;
        }
        return 0;
    }

    /**
     * Delivers a login result to the listener on a new thread, and the success flag is not read.
     * result must not be null, because isEmpty is called on it. An empty result reaches the
     * listener as "failed", so loginCallback always receives a non-empty string.
     */
    public void callJavascriptLogin(final String result, boolean success) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            Debug.Log("loginCallback: "+result);
            // With no listener set, the result is only logged.
            if(facebookListener != null) {
                if(result.isEmpty()) {
                    facebookListener.loginCallback("failed");
                }else {
                    facebookListener.loginCallback(result);
                }
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * Only logs the result; nothing is forwarded, and the listener interface has no invite
     * callback.
     */
    public void callJavascriptInvite(final String result, boolean success) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            Debug.Log("sendInvitesCallback: "+result);
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * Forwards the result unchanged, empty strings included, unlike callJavascriptLogin.
     */
    public void callJavascriptGetRequestId(final String result, boolean success) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            Debug.Log("getRequestIdCallback: "+result);
            if(facebookListener != null) {
                facebookListener.getRequestIdCallback(result);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * Forwards the share result to shareCallback unchanged when a listener is set; otherwise it is
     * only logged.
     */
    public void callJavascriptShare(final String result, boolean success) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            Debug.Log("shareCallback: "+result);
            if(facebookListener != null) {
                facebookListener.shareCallback(result);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * Logs a fixed message only; the success flag is not read and no listener method is called.
     */
    public void callJavascriptMessengerShare(final boolean success) {
        Thread thread = new Thread(() -> {
            Looper.prepare();
            Debug.Log("messengerShareCallback:");
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    /**
     * Event type names accepted by track. Each value equals its own constant name, and track
     * matches them with equals, so callers must send these exact, case-sensitive strings.
     */
    public static final String logEvent = "logEvent";

    public static final String logAchieveLevelEvent = "logAchieveLevelEvent";

    public static final String logAdClickEvent = "logAdClickEvent";

    public static final String logCompleteTutorialEvent = "logCompleteTutorialEvent";

    public static final String logInitiateCheckoutEvent = "logInitiateCheckoutEvent";

    public static final String purchaseEvent = "purchaseEvent";

    public static final String logSubscribeEvent = "logSubscribeEvent";

    public static final String logStartTrialEvent = "logStartTrialEvent";

    public static final String logSpendCreditsEvent = "logSpendCreditsEvent";

    public static final String logSearchEvent = "logSearchEvent";

    public static final String logRateEvent = "logRateEvent";

    public static final String logViewContentEvent = "logViewContentEvent";

    public static final String logCompleteRegistrationEvent = "logCompleteRegistrationEvent";

    public static final String logAddToWishlistEvent = "logAddToWishlistEvent";

    public static final String logAddToCartEvent = "logAddToCartEvent";

    public static final String logAddPaymentInfoEvent = "logAddPaymentInfoEvent";

    public static final String logUnlockAchievementEvent = "logUnlockAchievementEvent";

    /**
     * A null or empty type returns before any thread starts. Any other unrecognised type still
     * starts a thread that parses args and then does nothing else.
     */
    public void track(final String type, final String args) {
        if(type == null || type.isEmpty()) {
            return;
        }

        Thread fbThread = new Thread(() -> {
            Looper.prepare();
            try {
                // A malformed args string throws here and the catch below drops the whole event,
                // so even a type that needs no fields still needs valid JSON such as "{}".
                JSONObject obj = new JSONObject(args);
                // logEvent is accepted but only logged; no plugin method is called for it.
                if(type.equals(logEvent)) {
                    Debug.Log("============>" + type);
                }else if(type.equals(logAchieveLevelEvent)) {
                    Debug.Log("============>" + type);
                    // Each branch reads only its own keys, and an absent key keeps its default of
                    // an empty string or 0. For example, args {"level":"5"} calls
                    // logAchieveLevelEvent("5"), and {} calls it with an empty string.
                    if(getPlugin() != null) {
                        String level = "";
                        if(obj.has("level")) {
                            level = obj.getString("level");
                        }
                        getPlugin().logAchieveLevelEvent(level);
                    }
                }else if(type.equals(logAdClickEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String adType = "";
                        if(obj.has("adType")) {
                            adType = obj.getString("adType");
                        }
                        getPlugin().logAdClickEvent(adType);
                    }
                }else if(type.equals(logCompleteTutorialEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String contentData = "";
                        if(obj.has("contentData")) {
                            contentData = obj.getString("contentData");
                        }
                        String contentId = "";
                        if(obj.has("contentId")) {
                            contentId = obj.getString("contentId");
                        }
                        int success = 0;
                        if(obj.has("success")) {
                            // getInt accepts a JSON number or a numeric string. A value it cannot
                            // read as an int throws, and the catch below drops the event, so
                            // {"success":1} passes 1 while {"success":"yes"} sends nothing.
                            success = obj.getInt("success");
                        }
                        getPlugin().logCompleteTutorialEvent(contentData, contentId, success);
                    }
                }else if(type.equals(logInitiateCheckoutEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String contentData = "";
                        if(obj.has("contentData")) {
                            contentData = obj.getString("contentData");
                        }
                        String contentId = "";
                        if(obj.has("contentId")) {
                            contentId = obj.getString("contentId");
                        }
                        String contentType = "";
                        if(obj.has("contentType")) {
                            contentType = obj.getString("contentType");
                        }
                        int numItems = 0;
                        if(obj.has("numItems")) {
                            numItems = obj.getInt("numItems");
                        }
                        // paymentInfoAvailable is read as an int, not a boolean, so args must
                        // carry a number such as 1; a JSON true would throw and drop the event.
                        int paymentInfoAvailable = 0;
                        if(obj.has("paymentInfoAvailable")) {
                            paymentInfoAvailable = obj.getInt("paymentInfoAvailable");
                        }
                        String currency = "";
                        if(obj.has("currency")) {
                            currency = obj.getString("currency");
                        }
                        String totalPrice = "";
                        if(obj.has("totalPrice")) {
                            // totalPrice is read as a string, so a numeric JSON value such as 9.99
                            // is passed on in its string form, "9.99", rather than as a number.
                            totalPrice = obj.getString("totalPrice");
                        }
                        getPlugin().logInitiateCheckoutEvent(
                                contentData,contentId,contentType,numItems,paymentInfoAvailable, currency,totalPrice
                        );
                    }
                }else if(type.equals(purchaseEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        // Reads currency, totalPrice and sku and passes them in that order.
                        String currency = "";
                        if(obj.has("currency")) {
                            currency = obj.getString("currency");
                        }
                        String totalPrice = "";
                        if(obj.has("totalPrice")) {
                            totalPrice = obj.getString("totalPrice");
                        }
                        String sku = "";
                        if(obj.has("sku")) {
                            sku = obj.getString("sku");
                        }
                        getPlugin().purchaseEvent(currency, totalPrice, sku);
                    }
                }else if(type.equals(logSubscribeEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String orderId = "";
                        if(obj.has("orderId")) {
                            orderId = obj.getString("orderId");
                        }
                        String currency = "";
                        if(obj.has("currency")) {
                            currency = obj.getString("currency");
                        }
                        String price = "";
                        if(obj.has("price")) {
                            price = obj.getString("price");
                        }
                        getPlugin().logSubscribeEvent(orderId, currency, price);
                    }
                }else if(type.equals(logStartTrialEvent)) {
                    Debug.Log("============>" + type);
                    // Reads the same three keys as logSubscribeEvent and passes them in the same
                    // order: orderId, currency, price.
                    if(getPlugin() != null) {
                        String orderId = "";
                        if(obj.has("orderId")) {
                            orderId = obj.getString("orderId");
                        }
                        String currency = "";
                        if(obj.has("currency")) {
                            currency = obj.getString("currency");
                        }
                        String price = "";
                        if(obj.has("price")) {
                            price = obj.getString("price");
                        }
                        getPlugin().logStartTrialEvent(orderId, currency, price);
                    }
                }else if(type.equals(logSpendCreditsEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String contentData = "";
                        if(obj.has("contentData")) {
                            contentData = obj.getString("contentData");
                        }
                        String contentId = "";
                        if(obj.has("contentId")) {
                            contentId = obj.getString("contentId");
                        }
                        String contentType = "";
                        if(obj.has("contentType")) {
                            contentType = obj.getString("contentType");
                        }
                        String totalValue = "";
                        if(obj.has("totalValue")) {
                            totalValue = obj.getString("totalValue");
                        }
                        getPlugin().logSpendCreditsEvent(contentData, contentId, contentType, totalValue);
                    }
                }else if(type.equals(logSearchEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        // Here the argument order starts with contentType, while
                        // logSpendCreditsEvent starts with contentData, so the order must match
                        // each plugin method separately.
                        String contentType = "";
                        if(obj.has("contentType")) {
                            contentType = obj.getString("contentType");
                        }
                        String contentData = "";
                        if(obj.has("contentData")) {
                            contentData = obj.getString("contentData");
                        }
                        String contentId = "";
                        if(obj.has("contentId")) {
                            contentId = obj.getString("contentId");
                        }
                        String searchString = "";
                        if(obj.has("searchString")) {
                            searchString = obj.getString("searchString");
                        }
                        int success = 0;
                        if(obj.has("success")) {
                            success = obj.getInt("success");
                        }
                        getPlugin().logSearchEvent(contentType, contentData, contentId, searchString, success);
                    }
                }else if(type.equals(logRateEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String contentType = "";
                        if(obj.has("contentType")) {
                            contentType = obj.getString("contentType");
                        }
                        String contentData = "";
                        if(obj.has("contentData")) {
                            contentData = obj.getString("contentData");
                        }
                        String contentId = "";
                        if(obj.has("contentId")) {
                            contentId = obj.getString("contentId");
                        }
                        // maxRatingValue is read as an int, while ratingGiven is read as a string.
                        int maxRatingValue = 0;
                        if(obj.has("maxRatingValue")) {
                            maxRatingValue = obj.getInt("maxRatingValue");
                        }
                        String ratingGiven = "";
                        if(obj.has("ratingGiven")) {
                            ratingGiven = obj.getString("ratingGiven");
                        }
                        getPlugin().logRateEvent(contentType, contentData, contentId, maxRatingValue, ratingGiven);
                    }
                }else if(type.equals(logViewContentEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String contentType = "";
                        if(obj.has("contentType")) {
                            contentType = obj.getString("contentType");
                        }
                        String contentData = "";
                        if(obj.has("contentData")) {
                            contentData = obj.getString("contentData");
                        }
                        String contentId = "";
                        if(obj.has("contentId")) {
                            contentId = obj.getString("contentId");
                        }
                        String currency = "";
                        if(obj.has("currency")) {
                            currency = obj.getString("currency");
                        }
                        String price = "";
                        if(obj.has("price")) {
                            price = obj.getString("price");
                        }
                        getPlugin().logViewContentEvent(contentType, contentData, contentId, currency, price);
                    }
                }else if(type.equals(logCompleteRegistrationEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String registrationMethod = "";
                        if(obj.has("registrationMethod")) {
                            registrationMethod = obj.getString("registrationMethod");
                        }
                        getPlugin().logCompleteRegistrationEvent(registrationMethod);
                    }
                }else if(type.equals(logAddToWishlistEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String contentData = "";
                        if(obj.has("contentData")) {
                            contentData = obj.getString("contentData");
                        }
                        String contentId = "";
                        if(obj.has("contentId")) {
                            contentId = obj.getString("contentId");
                        }
                        String contentType = "";
                        if(obj.has("contentType")) {
                            contentType = obj.getString("contentType");
                        }
                        String currency = "";
                        if(obj.has("currency")) {
                            currency = obj.getString("currency");
                        }
                        String price = "";
                        if(obj.has("price")) {
                            price = obj.getString("price");
                        }
                        getPlugin().logAddToWishlistEvent(contentData, contentId, contentType, currency, price);
                    }
                }else if(type.equals(logAddToCartEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String contentData = "";
                        if(obj.has("contentData")) {
                            contentData = obj.getString("contentData");
                        }
                        String contentId = "";
                        if(obj.has("contentId")) {
                            contentId = obj.getString("contentId");
                        }
                        String contentType = "";
                        if(obj.has("contentType")) {
                            contentType = obj.getString("contentType");
                        }
                        String currency = "";
                        if(obj.has("currency")) {
                            currency = obj.getString("currency");
                        }
                        String price = "";
                        if(obj.has("price")) {
                            price = obj.getString("price");
                        }
                        getPlugin().logAddToCartEvent(contentData, contentId, contentType, currency, price);
                    }
                }else if(type.equals(logAddPaymentInfoEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        // {"success":1} passes 1, and {} passes the default 0.
                        int success = 0;
                        if(obj.has("success")) {
                            success = obj.getInt("success");
                        }
                        getPlugin().logAddPaymentInfoEvent(success);
                    }
                }else if(type.equals(logUnlockAchievementEvent)) {
                    Debug.Log("============>" + type);
                    if(getPlugin() != null) {
                        String description = "";
                        if(obj.has("description")) {
                            description = obj.getString("description");
                        }
                        getPlugin().logUnlockAchievementEvent(description);
                    }
                }
            } catch (Exception e) {
                // A parsing error or an exception from a plugin call only prints a stack trace;
                // the caller gets no signal that the event was dropped.
                e.printStackTrace();
            }
            // This is reached after both success and failure, so the looper is quit and the thread
            // ends either way.
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        fbThread.start();
    }
}
