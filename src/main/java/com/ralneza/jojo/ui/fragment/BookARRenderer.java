package com.ralneza.jojo.ui.fragment;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ralneza.ar.vuforia.sdk.ARSession;
import com.ralneza.ar.vuforia.sdk.utils.Texture;
import com.ralneza.ar.vuforia.sdk.utils.Vuforia3DModel;
import com.ralneza.jojo.app.util.Log;
import com.vuforia.Renderer;
import com.vuforia.Trackable;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws only the camera video background; no augmentation content is rendered.
 */
public class BookARRenderer implements GLSurfaceView.Renderer

{
	private static final String LOGTAG = "ImageTargetRenderer";
	private static final float OBJECT_SCALE_FLOAT = 3.0f;

	private ARSession vuforiaAppSession;
	private BookARActicity mActivity;

	private Vector<Texture> mTextures;

	private int shaderProgramID;
	private int vertexHandle;
	private int textureCoordHandle;
	private int mvpMatrixHandle;
	private int texSampler2DHandle;
	private int normalHandle;

	private Renderer mRenderer;

	private float kBuildingScale = 12.0f;
	private Vuforia3DModel mBuildingsModel;

	boolean mIsActive = false;

	public BookARRenderer(BookARActicity activity, ARSession session)

	{
		mActivity = activity;
		vuforiaAppSession = session;

	}

	// Called to draw the current frame.
	@Override
	public void onDrawFrame(GL10 gl)

	{
		// Idle until onInitARDone marks it active.
		if (!mIsActive)
			return;

		// Call our function to render content
		renderFrame();
	}

	// Called when the surface is created or recreated.
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)

	{
		Log.d(LOGTAG, "GLRenderer.onSurfaceCreated");

		// Fetches the Renderer before Vuforia rebuilds its rendering state for the new surface.
		initRendering();

		// Call Vuforia function to (re)initialize rendering after first use
		// or after OpenGL ES context was lost (e.g. after onPause/onResume):
		vuforiaAppSession.onSurfaceCreated();
	}

	// Called when the surface changed size.
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)

	{
		Log.d(LOGTAG, "GLRenderer.onSurfaceChanged");

		// Call Vuforia function to handle render surface size changes:
		vuforiaAppSession.onSurfaceChanged(width, height);
	}

	// Function for initializing the renderer.
	private void initRendering()
	{
		mRenderer = Renderer.getInstance();
	}

	// The render function.
	private void renderFrame()
	{
		// Clears colour and depth first; the video background must be drawn between begin and end.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		mRenderer.begin();

		// Explicitly render the Video Background
		mRenderer.drawVideoBackground();

		mRenderer.end();

	}

	private void printUserData(Trackable trackable)
	{
		String userData = (String) trackable.getUserData();
		Log.d(LOGTAG, "UserData:Retreived User Data\t\"" + userData + "\"");
	}

	// Store the Augmentation Textures for the usage during rendering
	public void setTextures(Vector<Texture> textures)
	{
		mTextures = textures;
	}

}
