package com.ralneza.ar.vuforia.sdk;

import com.vuforia.State;

/**
 * What the AR screen does for its ARSession: the tracker steps (each returns whether it worked)
 * and the two callbacks.
 */
public interface ARControl
{
	// Called during initAR, before onInitARDone
	boolean doInitTrackers();

	// Called during initAR, after doInitTrackers
	boolean doLoadTrackersData();

	// Called each time the camera starts (startAR, and resumeAR after a pause)
	boolean doStartTrackers();

	// Called each time the camera stops (pauseAR, stopAR)
	boolean doStopTrackers();

	// Called from stopAR
	boolean doUnloadTrackersData();

	// Called from stopAR, after doUnloadTrackersData
	boolean doDeinitTrackers();

	/**
	 * End of initAR, on the main thread: null when ready (startAR may follow), else the failure.
	 */
	void onInitARDone(ARException e);

	/**
	 * Each camera frame while the camera runs, on the main thread.
	 */
	void onVuforiaUpdate(State state);
}
