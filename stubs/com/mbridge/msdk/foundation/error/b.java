// Stand-in for the ad network's reward video SDK (not served): a load error with its code, message and unit.
package com.mbridge.msdk.foundation.error;

public class b {
    private final int code;
    private String message;
    private final Ids ids;

    public b(int code, String message, String unitId) {
        this.code = code;
        this.message = message;
        this.ids = new Ids(unitId);
    }

    /** Replaces the message. */
    public void c(String message) {
        this.message = message;
    }

    /** The ids of the load that failed. */
    public Ids j() {
        return ids;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }

    public static class Ids {
        private final String unitId;

        Ids(String unitId) {
            this.unitId = unitId;
        }

        public String getUnitId() {
            return unitId;
        }
    }
}
