/*
 * A checked exception type, since it extends Throwable directly, with no fields beyond its serial
 * version.
 */
package com.ralneza.jojo.base;

public class Net_Mobile_Forbidden_Error extends Throwable
{

	private static final long	serialVersionUID	= 1L;
}
