package com.ralneza.ar.vuforia.sdk.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL ES 2.0 surface the AR renderer draws into. init must run before setRenderer.
 */
public class VuforiaGLView extends GLSurfaceView
{
	public VuforiaGLView(Context context)
	{
		super(context);
	}

	/**
	 * translucent: an RGBA8888 surface (when Vuforia needs alpha), else RGB565. depth and stencil
	 * are the buffer sizes in bits.
	 */
	public void init(boolean translucent, int depth, int stencil)
	{
		if (translucent)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setEGLContextClientVersion(2);
		if (translucent)
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		else
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
	}
}
