// Stand-in for Google Analytics' Tracker, which can't be had here (an online service, not served):
// it only holds what it was made from (an XML resource id or a tracking id) and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    private final int configResId;
    private final String trackingId;

    Tracker(int configResId, String trackingId) {
        this.configResId = configResId;
        this.trackingId = trackingId;
    }

    /** The res/xml id this tracker was made from, or 0. */
    public int getConfigResId() {
        return configResId;
    }

    /** The tracking id this tracker was made from, or null. */
    public String getTrackingId() {
        return trackingId;
    }

    @Override
    public String toString() {
        return trackingId != null ? "Tracker(" + trackingId + ")" : "Tracker(xml 0x" + Integer.toHexString(configResId) + ")";
    }
}
