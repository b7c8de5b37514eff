/*
 * Receives each player status reply, or the error code of a failed status query.
 */
package com.ralneza.jojo.device.helper;

import com.ralneza.jojo.device.model.DevicePlayStatus;

public interface onPlayStatusListener {

	public void onPlayStatus(DevicePlayStatus playstatus);

	public void onFailure(int errorCode);

}
