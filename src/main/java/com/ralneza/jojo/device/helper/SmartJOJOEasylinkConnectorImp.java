/*
 * Runs an EasylinkConnector for the MAINMUZO product type on its own thread, passing the password
 * given at construction to startConnection. startConncet ignores its delay and starts the thread;
 * a Thread starts only once, so a second call before stopping throws. stopConnector interrupts the
 * thread and tears the connector down, after which neither method does anything.
 */
package com.ralneza.jojo.device.helper;

import android.content.Context;

import com.androidwiimusdk.library.smartlinkver2.EasylinkConnector;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;

	/**
 * 需要在后台运行
 *
 * easylink连接设备
 **/
public class SmartJOJOEasylinkConnectorImp implements IEasyLinkConnector {
	private EasylinkConnector easylinkConnector;

	private Context mContext;
	private String mPassword;

	private Thread mThread;
	public SmartJOJOEasylinkConnectorImp(Context context, String password) {
		mContext = context;
		mPassword = password;
		easylinkConnector = new EasylinkConnector(mContext);
		easylinkConnector.setProductType(ProductType.MAINMUZO);
		mThread = new Thread(SmartJOJOEasylinkConnectorImp.this);
	}
	
	@Override
	public void run() {
		if(easylinkConnector!= null){
			easylinkConnector.startConnection(mPassword);
		}
	}
	@Override
	public void startConncet(long delaymillis){
		   if(mThread!=null){
		   		mThread.start();
		   }
	}
	@Override
	public void stopConnector(){
		if(mThread!=null){
			mThread.interrupt();
			mThread = null;
		}
    	if(easylinkConnector!= null){
    		easylinkConnector.removeMatcher();
    		easylinkConnector.removeStopHandler();
    		easylinkConnector.removeSender();
    		easylinkConnector.stopConnection();
    		easylinkConnector = null;
    	}
	}
	


}
