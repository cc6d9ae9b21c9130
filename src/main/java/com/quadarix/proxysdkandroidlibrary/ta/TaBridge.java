/*
 * Forwards analytics calls (user properties, events, super properties, identify, login) to a
 * lazily created TaPlugin through a process-wide singleton. Each forwarding method posts its work
 * to a Handler made with the bridge, so the plugin call runs later on that Handler's thread, not
 * the caller's. getDistinctId and calibrateTime run at once on the caller's thread.
 */
package com.quadarix.proxysdkandroidlibrary.ta;

import android.os.Handler;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

public class TaBridge {
    private static TaBridge instance;
    private  TaPlugin plugin=null;
    /**
     * Bound to the Looper of the thread that first calls getInstance, so the singleton must be
     * created on a thread that has one. Every posted call then runs there in posting order.
     */
    Handler mHandler = new Handler();
    public static TaBridge getInstance(){
        if (instance == null){
            instance = new TaBridge();
        }
        return instance;
    }

    private  TaPlugin getPlugin() {
        if(plugin == null)
        {
            plugin = new TaPlugin();
        }
        return plugin;
    }

    public   void userSet(String properties) {
        if (mHandler != null)
        {
            mHandler.post(() -> {
                if(getPlugin() != null)
                {
                    getPlugin().userSet(properties);
                }
            });
        }
    }

    public void userSetOnce(String properties) {

        if (mHandler != null)
            mHandler.post(() -> {
                if(getPlugin() != null)
                {
                    getPlugin().userSetOnce(properties);
                }
            });
    }

    public void track(String eventName, String properties) {
        if (mHandler != null)
            mHandler.post(() -> {
                if(getPlugin() != null)
                {
                    getPlugin().track(eventName,properties);
                }
            });
    }

    public void setSuperProperties(String properties) {
        if (mHandler != null)
            mHandler.post(() -> {
                if(getPlugin() != null)
                {
                    getPlugin().setSuperProperties(properties);
                }
            });
    }

    public void identify(String distinctId) {

        if (mHandler != null)
            mHandler.post(() -> {
                if(getPlugin() != null)
                {
                    getPlugin().identify(distinctId);
                }
            });
    }

    public void login(String distinctId) {

        if (mHandler != null)
            mHandler.post(() -> {
                if(getPlugin() != null)
                {
                    getPlugin().login(distinctId);
                }
            });
    }

    /**
     * Only logs the parsed value. Long.parseLong throws NumberFormatException for null or
     * non-numeric text: "12345" is logged, but "abc" throws.
     */
    public void calibrateTime(String timestamp) {
        Debug.Log("TaPlugin:time:" + Long.parseLong(timestamp));
    }

    /**
     * Runs synchronously while identify is posted, so a read right after identify returns the
     * earlier id, or "", until the posted call has run.
     */
    public String getDistinctId(){
        TaPlugin plugin = getPlugin();
        return plugin != null ? plugin.getDistinctId() : "";
    }

}
