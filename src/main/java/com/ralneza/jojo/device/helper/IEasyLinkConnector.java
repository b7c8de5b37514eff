package com.ralneza.jojo.device.helper;

/**
 * Extends Runnable, so an implementation can be run on its own Thread.
 */
public interface IEasyLinkConnector extends Runnable {
    /**
     * 开始连接
     *
     * @param time 连接多长时间结束
     */
    void startConncet(long time);

    /**
     * 停止连接
     */
    void stopConnector();
}
