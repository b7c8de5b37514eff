// Stand-in for the Vuforia AR SDK: what the engine saw in one frame, read by
// BookARActicity.onVuforiaUpdate. There is no camera, so a State holds only the results a test
// builds it from.
package com.vuforia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class State {
    private final List<TrackableResult> results;

    /** A frame with no target in view. */
    public State() {
        this(Collections.<TrackableResult>emptyList());
    }

    public State(List<TrackableResult> results) {
        this.results = new ArrayList<>(results);
    }

    public int getNumTrackableResults() {
        return results.size();
    }

    public TrackableResult getTrackableResult(int index) {
        return results.get(index);
    }
}
