package com.quadarix.proxysdkandroidlibrary.ta;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

/**
 * Every method here logs its arguments; identify also keeps the id for getDistinctId.
 */
public class TaPlugin {
    private String distinctId = "";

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
        this.distinctId = distinctId;

    }

    public  void login(String distinctId) {
        Debug.Log("Android:login=>"+distinctId);

    }

    /**
     * Returns the id last given to identify, or "" before that.
     */
    public String getDistinctId() {
        return distinctId;
    }

}
