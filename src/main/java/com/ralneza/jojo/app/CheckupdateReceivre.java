/*
 * Turns a scheduled alarm broadcast that carries a serialized album into a notification. Tapping
 * the notification opens the story activity in album mode. A matching broadcast without the album
 * extra only logs, and any other action does nothing.
 */
package com.ralneza.jojo.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.ui.fragment.StartMode;
import com.ralneza.jojo.ui.fragment.StoryBaseActivity;

public class CheckupdateReceivre extends BroadcastReceiver {

  private NotificationManager manager;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only this exact action string is handled, and every other broadcast falls through with no
    // effect.
    if ("org.long.action.setalarm".equals(intent.getAction())) {
      Log.d("timer", "收到定时广播");
      Coll coll = (Coll) intent.getSerializableExtra(StartMode.ALBUM_INFO);
      if (null == coll) {
        Log.d("timer", "收到定时广播 coll 为null");
      } else {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent newIntent = new Intent(context,StoryBaseActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        newIntent.putExtra("flag", "album");
        newIntent.putExtra(StartMode.ALBUM_INFO, coll);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses a single pending intent, so each new
        // alarm overwrites the previous album extras instead of creating another intent.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(context, 1, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mCompat = new NotificationCompat.Builder(context);
        mCompat.setContentTitle(coll.getTitle())
            .setContentText(coll.getIntroduce())
            .setSmallIcon(R.drawable.icon_launcher)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);
        // The fixed id 1 makes a later alarm replace the visible notification rather than stacking
        // a second one.
        manager.notify(1, mCompat.build());
      }
    }
  }


}
