package com.ralneza.ar.vuforia.sdk;

/**
 * A failed AR step (init, tracker data, camera start or stop); the message says which.
 */
public class ARException extends Exception
{
	private static final long serialVersionUID = 2L;

	private final String mString;

	public ARException(String description)
	{
		super(description);
		mString = description;
	}

	/** The description, for logs and the error dialog. */
	public String getString()
	{
		return mString;
	}
}
