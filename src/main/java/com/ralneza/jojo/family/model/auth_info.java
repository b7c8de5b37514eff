package com.ralneza.jojo.family.model;

import java.io.Serializable;

/**
 * Auth block of LoginResult_v2. No code reads any of its fields.
 */
public class auth_info implements Serializable {
	private static final long serialVersionUID = 1L;
}
