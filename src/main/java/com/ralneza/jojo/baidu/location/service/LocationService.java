package com.ralneza.jojo.baidu.location.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：one LocationClient for the whole app (JojoApplication.locationService). Screens add
 * their listener, set an option and start it; JojoApplication stops it on exit.
 */
public class LocationService
{
	private final LocationClient client;
	private LocationClientOption mOption;
	private final Object objLock = new Object();

	public LocationService(Context locationContext)
	{
		client = new LocationClient(locationContext);
		client.setLocOption(getDefaultLocationClientOption());
	}

	/**
	 * Adding the same listener twice has no effect. Returns false for null.
	 */
	public boolean registerListener(BDLocationListener listener)
	{
		if (listener == null)
			return false;
		client.registerLocationListener(listener);
		return true;
	}

	/**
	 * Removes a listener added with registerListener. Does nothing for null.
	 */
	public void unregisterListener(BDLocationListener listener)
	{
		if (listener != null)
			client.unRegisterLocationListener(listener);
	}

	/**
	 * A running client is stopped first, so the new option applies from the next start().
	 * Returns false for null, which leaves the current option in place.
	 */
	public boolean setLocationOption(LocationClientOption option)
	{
		if (option == null)
			return false;
		synchronized (objLock)
		{
			if (client.isStarted())
				client.stop();
			client.setLocOption(option);
		}
		return true;
	}

	/**
	 * bd09ll coordinates, GPS on, and every fix reported (scan span 0): each fix becomes one
	 * heartbeat upload. Built once and shared.
	 */
	public LocationClientOption getDefaultLocationClientOption()
	{
		if (mOption == null)
		{
			mOption = new LocationClientOption();
			mOption.setCoorType(Utils.CoorType_BD09LL);
			mOption.setScanSpan(0);
			mOption.setOpenGps(true);
		}
		return mOption;
	}

	public void start()
	{
		synchronized (objLock)
		{
			if (!client.isStarted())
				client.start();
		}
	}

	/**
	 * Listeners stay registered; a later start() reaches them again.
	 */
	public void stop()
	{
		synchronized (objLock)
		{
			if (client.isStarted())
				client.stop();
		}
	}
}
