/*
 * Keeps one bridge per process and one AIHelpPlugin in it, each made on first request; getPlugin
 * never calls the plugin's initialize itself.
 */
package com.quadarix.proxysdkandroidlibrary.aihelp;

/**
 * Process-wide entry point between the game and AIHelpPlugin.
 */
public class AIHelpBridge {
    private static AIHelpBridge instance;
    private AIHelpPlugin plugin = null;

    public static AIHelpBridge getInstance() {
        if (instance == null) {
            instance = new AIHelpBridge();
        }
        return instance;
    }

    public AIHelpPlugin getPlugin() {
        if (plugin == null) {
            plugin = new AIHelpPlugin();
        }
        return plugin;
    }
}
