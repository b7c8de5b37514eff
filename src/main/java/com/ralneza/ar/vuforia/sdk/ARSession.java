package com.ralneza.ar.vuforia.sdk;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralneza.ar.vuforia.sdk.utils.LoadingDialogHandler;
import com.vuforia.CameraDevice;
import com.vuforia.State;
import com.vuforia.Vuforia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one AR screen's session on the Vuforia engine: init (trackers and their data, then
 * ARControl.onInitARDone), camera start / pause / resume / stop, and each camera frame on to
 * ARControl.onVuforiaUpdate. Everything reaches the control on the main thread.
 */
public class ARSession implements Vuforia.UpdateCallback
{
	private static final String LOGTAG = "ARSession";

	// Where loadObjectTrackerData looks for a data set
	public static final int STORAGE_APP = 0; // under the app's files directory
	public static final int STORAGE_APPRESOURCE = 1; // in the app's assets
	public static final int STORAGE_ABSOLUTE = 2; // an absolute path

	// The engine's object tracker: one per process
	private static final Object sTrackerLock = new Object();
	private static boolean sTrackerInitialized;
	private static boolean sTrackerStarted;
	// The session whose frames the engine delivers
	private static ARSession sUpdateSession;

	private final ARControl mSessionControl;
	private final LoadingDialogHandler mLoadingDialogHandler;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private Activity mActivity;
	private Runnable mInitTask;
	private boolean mTrackersInitialized;
	private boolean mInitDone;
	// startAR succeeded and stopAR has not run
	private boolean mStarted;
	private boolean mPaused;
	private boolean mCameraRunning;
	private int mCamera = CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT;

	// Data sets this session loaded (by path) and the one being tracked
	private final List<String> mLoadedDataSets = new ArrayList<String>();
	private String mActiveDataSet;

	/**
	 * loadingDialogHandler may be null; when given (with its container set) the loading view shows
	 * while initAR runs.
	 */
	public ARSession(ARControl sessionControl, LoadingDialogHandler loadingDialogHandler)
	{
		mSessionControl = sessionControl;
		mLoadingDialogHandler = loadingDialogHandler;
	}

	/**
	 * Fixes the activity to screenOrientation (an ActivityInfo.SCREEN_ORIENTATION_* value), then,
	 * once the caller's current main-thread work is done, initializes the trackers, loads their
	 * data and reports to onInitARDone: null on success, else the failed step.
	 */
	public void initAR(Activity activity, int screenOrientation)
	{
		ARException error = null;
		if (activity == null)
			error = new ARException("No activity to run AR in");
		else if (mInitTask != null || mInitDone)
			error = new ARException("AR is already initialized");
		if (error != null)
		{
			final ARException e = error;
			mMainHandler.post(new Runnable()
			{
				public void run()
				{
					mSessionControl.onInitARDone(e);
				}
			});
			return;
		}

		mActivity = activity;
		activity.setRequestedOrientation(screenOrientation);
		showLoading(true);

		mInitTask = new Runnable()
		{
			public void run()
			{
				mInitTask = null;
				ARException e = null;
				if (!mSessionControl.doInitTrackers())
				{
					e = new ARException("Failed to initialize the trackers");
				}
				else
				{
					mTrackersInitialized = true;
					if (!mSessionControl.doLoadTrackersData())
						e = new ARException("Failed to load the tracker data");
				}
				if (e == null)
				{
					mInitDone = true;
					synchronized (sTrackerLock)
					{
						sUpdateSession = ARSession.this;
					}
					Vuforia.registerCallback(ARSession.this);
				}
				showLoading(false);
				mSessionControl.onInitARDone(e);
			}
		};
		mMainHandler.post(mInitTask);
	}

	/**
	 * Opens the camera (camera: a CameraDevice.CAMERA_DIRECTION value) and starts the trackers;
	 * frames flow from then on. While paused the start waits for resumeAR.
	 */
	public void startAR(int camera) throws ARException
	{
		if (!mInitDone)
			throw new ARException("AR is not initialized");
		if (mCameraRunning)
			throw new ARException("Camera already running, unable to open again");
		mCamera = camera;
		mStarted = true;
		if (!mPaused)
			startCamera();
	}

	// Camera back on (and trackers started) after pauseAR
	public void resumeAR() throws ARException
	{
		mPaused = false;
		if (mStarted && !mCameraRunning)
			startCamera();
	}

	// Camera off (and trackers stopped) until resumeAR
	public void pauseAR() throws ARException
	{
		mPaused = true;
		if (!stopCamera())
			throw new ARException("Failed to stop the trackers");
	}

	/**
	 * Ends the session: a pending init is dropped, the camera stops, the tracker data is unloaded
	 * and the trackers deinitialized. Every step runs; the first failure is thrown afterwards.
	 */
	public void stopAR() throws ARException
	{
		if (mInitTask != null)
		{
			mMainHandler.removeCallbacks(mInitTask);
			mInitTask = null;
			showLoading(false);
		}

		boolean stopped = stopCamera();
		mStarted = false;

		synchronized (sTrackerLock)
		{
			if (sUpdateSession == this)
			{
				sUpdateSession = null;
				Vuforia.registerCallback(null);
			}
		}

		boolean unloaded = true;
		boolean deinited = true;
		if (mTrackersInitialized)
		{
			unloaded = mSessionControl.doUnloadTrackersData();
			deinited = mSessionControl.doDeinitTrackers();
			mTrackersInitialized = false;
		}
		mInitDone = false;
		mActivity = null;

		if (!stopped)
			throw new ARException("Failed to stop the trackers");
		if (!unloaded)
			throw new ARException("Failed to unload the tracker data");
		if (!deinited)
			throw new ARException("Failed to deinitialize the trackers");
	}

	/**
	 * After a rotation the engine would refit its video background; this engine draws none, so
	 * there is nothing to redo.
	 */
	public void onConfigurationChanged()
	{
		Log.d(LOGTAG, "onConfigurationChanged");
	}

	/**
	 * From the renderer on the GL thread when its surface is (re)created. This engine keeps no GL
	 * state of its own, so there is nothing to rebuild.
	 */
	public void onSurfaceCreated()
	{
		Log.d(LOGTAG, "onSurfaceCreated");
	}

	/**
	 * From the renderer on the GL thread when its surface size changes; as with onSurfaceCreated,
	 * this engine has nothing sized to it.
	 */
	public void onSurfaceChanged(int width, int height)
	{
		Log.d(LOGTAG, "onSurfaceChanged " + width + "x" + height);
	}

	/**
	 * Engine frames: handed on on the main thread, and only while the camera runs.
	 */
	@Override
	public void onUpdate(final State state)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			deliverFrame(state);
		}
		else
		{
			mMainHandler.post(new Runnable()
			{
				public void run()
				{
					deliverFrame(state);
				}
			});
		}
	}

	// Targets are seen only while the tracker runs with a data set active; otherwise the frame
	// goes on empty.
	private void deliverFrame(State state)
	{
		if (!mCameraRunning)
			return;
		if (mActiveDataSet == null || !isObjectTrackerStarted())
			state = new State();
		mSessionControl.onVuforiaUpdate(state);
	}

	private void startCamera() throws ARException
	{
		mCameraRunning = true;
		Log.d(LOGTAG, "camera " + mCamera + " started");
		if (!mSessionControl.doStartTrackers())
			throw new ARException("Failed to start the trackers");
	}

	// Returns false when the trackers failed to stop; the camera is off either way
	private boolean stopCamera()
	{
		if (!mCameraRunning)
			return true;
		mCameraRunning = false;
		return mSessionControl.doStopTrackers();
	}

	private void showLoading(boolean show)
	{
		if (mLoadingDialogHandler != null && mLoadingDialogHandler.mLoadingDialogContainer != null)
			mLoadingDialogHandler.sendEmptyMessage(show ? LoadingDialogHandler.SHOW_LOADING_DIALOG
					: LoadingDialogHandler.HIDE_LOADING_DIALOG);
	}

	/**
	 * Loads the data set whose .xml is at path for the object tracker; storageType is one of
	 * STORAGE_*. Needs the tracker initialized and the file present. A data set already loaded
	 * counts as loaded.
	 */
	public boolean loadObjectTrackerData(String path, int storageType)
	{
		if (!isObjectTrackerInitialized())
		{
			Log.e(LOGTAG, "Failed to load tracking data set: the tracker is not initialized");
			return false;
		}
		if (path == null)
			return false;
		if (mLoadedDataSets.contains(path))
			return true;
		if (!dataSetExists(path, storageType))
		{
			Log.e(LOGTAG, "Failed to load tracking data set " + path + ": not found");
			return false;
		}
		mLoadedDataSets.add(path);
		Log.d(LOGTAG, "Successfully loaded data set " + path);
		return true;
	}

	/**
	 * Makes a loaded data set the one tracked (replacing any other).
	 */
	public boolean activeObjectTrackerData(String path)
	{
		if (!isObjectTrackerInitialized() || path == null || !mLoadedDataSets.contains(path))
		{
			Log.e(LOGTAG, "Failed to activate data set " + path);
			return false;
		}
		mActiveDataSet = path;
		return true;
	}

	/**
	 * Deactivates and drops this session's data sets; false when the tracker is gone.
	 */
	public boolean unloadObjectTrackerData()
	{
		if (!isObjectTrackerInitialized())
			return false;
		mActiveDataSet = null;
		mLoadedDataSets.clear();
		return true;
	}

	// The .xml names the targets; the engine's feature data (.dat beside it) is not read here.
	private boolean dataSetExists(String xmlPath, int storageType)
	{
		switch (storageType)
		{
		case STORAGE_ABSOLUTE:
			return new File(xmlPath).isFile();
		case STORAGE_APP:
			return mActivity != null && new File(mActivity.getFilesDir(), xmlPath).isFile();
		case STORAGE_APPRESOURCE:
			return mActivity != null && isAssetPresent(mActivity.getAssets(), xmlPath);
		default:
			return false;
		}
	}

	private static boolean isAssetPresent(AssetManager assets, String path)
	{
		try
		{
			InputStream in = assets.open(path);
			in.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static boolean isObjectTrackerInitialized()
	{
		synchronized (sTrackerLock)
		{
			return sTrackerInitialized;
		}
	}

	private static boolean isObjectTrackerStarted()
	{
		synchronized (sTrackerLock)
		{
			return sTrackerStarted;
		}
	}

	/**
	 * Sets up the engine's object tracker; true also when it is already set up.
	 */
	public static boolean initObjectTracker()
	{
		synchronized (sTrackerLock)
		{
			sTrackerInitialized = true;
			return true;
		}
	}

	public static boolean startObjectTracker()
	{
		synchronized (sTrackerLock)
		{
			if (!sTrackerInitialized)
				return false;
			sTrackerStarted = true;
			return true;
		}
	}

	public static boolean stopObjectTracker()
	{
		synchronized (sTrackerLock)
		{
			if (!sTrackerInitialized)
				return false;
			sTrackerStarted = false;
			return true;
		}
	}

	/**
	 * Stops the tracker if it runs and releases it; false when there was none.
	 */
	public static boolean deinitObjectTracker()
	{
		synchronized (sTrackerLock)
		{
			if (!sTrackerInitialized)
				return false;
			sTrackerStarted = false;
			sTrackerInitialized = false;
			return true;
		}
	}
}
