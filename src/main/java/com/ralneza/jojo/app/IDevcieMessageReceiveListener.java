/*
 * Receives each device message as a type string plus a body.
 */
package com.ralneza.jojo.app;

/**
 * @Comments：接收到device发回来的消息后回调这个接口，发送消息不用这个接口功能
 */
public interface IDevcieMessageReceiveListener {

  public void onMessageReceive(String type, String msg);
}
