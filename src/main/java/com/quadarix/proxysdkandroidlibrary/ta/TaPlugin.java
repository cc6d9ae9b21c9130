package com.quadarix.proxysdkandroidlibrary.ta;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

/**
 * Every method here only logs its arguments.
 */
public class TaPlugin {

    public  void userSet(String properties) {
        Debug.Log("Android:userSet=>"+properties);
    }

    public  void userSetOnce(String properties) {
        Debug.Log("Android:userSetOnce=>"+properties);

    }

    public  void track(String eventName, String properties) {
        Debug.Log("Android:track=>key:"+eventName+",json"+properties);

    }

    public  void setSuperProperties(String properties) {
        Debug.Log("Android:setSuperProperties=>"+properties);

    }

    public  void identify(String distinctId) {
        Debug.Log("Android:identify=>"+distinctId);

    }

    public  void login(String distinctId) {
        Debug.Log("Android:login=>"+distinctId);

    }

    /**
     * Always returns an empty string.
     */
    public String getDistinctId() {
        return "";
    }

}
