// Stand-in for the ad network's reward video SDK (not served): the template success, posted once by a_2$d.
package com.mbridge.msdk.reward.controller;

class a_2$d$a implements Runnable {
    private final a_2$d listener;
    private final String placementId;
    private final String unitId;

    a_2$d$a(a_2$d listener, String requestId, String placementId, String unitId) {
        this.listener = listener;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    @Override
    public void run() {
        a_2 controller = listener.this$0;
        if (controller.f == null) {
            return;
        }
        controller.a(listener.val$c);
        controller.f.d(placementId, unitId, listener.a);
    }
}
