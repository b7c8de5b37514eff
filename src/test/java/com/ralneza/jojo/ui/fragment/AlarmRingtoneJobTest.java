/*
 * Drives the alarm's custom-ringtone path on Robolectric. A story is first made a favourite
 * through an album row's menu. The resource picker, opened with the alarm flag, then starts the
 * favourites list for a result. The chosen story's result is handed back to the picker, which
 * finishes and leaves the story's audio address in ToySetAlarmActivity's static field. Signing out
 * after each test makes the next one start signed out.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.album;
import static com.ralneza.jojo.ui.fragment.StoryJobs.dialogButton;
import static com.ralneza.jojo.ui.fragment.StoryJobs.rowMenu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.signIn;
import static com.ralneza.jojo.ui.fragment.StoryJobs.storyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.ui.adapter.DialogItem.DialogItemType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A favourite story picked as the alarm's ringtone; its audio goes back to the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingtoneJobTest {

	@After
	public void signOut() {
		StoryJobs.signOut();
	}


	@Test
	public void aFavouriteStoryBecomesTheRingtone() {
		signIn();
		rowMenu(storyList(album(21), 2), 105, DialogItemType.FAVORITE);
		// the alarm screen's "custom" ringtone opens the picker with the flag "alarm"
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), StorySelectResourseActivity.class).putExtra("flag", "alarm");
		StorySelectResourseActivity select = Robolectric.buildActivity(StorySelectResourseActivity.class, pick).setup().get();
		select.findViewById(R.id.view_fav).performClick();
		// The favourites screen is started for a result, so the test captures that request and
		// builds the screen itself from the captured intent; the test expects request code 100.
		ShadowActivity.IntentForResult favouritesIntent = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(100, favouritesIntent.requestCode);
		StoryBaseActivity favourites = Robolectric.buildActivity(StoryBaseActivity.class, favouritesIntent.intent).setup().get();
		ListView list = storyList(favourites, 1);
		// Position getHeaderViewsCount() is the first story row, because item positions count the
		// header rows.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		dialogButton(R.id.btn_ok);

		assertTrue(favourites.isFinishing());
		assertEquals(30, shadowOf(favourites).getResultCode());
		Intent ringtone = shadowOf(favourites).getResultIntent();
		// Robolectric does not pass results between activities built separately, so the favourites
		// screen's result code and intent are handed to the picker by hand, as they would arrive
		// on return.
		shadowOf(select).receiveResult(favouritesIntent.intent, 30, ringtone);
		assertTrue(select.isFinishing());
		assertEquals("http://static.storyapp.example/audio/story_105.mp3", ToySetAlarmActivity.customRingtone);
	}
}
