// Stand-in for the Vuforia AR SDK's engine class: a plain engine with no camera. requiresAlpha
// (BookARActicity) is false: there is no video to blend. The app's AR session may register an
// UpdateCallback; a test's own call to update(State) then hands that frame to it, as the engine
// would after each camera frame.
package com.vuforia;

public class Vuforia {
    public interface UpdateCallback {
        void onUpdate(State state);
    }

    private static volatile UpdateCallback callback;

    private Vuforia() {
    }

    public static boolean requiresAlpha() {
        return false;
    }

    public static void registerCallback(UpdateCallback updateCallback) {
        callback = updateCallback;
    }

    /** Hands one frame's results to the registered callback, if any. */
    public static void update(State state) {
        UpdateCallback c = callback;
        if (c != null) {
            c.onUpdate(state);
        }
    }
}
