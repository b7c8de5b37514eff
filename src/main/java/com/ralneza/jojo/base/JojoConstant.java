/*
 * Holds string constants shared across the app, including a user type name.
 */
package com.ralneza.jojo.base;

public class JojoConstant
{
	public static final String	PHONE								= "phone";
	
	
	public static final String	XMLYSERRET							= "YOUR_XMLY_SECRET";
	
	// 标识用户类型
	public static final String USERTYPE_RALNEZA="ralneza";
}
