// Stand-in for the Vuforia AR SDK: one target seen in a frame (BookARActicity.onVuforiaUpdate).
package com.vuforia;

public class TrackableResult {
    private final Trackable trackable;

    public TrackableResult(Trackable trackable) {
        this.trackable = trackable;
    }

    public Trackable getTrackable() {
        return trackable;
    }
}
