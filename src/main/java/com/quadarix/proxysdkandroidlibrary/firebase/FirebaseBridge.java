/*
 * Singleton hub between the game and FirebasePlugin. Requests from the game (initialize, register,
 * config, events, sign-in) each run on a new thread against one lazily created plugin. Results
 * from the plugin or the messaging service come back through the callJavascript methods and
 * googleLoginCallback, which call the stored FirebaseListener on yet another new thread. The first
 * non-null setFirebaseListener call fixes the listener, and getPushData reads and clears push data
 * kept on GameApplication.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.unity3d.player.GameApplication;

public class FirebaseBridge {
    /**
     * Created on the first getInstance call. The messaging service, the plugin's completion
     * handlers and the game all reach this same object through it.
     */
    private static FirebaseBridge instance;
    private FirebasePlugin plugin = null;
    private FirebaseListener firebaseListener = null;
    public static FirebaseBridge getInstance(){
        if(instance == null) {
            instance = new FirebaseBridge();
        }
        return instance;
    }

    /**
     * Synchronized because several worker threads below can call it at once. The single plugin
     * holds the Remote Config and Analytics state that initialize sets up, so a second instance
     * would lack it.
     */
    public synchronized FirebasePlugin getFirebasePlugin(){
        if (plugin == null)
            plugin = new FirebasePlugin();
        return plugin;
    }

    public boolean isSetFirebaseListener(){
        return (firebaseListener != null);
    }

    /**
     * Only the first non-null listener is kept; later calls are ignored, so this method cannot
     * replace a listener.
     */
    public void setFirebaseListener(FirebaseListener listener){
        if (firebaseListener == null)
            firebaseListener = listener;
    }

    /***
     * 初始化
     * @param context
     */
    public void initialize(Context context){
        // Looper.prepare gives the worker thread a message queue for code that needs a Looper on
        // the calling thread. The looper is quit after the call, so Looper.loop only handles the
        // messages already due and the thread ends.
        new Thread(() -> {
            Looper.prepare();
            // Plugin fields set here are later read by other calls running on their own threads.
            FirebasePlugin firebasePlugin = getFirebasePlugin();
            if (firebasePlugin != null)
                firebasePlugin.initialize(context);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    /***
     * 注册
     */
    public void register(){
        new Thread(() -> {
            Looper.prepare();

            FirebasePlugin firebasePlugin = getFirebasePlugin();
            if (firebasePlugin != null) {
                Debug.Log("register begin");
                firebasePlugin.register();
            }

            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    /***
     * 接入远程配置。
     */
    public void loadRemoteConfig(Context context){
        // This runs on its own thread with no ordering against an earlier initialize thread. If
        // the plugin's Remote Config is not yet set when it runs, the plugin does nothing and no
        // callback follows.
        new Thread(() -> {
            Looper.prepare();
            FirebasePlugin firebasePlugin = getFirebasePlugin();
            if (firebasePlugin != null) {
                Debug.Log("loadRemoteConfig begin");
                firebasePlugin.loadRemoteConfig(context);
                Debug.Log("loadRemoteConfig end");
            }

            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    /***
     * 取出并清空推送数据
     */
    public String getPushData(){
        // A null value is returned as "", so callers always get a string.
        String data = GameApplication.getInstance().pushData;
        if (data == null){
            data = "";
        }
        // Clearing makes each push payload readable once; a second call returns "" until
        // GameApplication stores new data.
        GameApplication.getInstance().pushData = "";
        return data;
    }


    /**
     * params is JSON object text; FirebasePlugin.logEvent turns its String, Integer and Double
     * values into event parameters.
     */
    public void logEvent(String evtName, String params){
        new Thread(() -> {
            Looper.prepare();

            FirebasePlugin firebasePlugin = getFirebasePlugin();
            if (firebasePlugin != null)
                firebasePlugin.logEvent(evtName, params);

            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    /***
     * 升级打点
     * @param level
     */
    public void levelUp(int level, String character){
        new Thread(() -> {
            Looper.prepare();
            FirebasePlugin firebasePlugin = getFirebasePlugin();
            if (firebasePlugin != null)
                firebasePlugin.levelUp(level, character);

            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    /***
     * 处理Firebase注册后token
     * 以JavaScriptInterface回调方式调用
     * @param token
     */
    public void callJavascriptRegisterCallback(String token){
        new Thread(() -> {
            Looper.prepare();
            Debug.Log("registerCallback: " + token);

            // With no listener set yet, the token is only logged and then lost; nothing retries
            // it.
            if (firebaseListener != null)
                firebaseListener.registerCallback(token);

            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    /***
     * 处理Firebase Remote Config请求
     * 以JavaScriptInterface回调方式调用
     * @param remoteDataStr
     */
    public void callJavascriptRemoteConfigCallback(String remoteDataStr){
        new Thread(() -> {
            Looper.prepare();
            Debug.Log("remoteConfigCallback: " + remoteDataStr);
            if (firebaseListener != null)
                firebaseListener.remoteConfigCallback(remoteDataStr);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    public void callJavascriptRemoteConfigFaildCallback(){
        new Thread(() -> {
            Looper.prepare();
            // Failure shares the success channel: the listener receives the literal "failed"
            // instead of JSON text and must tell the two apart by that value.
            if (firebaseListener != null)
                firebaseListener.remoteConfigCallback("failed");
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    public void googleLogin(Context context){
        new Thread(() -> {
            Looper.prepare();
            FirebasePlugin firebasePlugin = getFirebasePlugin();
            if (firebasePlugin != null) {
                Debug.Log("googleLogin begin");
                // login2 casts the context to Activity, so this needs an Activity context.
                firebasePlugin.login2(context);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        new Thread(() -> {
            Looper.prepare();
            FirebasePlugin firebasePlugin = getFirebasePlugin();
            if (firebasePlugin != null)
                firebasePlugin.onActivityResult(requestCode, resultCode, data);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }

    public void googleLoginCallback(String result){
        new Thread(() -> {
            Looper.prepare();
            Debug.Log("registerCallback: " + result);
            // result is the Play Games display name that FirebasePlugin.userInfo reports after
            // sign-in.
            if (firebaseListener != null)
                firebaseListener.googleLoginCallback(result);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();
    }
}
