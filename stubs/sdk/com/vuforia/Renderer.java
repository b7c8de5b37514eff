// Stand-in for the Vuforia AR SDK's renderer (BookARRenderer). With no camera there is no video
// frame, so a frame's begin / drawVideoBackground / end draw nothing.
package com.vuforia;

public class Renderer {
    private static final Renderer instance = new Renderer();

    private Renderer() {
    }

    public static Renderer getInstance() {
        return instance;
    }

    public void begin() {
    }

    public void drawVideoBackground() {
    }

    public void end() {
    }
}
