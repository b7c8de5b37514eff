package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

/**
 * Order status from pay/getOrderStatus.
 */
public class StatusResult {

	/**
	 * 0 expired, 1 pending (not paid yet), 2 paid.
	 */
	@Expose
	private int status;

	public int getStatus() {
		return status;
	}

}
