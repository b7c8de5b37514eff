/*
 * Declares an empty class with no fields, methods or state.
 */
package com.ralneza.jojo.device.model.smartdevice;

public class playListToSet {
}
