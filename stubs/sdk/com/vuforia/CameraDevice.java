// Stand-in for the Vuforia AR SDK's camera (BookARActicity). There is no camera: setting a
// focus mode cannot succeed and answers false. The constant classes hold the values callers pass.
package com.vuforia;

public class CameraDevice {
    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_TRIGGERAUTO = 1;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;

        private FOCUS_MODE() {
        }
    }

    public static final class CAMERA_DIRECTION {
        public static final int CAMERA_DIRECTION_DEFAULT = 0;

        private CAMERA_DIRECTION() {
        }
    }

    private static final CameraDevice instance = new CameraDevice();

    private CameraDevice() {
    }

    public static CameraDevice getInstance() {
        return instance;
    }

    public boolean setFocusMode(int focusMode) {
        return false;
    }
}
