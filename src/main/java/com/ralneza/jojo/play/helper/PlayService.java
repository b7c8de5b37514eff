package com.ralneza.jojo.play.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process alive for local playback: PlayLocalManagerImp.init binds it and release
 * unbinds it. The binder handed out is the player itself (PlayLocalManagerImp extends Binder).
 */
public class PlayService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return PlayLocalManagerImp.getInstance();
	}
}
