package com.ralneza.jojo.play.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ralneza.jojo.app.JojoApplication;

/**
 * Headset and media keys (JojoApplication registers it with registerMediaButtonEventReceiver).
 * Each key press goes to the app's current player: play/pause toggles, next and previous switch
 * story (or course while a course plays), stop stops.
 */
public class MusicIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// One action per press: the key-down only, held-key repeats ignored.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0)
			return;
		// Null outside the main process, where no player exists.
		JojoApplication app = JojoApplication.getInstance();
		if (app == null)
			return;
		IPlayLocalManager<?> player = app.getPlayManager();
		boolean course = player.getPlayType() == IPlayLocalManager.PLAYTYPE.COURSE;

		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (player.isPlaying())
				player.pause();
			else
				playOrResume(player);
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (!player.isPlaying())
				playOrResume(player);
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (player.isPlaying())
				player.pause();
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (course)
				player.playNextCourse();
			else
				player.playNext();
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (course)
				player.playPreCourse();
			else
				player.playPrevious();
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			player.stop();
			break;
		default:
			return;
		}
		// The key was used: older systems deliver it as an ordered broadcast to other players too.
		if (isOrderedBroadcast())
			abortBroadcast();
	}

	/**
	 * A paused story resumes; after a stop the current story starts again. With nothing loaded
	 * the key does nothing.
	 */
	private void playOrResume(IPlayLocalManager<?> player)
	{
		if (player.getPlayStatus() == IPlayLocalManager.PLAYSTATUS.PAUSE)
			player.resume();
		else if (player.getCurrentPlayStory() != null)
			player.play();
	}
}
