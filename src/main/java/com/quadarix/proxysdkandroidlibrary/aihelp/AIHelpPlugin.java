package com.quadarix.proxysdkandroidlibrary.aihelp;

import android.content.Context;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

import net.aihelp.init.AIHelpSupport;

/**
 * Wraps the AIHelp customer service SDK for AIHelpBridge.
 */
public class AIHelpPlugin {
    // Placeholders: the keys of the AIHelp dashboard go here.
    private static final String API_KEY = "YOUR_AIHELP_API_KEY";
    private static final String DOMAIN = "YOUR_AIHELP_DOMAIN";
    private static final String APP_ID = "YOUR_AIHELP_APP_ID";

    public void initialize(Context context) {
        Debug.Log("AIHelpPlugin initialize");
        try {
            AIHelpSupport.init(context, API_KEY, DOMAIN, APP_ID);
        } catch (Exception e) {
            Debug.Warning("AIHelpPlugin initialize exception:" + e.getMessage());
        }
    }
}
