/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.ralneza.jojo.device.helper;

public interface IUpdateBurnListener {

}
