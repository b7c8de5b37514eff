/*
 * Parses a system message and acts on it inside its own constructor. It reads type and cmd and
 * then dispatches on cmd. Connect and lost commands update the matching device and notify its
 * status listeners. The medal command broadcasts an intent carrying a medal_info. Any exception is
 * printed and swallowed, so a bad message stops processing partway through without telling the
 * caller.
 */
package com.ralneza.jojo.app.message.model;

import android.content.Intent;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.family.model.medal_info;

import org.json.JSONObject;

/**
 * 
* @ClassName: SystemMessage
* @Description: 系统信息：处理设备上下线及勋章消息
*
 */
public class SystemMessage {
	
	public static final int SYSTEM_CMD_TOY_CONNECTED = 1; // 设备连接上
	public static final int SYSTEM_CMD_TOY_LOST = 2; // 设备断开连接
	private int cmd;
	private int type;
	private Object data;
	
	
	//接收勋章信息
	public static final String SYS_MSG_MEDAL_GET = "com.brinovel.jojostory.medal.get";
	
	//勋章广播
	public static final int USER_MEDAL_GET = 1000;//Med广播值定义
	
	public Object getData() {
		return data;
	}
	
	public void setData(Object data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getCmd() {
		return cmd;
	}
	
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	
	public SystemMessage(JSONObject jsonObj){
		try {
			if(jsonObj.has("type")){
				this.type=jsonObj.getInt("type");
			}
			if(jsonObj.has("cmd")){
				this.cmd = jsonObj.getInt("cmd");
			}
			
			handleSystemMsg(jsonObj);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleSystemMsg(JSONObject jsonObj) throws Exception{
		// cmd 1 or 2 goes to the device update, and 1000 goes to the medal broadcast. Any other
		// value is ignored.
		switch (cmd) {
		case SYSTEM_CMD_TOY_CONNECTED:
		case SYSTEM_CMD_TOY_LOST:
			deviceOnLineOrOffLine(jsonObj);
			break;
			
		case USER_MEDAL_GET:
			try {
				// No broadcast is sent when data is missing or is JSON null.
				if(jsonObj.has("data")&&!jsonObj.isNull("data")){
					JSONObject jsonobj = jsonObj.getJSONObject("data");
					// Receivers registered for SYS_MSG_MEDAL_GET get the parsed medal under the
					// "medal_info" extra.
					Intent intent = new Intent(SystemMessage.SYS_MSG_MEDAL_GET);
					intent.putExtra("medal_info", new medal_info(jsonobj));
					JojoApplication.getInstance().sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}

	private void deviceOnLineOrOffLine(JSONObject jsonObj) throws Exception {
		if(jsonObj.has("data")&&!jsonObj.isNull("data")){//设备UUID
			this.data = jsonObj.getString("data");
			// The fixed prefix is removed to get the lookup UUID; for example, "td-v1-TP4BET-abc"
			// becomes "abc". replace removes every occurrence of the prefix, not just the leading
			// one.
			String deviceUUID = ((String)this.data).replace("td-v1-TP4BET-", "");
			//设备UUID查找设备
			IDevice device = JojoDeviceManager.getInstance().getJojoDeviceByUUID(deviceUUID);
			// A UUID that matches no known device is ignored.
			if(device!=null){
				switch (cmd) {
				case SYSTEM_CMD_TOY_CONNECTED:
					device.isNetWorkOnline = true;
					
					// On connect the network flag is set to true, the status to 0, and each
					// listener gets onReConnnected. isOnLine is not set back to true here.
					device.setToystatus(0);
					
					for(IDeviceStatsuListener listener:device.getDeviceStatusListener()){
						listener.onReConnnected();
					}
					
					break;
				case SYSTEM_CMD_TOY_LOST:
					device.isNetWorkOnline = false;
					// On loss both flags are cleared, the status is set to 2, and each listener
					// gets onDie.
					device.isOnLine = false; // 标注为不可发现
					
					device.setToystatus(2);
					
					for(IDeviceStatsuListener listener:device.getDeviceStatusListener()){
						listener.onDie();
					}
					
					break;
				default:
					break;
				}
			}
		}
	}
	
}
