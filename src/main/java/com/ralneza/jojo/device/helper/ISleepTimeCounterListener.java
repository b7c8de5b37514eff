/*
 * Receives each new sleep-time value, and a separate notice when the count completes.
 */
package com.ralneza.jojo.device.helper;

public interface ISleepTimeCounterListener {
    public void sleepTimeChange(int sleeptime);
    public void sleepTimeComleted();
}
