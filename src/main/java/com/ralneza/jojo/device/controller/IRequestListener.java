/*
 * Callback pair for one request: raw body on success, throwable on failure.
 */
package com.ralneza.jojo.device.controller;

public interface IRequestListener {

	void onSuccess(String response);
	void onFailure(Throwable error);
}
